/*
 * Builds and submits a checkout order for the cart items passed in the launching Intent. On
 * creation it sorts the items and starts two requests: one for the user's addresses and one for a
 * priced check of the items. Each network callback posts a message to the main-thread handler,
 * which refreshes the views and chains the next request: checked prices lead to the coupon count,
 * and the default address leads to the self-pickup store list. The user's choices of courier or
 * pickup, address, coupon and store come through child activities and a bottom dialog, and they
 * feed the shared price fields that updateOrderPrice and updateOrderPriceUi recompute. Submitting
 * validates those choices, posts the order, then removes the items from the cart and opens the
 * payment screen for the new order id.
 */
package com.galroria.app.activity.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.activity.address.AddressAddActivity;
import com.galroria.app.activity.address.AddressSelectActivity;
import com.galroria.app.activity.mycenter.CouponSelectActivity;
import com.galroria.app.adapter.AddressZqSelectAdapter;
import com.galroria.app.adapter.BuyOrderProductAdapter;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.comparator.ShoppcartComparator;
import com.galroria.app.custom.LoadingDialog;
import com.galroria.app.entity.Address;
import com.galroria.app.entity.Coupon;
import com.galroria.app.entity.Order;
import com.galroria.app.entity.ShoppCart;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.entity.ZqAddress;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.ListViewUtil;
import com.galroria.app.util.LogUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener handed to the pickup-store adapter; its onClick
 * handles only the store row ids, while the other buttons get their own anonymous listeners in
 * initEvent.
 */
public class BuyOrderActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Codes 1 to 5 are Message.what values that network callbacks send to handler; codes 11 to 13
	 * are startActivityForResult request codes, matched in onActivityResult.
	 */
	private static final int GET_DEFAULT_ADDRESS = 1;
	
	private static final int GET_COUPON_COUNT = 2;
 	
	private static final int CHECK_ORDER = 3;
	
	private static final int COMMIT_ORDER = 4;
	
	private static final int REMOVE_SHOPCART = 5;
	
	private static final int ADD_ADDRESS = 11;
	
	private static final int SELECT_ADDRESS = 12;
 	
	private static final int SELECT_COUPON = 13;
	
	private ImageView backBtn;
	
	private ScrollView buyOrderScrollView;
	
	private ListView productListView;
	
	private TextView orderAddressNameTv;
	
	private TextView orderAddressPhoneTv;
	
	private TextView orderAddressTv;
	
	private TextView orderProductNumTv;
	
	private TextView orderSpecsProductNumTv;
	
	private TextView orderCouponDescTv;
	
	private TextView orderCouponMoneyTv;
	
	private RelativeLayout orderCouponRl;
	
	private EditText orderRemarkEt;
	
	private RelativeLayout orderNoAddressRl;
	
	private RelativeLayout orderHaveAddressRl;
	
	private RelativeLayout orderExpressKD;
	
	private ImageView expressKdIv;
	
	private RelativeLayout orderExpressZQ;
	
	private ImageView expressZqIv;
	
	private TextView orderExpressZqShop;
	
	private TextView orderTotalPriceTv;
	
	private TextView orderDisscoutTv;
	
	private TextView orderCouponTv;
	
	private TextView orderExpressCostTv;
	
	private TextView orderPaymoneyTv;
	
	private Button orderCommitBtn;
	
	private Dialog selectZqAddressDialog;
	
	private View selectZqAddressView;
	
	private ListView selectAddressListView;
	
	private Button selectAddressConfirmBtn;
	
	private ImageView orderGetCouponIv;

	
	/**
	 * 配送方式 
	 * 0--快递  1--自提
	 */
	private int expressModel = -1;
	
	private int payModel = 0;
	
	private List<String> orderProducts = new ArrayList<String>();
	
	private RequestCallback requestCallback;
	
	private List<Address> addressList = new ArrayList<Address>();
	
	private List<ZqAddress> zqAddressList = new ArrayList<ZqAddress>();
	
	private BuyOrderProductAdapter buyOrderAdapter;
	
	/**
	 * Server total after full-reduction or discount offers; it decides the free-shipping threshold
	 * and is the base of the payable amount.
	 */
	private double orderTotalMoney = 0.00;
	
	/**
	 * Server total before those offers; it is shown as the goods total, a discount coupon is
	 * applied to it, and it is passed to the coupon picker.
	 */
	private double orderTotalPrice = 0.00;
	
	/**
	 * Derived in parseCheckOrderInfoRespone as orderTotalPrice minus orderTotalMoney; e.g. 200.00
	 * and 180.00 give 20.00.
	 */
	private double manjianOrDiscountMoney = 0.00;
	
	/**
	 * Computed only in updateOrderPriceUi; it is shown as the payable amount and sent as
	 * TotalMoney when the order is submitted.
	 */
	private double payTotalMoney = 0.00;
	
	private double couponMoney = 0.00;
	
	/**
	 * Number of usable coupons from the getCouponCopunt reply; together with ticketDisable it
	 * decides whether the coupon row opens the picker.
	 */
	private int couponCount = 0;
	
	/**
	 * 商品数量
	 */
	private int totalAmount;
	
	/**
	 * 商品总金额
	 */
	private double allProductTotalMoney;
	
	
	/**
	 * 选中的优惠券
	 */
	private Coupon selectCoupon;

    private Address defaultAddress;
    
    /**
     * Set to 8.00 or 0.00 by updateOrderPriceUi from the delivery mode and orderTotalMoney; it
     * starts at 0.
     */
    private double expressMoney;
    
    /**
     * 0--可用优惠券  1--不可用优惠券
     */
    private int ticketDisable = 0;
    
    private List<String> productIds = new ArrayList<String>();
	
	/**
	 * Items from the Intent's buyProductList extra, sorted once in initData. The adapter, every
	 * request payload and the stock updates all share this list, so stock written into an item
	 * shows after notifyDataSetChanged.
	 */
	private List<ShoppCart> orderProductList;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * Sum of the amounts of items whose priceType is 3, counted once in initData; e.g. two such
	 * items with amounts 1 and 2 give 3.
	 */
	private int specsProductNum = 0;
	
	private AddressZqSelectAdapter zqSelectAdapter;
	
	private TextView noSelectAddressDescTv;
	
	/**
	 * Only ever set to true, by parseCheckOrderInfoRespone when an item's Amount exceeds its
	 * StockAmount; while it is true, submission is refused.
	 */
	private boolean stockNotEnough = false;
	
	/**
	 * Store confirmed with the dialog's confirm button and required at submit when expressModel is
	 * 1; cacheSelectZqAddress holds the ticked row until confirm copies it here.
	 */
	private ZqAddress selectZqAddress = null;
	
	private ZqAddress cacheSelectZqAddress = null;
	
	private String from;
	
	private int screenWidth;
	
	private boolean isSend = false;
	
	/**
	 * Filled by parseAddOrderRespone; its order id is handed to the payment screen.
	 */
	private Order commitSuccessOrder;
	
	/**
	 * True while an addOrder request is outstanding, so repeat taps on commit return early; the
	 * request's onFail and each failed validation set it back to false.
	 */
	private boolean isCommitOrder = false;
	
	/**
	 * Built during construction on the main thread, so it runs on the main looper; network
	 * callbacks reach it through runOnUiThread, and the view updates after each reply happen in
	 * handleMessage.
	 */
	private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
        	switch(msg.what) {
        	case GET_DEFAULT_ADDRESS:
				// Showing the address also starts the pickup-store lookup, and the delivery-mode
				// boxes are redrawn from expressModel; this message also ends the spinner opened
				// by getDefaultAddressFromServer.
				updateAddressUIData(defaultAddress);
        		setSelectExpressModelUi();
        		closeLoading();
        		break;
        	case GET_COUPON_COUNT:
        		updateCouponUIData();
        		break;
        	case CHECK_ORDER:
        		closeLoading();
        		// Stock amounts were already written into the shared item list during parsing, so
        		// the adapter only needs a refresh; the coupon count is asked for with the
        		// Intent's totalMoney extra rather than a server total.
        		buyOrderAdapter.notifyDataSetChanged();
        		updateOrderPriceUi();
        		getCouponCountByTotalMoney(allProductTotalMoney);
        		break;
        	// REMOVE_SHOPCART is posted once cart removal succeeds, or fails to reach the server,
        	// so the payment screen opens for the order in either case.
        	case COMMIT_ORDER:
        		// The order already exists at this point; cart removal is requested next, and its
        		// reply leads to the payment screen.
        		removeShopcartList();
        		// Stores a marker string under removeProductIds in the app's default shared
        		// preferences before leaving this screen.
        		SharedPreferences.Editor remove = PreferenceManager.getDefaultSharedPreferences(TalvalioApplication.getContext()).edit();
        		remove.putString("removeProductIds", "removeProductIds");
        		remove.commit();
        		isSend =false;
        		break;
        	case REMOVE_SHOPCART:
        		Intent intent = new Intent(BuyOrderActivity.this, OrderPayActivity.class);
    			intent.putExtra("orderId", commitSuccessOrder.getOrderId());
    			startActivity(intent);
    			// finish takes this screen off the back stack, so Back from payment goes to the
    			// screen before checkout rather than to an order already submitted.
    			finish();
        		break;
        	}
        	
        	super.handleMessage(msg);
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_order);
	
		
		// The order of these calls matters: views first, then data (which starts requests),
		// listeners, and the adapter. Replies are handled on the main thread only after onCreate
		// returns, so buyOrderAdapter exists before CHECK_ORDER uses it.
		initView();
		
        initData();

        initEvent();
        
        setAdapter();
        
        // Posted so the scroll runs after the views set up in onCreate have been laid out, which
        // leaves the page at its top.
        buyOrderScrollView.post(new Runnable() {
			
			@Override
			public void run() {
				buyOrderScrollView.scrollTo(0, 0);
				
			}
			
		});

	}
	
	@Override 
	protected void onRestart() {
		super.onRestart();
	}

	private void initView() {

		buyOrderScrollView = (ScrollView) findViewById(R.id.buy_order_scroll);
		productListView = (ListView) findViewById(R.id.buy_order_product_list);
		backBtn = (ImageView) findViewById(R.id.buy_order_back_btn);
		orderAddressNameTv = (TextView) findViewById(R.id.buy_order_address_name);
		orderAddressPhoneTv = (TextView) findViewById(R.id.buy_order_address_phone);
		orderAddressTv = (TextView) findViewById(R.id.buy_order_address);
		orderProductNumTv = (TextView) findViewById(R.id.buy_order_product_num);
		orderSpecsProductNumTv = (TextView) findViewById(R.id.buy_order_specs_product_num);
		orderCouponRl = (RelativeLayout) findViewById(R.id.buy_order_coupon);
		orderCouponDescTv = (TextView) findViewById(R.id.buy_order_coupon_desc);
		orderGetCouponIv = (ImageView) findViewById(R.id.buy_order_get_coupon_icon);
		orderCouponMoneyTv = (TextView) findViewById(R.id.buy_order_coupon_money);
		orderRemarkEt = (EditText) findViewById(R.id.buy_order_remark);
		orderNoAddressRl = (RelativeLayout) findViewById(R.id.buy_order_no_address);
		orderHaveAddressRl = (RelativeLayout) findViewById(R.id.buy_order_address_info);
		orderExpressKD = (RelativeLayout) findViewById(R.id.buy_order_express_KD);
		expressKdIv= (ImageView) findViewById(R.id.buy_order_express_kd_icon);
		orderExpressZQ = (RelativeLayout) findViewById(R.id.buy_order_express_ZQ);
		expressZqIv= (ImageView) findViewById(R.id.buy_order_express_zq_icon);
		orderExpressZqShop = (TextView) findViewById(R.id.buy_order_express_ZQ_shop);
		orderTotalPriceTv = (TextView) findViewById(R.id.buy_order_total_money);
		orderDisscoutTv = (TextView) findViewById(R.id.buy_order_manjian_discount);
		orderCouponTv = (TextView) findViewById(R.id.buy_order_coupon_discount);
		orderExpressCostTv = (TextView) findViewById(R.id.buy_order_express_money);
		orderPaymoneyTv = (TextView) findViewById(R.id.buy_order_pay_money);
		orderCommitBtn = (Button) findViewById(R.id.buy_order_commit);
		
	}
	
	private void setAdapter() {
		buyOrderAdapter = new BuyOrderProductAdapter(this, R.layout.buy_order_product_item, orderProductList, productListView);
		productListView.setAdapter(buyOrderAdapter);
		ListViewUtil.setListViewHeight(productListView);
	}
	
	private void initData() {
		
	    // The list is sorted with ShoppcartComparator before anything reads it, so the adapter,
	    // the check request and the cart removal all see the same order.
	    orderProductList =  getIntent().getParcelableArrayListExtra("buyProductList");
	    // totalAmount and allProductTotalMoney fall back to 0 when the Intent lacks them.
	    totalAmount = getIntent().getIntExtra("totalAmount", 0);
	    allProductTotalMoney = getIntent().getDoubleExtra("totalMoney", 0.00);
	    ShoppcartComparator shoppcartComparator = new ShoppcartComparator();
	    Collections.sort(orderProductList, shoppcartComparator);
        
        for(int i = 0; i < orderProductList.size(); i++) {
        	if(orderProductList.get(i).getPriceType() == 3) {
        		specsProductNum += orderProductList.get(i).getAmount();
        	} 
        }
	    
	    // Both requests start here; their replies can reach the handler in either order, because
	    // the address path and the price path update different views.
	    getDefaultAddressFromServer();

        if(orderProductList != null && orderProductList.size() > 0) {
             checkOrderByProductInfo(orderProductList);
        }
	}
	
	public void updateOrderPriceUi() {
		
        // Courier orders whose post-offer total is under 88.00 pay 8.00 shipping, and a total of
        // 88.00 or more, or pickup, ships free. With no mode chosen and a total under 88.00,
        // neither branch runs and expressMoney keeps its last value.
        if(orderTotalMoney < 88.00 && expressModel == 0) {
        	
        	expressMoney = 8.00;
        	
        } else if(orderTotalMoney >= 88.00 || expressModel == 1) {

        	expressMoney = 0.00;
        	
        }
        
        // Example: orderTotalMoney 60.00 and couponMoney 10.00 with courier give 60 - 10 + 8 =
        // 58.00. The floor below lifts any result under 8.00 to 8.00, e.g. 12.00 minus a 10.00
        // coupon with pickup gives 2.00, which is shown as 8.00.
        payTotalMoney = orderTotalMoney - couponMoney + expressMoney;
        
        if(payTotalMoney < 8.00) {
        	
        	payTotalMoney = 8.00;

        }
        
        // The item count comes from the Intent's totalAmount extra; the special-price line is made
        // visible only when specsProductNum is positive and is never hidden again here.
        orderProductNumTv.setText("共" + totalAmount + "件商品");
        
        if(specsProductNum > 0) {
        	orderSpecsProductNumTv.setVisibility(View.VISIBLE);
        	orderSpecsProductNumTv.setText("(含" + specsProductNum + "件特价商品)");
        }
        
        // String.valueOf prints doubles in Java's default form, so 20 shows as 20.0.
        orderTotalPriceTv.setText(String.valueOf(orderTotalPrice));
        
        orderDisscoutTv.setText(String.valueOf(manjianOrDiscountMoney));
        
        orderCouponTv.setText(String.valueOf(couponMoney));
        
        orderExpressCostTv.setText(String.valueOf(expressMoney));
        
        orderPaymoneyTv.setText(String.valueOf(payTotalMoney));
		
	}
	
	/**
	 * Recomputes couponMoney only; updateOrderPriceUi must run afterwards to refresh the payable
	 * total. With no coupon selected couponMoney is 0.
	 */
	public void updateOrderPrice() {

		couponMoney = 0.00;

		if(selectCoupon != null ) {
			
			// Type 1 and any type other than 2 take the coupon's fixed amount; type 2 is a rate
			// applied to orderTotalPrice.
			if(selectCoupon.getCouponType() == 1) {
				couponMoney = selectCoupon.getCouponMoney();
			} else if(selectCoupon.getCouponType() == 2) {
				
				// Example: orderTotalPrice 120.00 and couponDiscount 0.85 give 120 - 102 = 18.00,
				// which the next line rounds to cents.
				double couponMoneyTmp = orderTotalPrice - orderTotalPrice * selectCoupon.getCouponDiscount();
				
				couponMoney = Math.round(couponMoneyTmp*100)/100.0;
				
			} else {
				couponMoney = selectCoupon.getCouponMoney();
			}
		}
	}
	
	
	/**
	 * A null address shows the no-address row. Otherwise the row shows the name, the phone and the
	 * four address parts joined with no separator, and then pickup stores are requested for that
	 * address.
	 */
	private void updateAddressUIData(Address defaultAddress) {
		
		if(defaultAddress == null) {
			
			orderNoAddressRl.setVisibility(View.VISIBLE);
			orderHaveAddressRl.setVisibility(View.GONE);
			
		} else {
			
			orderNoAddressRl.setVisibility(View.GONE);
			orderHaveAddressRl.setVisibility(View.VISIBLE);
			orderAddressNameTv.setText(defaultAddress.getReceiverName());
			orderAddressPhoneTv.setText(defaultAddress.getReceiverPhone());
			String addressInfo = defaultAddress.getReceiverProvince() + defaultAddress.getReceiverCity() + 
					defaultAddress.getReceiverCounty() + defaultAddress.getReceiverAddress();
			orderAddressTv.setText(addressInfo);
			
			// The store lookup runs every time an address is shown, so changing the address
			// refreshes zqAddressList for the new location.
			Map<String, Integer> productAmountMap = getProductAmountMap();
			loadZqAddressByProductAmount(productAmountMap);
		}
		
	}
	
	/**
	 * When no vip id is cached, it returns without a request and without opening the spinner.
	 */
	public void getDefaultAddressFromServer() {
		
		String vipId = VipInfoCache.getVipId();
		
		if (vipId == null || "".equals(vipId)) {
			
			return;
		}
		
		openLoading();
		
		requestCallback = new RequestCallback() {

			@Override
			public void onSuccess(String content) {
				
				// Parsing runs on the callback's thread and fills addressList and defaultAddress
				// before the message is posted. The message is sent whatever the parse result, so
				// the spinner still closes.
				parseGetDefaultAddressRespone(content);
				 
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
						Message msg = new Message();
						msg.what = GET_DEFAULT_ADDRESS;
						handler.sendMessage(msg);
					}
					
				});
				
			}

			@Override
			public void onFail(String errorMessage) {
				
				LogUtils.v("fail", "default address");
				closeLoading();
			}

		};
		
		// Each request method stores its callback in the shared requestCallback field and passes
		// that value here, so a later request that replaces the field does not redirect a request
		// already in flight.
		RemoteService.getInstance().invoke(this, "getAddressList",null, true, requestCallback);

	}
	
    /**
     * Appends each returned address to addressList without clearing it first. The last entry with
     * isDefault 1 becomes defaultAddress; if none is flagged, defaultAddress keeps its earlier
     * value, which is null at start.
     */
    public boolean parseGetDefaultAddressRespone(String response) {

		boolean success = true;

		if (!TextUtils.isEmpty(response)) {

			try {

				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.getInt("status") == 0) {

					JSONArray addressArrayJson = jsonObject.getJSONArray("data");
                    
					for (int i = 0; i < addressArrayJson.length(); i++) {

						JSONObject addressJson = addressArrayJson.getJSONObject(i);
						
						Address address = JSON.parseObject(addressJson.toString(), Address.class);

						if(address.getIsDefault() == 1) {
							this.defaultAddress = address;
						}
                        
						addressList.add(address);
					
					}
					
				} else {

					success = false;

				}

			} catch (JSONException e) {

				e.printStackTrace();

			}

		} else {
			success = false;
		}

		return success;

	}
    
    /**
     * Sends the given total as totalMoney and stores the returned count; the coupon row is redrawn
     * only when the reply parses as success.
     */
    public void getCouponCountByTotalMoney(double totalMoney) {
    	
    	String vipId = VipInfoCache.getVipId();
    	
    	if (vipId == null || "".equals(vipId)) {
			return;
		}
    	
    	requestCallback = new RequestCallback() {

			@Override
			public void onSuccess(String content) {
				
				boolean result = parseGetCouponCountRespone(content);
				 
				if(result) {
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							Message msg = new Message();
							msg.what = GET_COUPON_COUNT;
							handler.sendMessage(msg);
						}
						
					});
				}
				
			}

			@Override
			public void onFail(String errorMessage) {
				
				LogUtils.v("fail", "getCouponCount fail");
			}

		};
		
		List<RequestParameter> paramters = new ArrayList<RequestParameter>();
		
		// String.valueOf on a double sends e.g. 150 as 150.0.
		RequestParameter rq = new RequestParameter("totalMoney", String.valueOf(totalMoney));
		
		paramters.add(rq);
		
		RemoteService.getInstance().invoke(this, "getCouponCopunt", paramters, true, requestCallback);
	
    }
    
    public boolean parseGetCouponCountRespone(String response) {
    	
    	boolean success = true;

		if (!TextUtils.isEmpty(response)) {

			try {

				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.getInt("status") == 0) {

					couponCount = jsonObject.getInt("count");

				} else {
					success = false;

				}

			} catch (JSONException e) {

				e.printStackTrace();

			}

		} else {
			success = false;
		}

		return success;
    }
    
    /**
     * A nonzero ticketDisable overrides the count and shows the text saying special-price items
     * cannot be combined with coupons. Otherwise, when coupons exist, the row shows either the
     * count or the chosen coupon's type label and couponMoney.
     */
    public void updateCouponUIData() {
    	
    	if(ticketDisable == 0) {
    		
    		if(couponCount > 0) {
    			
    			if(selectCoupon == null) {
    				
    				orderCouponDescTv.setText("有" + couponCount + "张可使用优惠券");
    				orderCouponMoneyTv.setText("");
    				orderGetCouponIv.setVisibility(View.VISIBLE);
    				
    			} else {
    				
    				String couponType = "";
    				// Type 1 is labelled cash, 4 full-reduction and 2 discount; any other type
    				// shows an empty label.
    				if(selectCoupon.getCouponType() == 1) {
    					couponType = "现金券";
    				} else if(selectCoupon.getCouponType() == 4) {
    					couponType  = "满减券";
    				} else if(selectCoupon.getCouponType() == 2) {
    					couponType = "折扣券";
    				}
    				
    				orderCouponDescTv.setText("已选择1张 " + couponType);
    				orderCouponMoneyTv.setText("优惠￥" + couponMoney);
    				
    			}
    			
    		} else {
    			
    			orderCouponDescTv.setText("没有可使用优惠券");
    			orderGetCouponIv.setVisibility(View.GONE);
    		}
    		
    	} else {
    		
    		orderCouponDescTv.setText("特价商品不能与其他优惠券同行");
    		orderGetCouponIv.setVisibility(View.GONE);
    	}

    }
    

    /**
     * Sends each item's ProductId and Amount as a Products array under orderProductJson. The reply
     * supplies the server totals, the coupon-ban flag and per-item stock.
     */
    public void checkOrderByProductInfo(List<ShoppCart> orderProductList) {
    	
    	String vipId = VipInfoCache.getVipId();
		
		if (vipId == null || "".equals(vipId)) {
			return;
		}
		
		JSONObject orderProductJson = new JSONObject();
		
		JSONArray productJsonArray = new JSONArray();
		
		try {
			
			for (int i = 0; i < orderProductList.size(); i++) {
				
				JSONObject productJson = new JSONObject();
				productJson.put("ProductId", orderProductList.get(i).getProductId());
				productJson.put("Amount", orderProductList.get(i).getAmount());
				
				productJsonArray.put(productJson);
			}
			
			orderProductJson.put("Products", productJsonArray);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
    	requestCallback = new RequestCallback() {

			@Override
			public void onSuccess(String content) {
				
				boolean result = parseCheckOrderInfoRespone(content);
				LogUtils.v("orderInfo", content);
				if(result) {
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							Message msg = new Message();
							msg.what = CHECK_ORDER;
							handler.sendMessage(msg);
						}
						
					});
					
				}
				
			}

			@Override
			public void onFail(String errorMessage) {
				
				LogUtils.v("fail", "orderBlackbox fail..");
			}

		};
		
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		
		RequestParameter rq = new RequestParameter("orderProductJson", orderProductJson.toString());
		
		parameters.add(rq);
		
		RemoteService.getInstance().invoke(this, "orderBlackbox", parameters, true, requestCallback);
		
	
    }
    
    /**
     * Success requires status 0; the parser then fills the totals, ticketDisable and
     * manjianOrDiscountMoney, and writes stock into matching items.
     */
    public boolean parseCheckOrderInfoRespone(String response) {
    	
    	boolean success = false;
		
		if (!TextUtils.isEmpty(response)) {
			
			try {
				
				JSONObject jsonObject = new JSONObject(response);
				
				if(jsonObject.getInt("status") == 0) {
					
					JSONObject productInfoJson = jsonObject.getJSONObject("data");
					
					orderTotalMoney = productInfoJson.getDouble("OrderTotalMoney");
					
					orderTotalPrice = productInfoJson.getDouble("OrderTotalPrice");
					
					ticketDisable = productInfoJson.getInt("TicketDisable");
					
					manjianOrDiscountMoney = orderTotalPrice - orderTotalMoney;
					
					JSONArray productsJson = productInfoJson.getJSONArray("Products");
					
					for(int i = 0; i < productsJson.length(); i++) {
						
						JSONObject productObject = productsJson.getJSONObject(i);
						
						String productId = productObject.getString("ProductId");
						
						// Stock is matched by product id across the whole list, so items sharing
						// an id all receive the same StockAmount.
						for(int j = 0; j < orderProductList.size(); j++) {
							if(orderProductList.get(j).getProductId().equals(productId)) {
								orderProductList.get(j).setStockAmount(productObject.getInt("StockAmount"));
							}
						}
						
						// Compares the reply's own Amount with its StockAmount; e.g. Amount 3 and
						// StockAmount 2 set stockNotEnough, and no later product clears it.
						if(productObject.getInt("Amount") > productObject.getInt("StockAmount")) {
							
							stockNotEnough = true;
							
						} 
					}
					
					success = true;
					
				}

				
			} catch (JSONException e) {
				
				e.printStackTrace();
				
				success = true;
			}
			
			
		} 
		
		return success;
	
	
  }
 
    
    /**
     * On status 0 it builds commitSuccessOrder from the reply's OrderId and OrderNo. The total
     * comes from the locally computed payTotalMoney, not from the reply.
     */
    public boolean parseAddOrderRespone(String response) {
    	
    	boolean success = true;
		
		if (!TextUtils.isEmpty(response)) {
			
			try {
				
				JSONObject jsonObject = new JSONObject(response);
				
				if(jsonObject.getInt("status") == 0) {
					
					JSONObject orderInfoJson = jsonObject.getJSONObject("data");
					
					commitSuccessOrder = new Order();
					
					commitSuccessOrder.setOrderId(orderInfoJson.getString("OrderId"));

					commitSuccessOrder.setOrderNo(orderInfoJson.getString("OrderNo"));
					
					commitSuccessOrder.setTotalMoney(payTotalMoney);
					
					
				} else {
					
					success = false;
				}

				
			} catch (JSONException e) {
				
				e.printStackTrace();
				
				
				} 
			
			
		} else {
			success = false;
		}
		
		return success;
	}
    
    /**
     * Nothing is sent unless VipInfoCache reports a login. isCommitOrder is raised before the
     * request so a second tap is rejected, and onFail lowers it again to allow a retry.
     */
    public void commitOrderByOrderInfo(final String orderCommitJson) {
  
    	
    	if(VipInfoCache.isLogin()) {
		    
		    isSend = true;
		    isCommitOrder = true;
		    
		    requestCallback = new RequestCallback() {
	
				@Override
				public void onSuccess(String content) {
					
					boolean result = parseAddOrderRespone(content);
					
					// Tracking data is built from the sent JSON and the raw reply before the
					// result is checked; getZhugeDataByJsonStr returns null unless the reply has
					// status 0.
					final JSONObject zhugeJson = getZhugeDataByJsonStr(orderCommitJson, content);
					
					if(result) {
						 
						runOnUiThread(new Runnable() {
			
							
							@Override
							public void run() {
								
								Message msg = new Message();
								msg.what = COMMIT_ORDER;
								handler.sendMessage(msg);
								if (zhugeJson != null) {
									ZhugeSDK.getInstance().track(getApplicationContext(), "提交订单", zhugeJson);
								}
							}
							
						});
						
					}
					
				}
	
				@Override
				public void onFail(String errorMessage) {
					isCommitOrder = false;
					LogUtils.v("fail", "addOrder fail");
				}
	
			};
			
			List<RequestParameter> paramters = new ArrayList<RequestParameter>();
			
			RequestParameter rq = new RequestParameter("orderCommitJson", orderCommitJson);
			
			paramters.add(rq);
			
			RemoteService.getInstance().invoke(this, "addOrder", paramters, true, requestCallback);
    	}
    
    }
    
    /**
     * The payload carries the default address's province, city, county and street, plus
     * BaseAmountMap mapping product id to amount. With no default address, an empty object is
     * sent.
     */
    public void loadZqAddressByProductAmount(Map<String, Integer> productAmountMap) {
    	
 
		JSONObject zqJsonObject = new JSONObject();
		
		try {
			
			JSONObject productAmountJsonObject = new JSONObject();
			
			Set<Entry<String, Integer>> productAmountEntry = productAmountMap.entrySet();
			
			for (Entry<String, Integer> entry : productAmountEntry) {    
				
				productAmountJsonObject.put(entry.getKey(), entry.getValue());

            }  
			
			if(this.defaultAddress != null) {
				
				zqJsonObject.put("Province", this.defaultAddress.getReceiverProvince());
				zqJsonObject.put("City", this.defaultAddress.getReceiverCity());
				zqJsonObject.put("County", this.defaultAddress.getReceiverCounty());
				zqJsonObject.put("Street", this.defaultAddress.getReceiverStreet());
				zqJsonObject.put("BaseAmountMap", productAmountJsonObject);
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
    	
    	requestCallback = new RequestCallback() {

			@Override
			public void onSuccess(String content) {
				
				boolean result = parseZqAddressResponse(content);
				
				if(result) {
				
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
						}
						
					});
					
				}
				
			}

			@Override
			public void onFail(String errorMessage) {
				
				LogUtils.v("fail", "getZqAddress fail....");
			}

		};
		
		List<RequestParameter> paramters = new ArrayList<RequestParameter>();
		
		RequestParameter rq = new RequestParameter("zqJsonObject", zqJsonObject.toString());
		
		paramters.add(rq);
		
		RemoteService.getInstance().invoke(this, "getZqAddress", paramters, false, requestCallback);
	
    }
    
    /**
     * zqAddressList is cleared and refilled only when the status is 0 and data is non-empty;
     * otherwise the previous list stays for the pickup dialog.
     */
    private boolean parseZqAddressResponse(String response) {
    	
    	boolean success = false;
		
		if (!TextUtils.isEmpty(response)) {
			
			try {
				
				JSONObject jsonObject = new JSONObject(response);
				
				if(jsonObject.getInt("status") == 0) {
					
					if(jsonObject.getString("data") != null && !jsonObject.getString("data").equals("")) {
					
						JSONArray zqAddressJsonArray = jsonObject.getJSONArray("data");
						
						zqAddressList.clear();
						for(int i = 0; i < zqAddressJsonArray.length(); i++) {
	
							JSONObject zqAddressJson = zqAddressJsonArray.getJSONObject(i);

							zqAddressList.add(JSON.parseObject(zqAddressJson.toString(), ZqAddress.class));
							
						}
					    
					}
					success = true;
				} else {
					
				    success = false;
				}

				
			} catch (JSONException e) {
				
				e.printStackTrace();
				
				success = true;
			}
			
			
		} 
		
		return success;
    	
    }
    
    /**
     * The map is a HashMap keyed by product id, so if two items share an id, the later item's
     * amount replaces the earlier one.
     */
    public Map<String, Integer> getProductAmountMap() {

		Map<String, Integer> productAmountMap = new HashMap<String, Integer>();
		
		for(int i = 0; i < orderProductList.size(); i++) {
			
			ShoppCart product = orderProductList.get(i);
			
			productAmountMap.put(product.getProductId(), orderProductList.get(i).getAmount());
		}
		   
		return productAmountMap;
    }
	
	private void initEvent() {
	
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});	
		
		orderNoAddressRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty addressList sends the user to add an address; otherwise the picker
				// opens with an empty defaultAddressId, since no address is current.
				if(addressList.size() == 0) {
					
					Intent goAddressAddIntent = new Intent(BuyOrderActivity.this, AddressAddActivity.class);
					goAddressAddIntent.putExtra("from", "buyOrder");
					startActivityForResult(goAddressAddIntent, ADD_ADDRESS);
					
				} else if(addressList.size() > 0) {
					
					Intent goAddressIntent = new Intent(BuyOrderActivity.this, AddressSelectActivity.class);
					goAddressIntent.putExtra("defaultAddressId", "");
					startActivityForResult(goAddressIntent, SELECT_ADDRESS);
					
				}
			}
			
		});
		
		orderHaveAddressRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Passes the current address id to the picker; the SELECT_ADDRESS result is
				// handled in onActivityResult.
				if(defaultAddress != null) {
					
					Intent goAddressIntent = new Intent(BuyOrderActivity.this, AddressSelectActivity.class);
					goAddressIntent.putExtra("defaultAddressId", defaultAddress.getId());
					startActivityForResult(goAddressIntent, SELECT_ADDRESS);
					
				}
				
			}
			
		});
		
		orderCouponRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The picker opens only when coupons are allowed and at least one exists. It
				// receives the current coupon id, if any, and the pre-offer orderTotalPrice as
				// totalMoney.
				if(ticketDisable == 0 && couponCount > 0) {
			
					Intent goCouponIntent = new Intent(BuyOrderActivity.this, CouponSelectActivity.class);
					if(selectCoupon != null) {
						goCouponIntent.putExtra("couponId", selectCoupon.getId());
					}
					goCouponIntent.putExtra("totalMoney", orderTotalPrice);
					startActivityForResult(goCouponIntent, SELECT_COUPON);
				}
			}
			
		});

		orderExpressKD.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Courier needs no further choice, so this only redraws the mode boxes and
				// recomputes shipping.
				expressModel = 0;
				setSelectExpressModelUi();
				updateOrderPriceUi();
			}
			
		});
		
		orderExpressZQ.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Pickup needs an address, because the store list is loaded from that address.
				if(defaultAddress == null){
					Toast.makeText(BuyOrderActivity.this, "请先填写【发货地址】", Toast.LENGTH_LONG).show();
					return;
				}
				
				
			    expressModel = 1;
				setSelectExpressModelUi();
				
				
				// The store dialog opens on every pickup tap; a store confirmed earlier stays in
				// selectZqAddress until confirm is pressed again.
				popSelectAddressUI();

				updateOrderPriceUi();
			}
			
		});

		orderCommitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checks run in this order: address, delivery mode, store for pickup, stock, and
				// finally the in-flight guard. Each failed check shows a toast and returns before
				// any request is built.
				if(defaultAddress == null){
					isCommitOrder = false;
					Toast.makeText(BuyOrderActivity.this, "请先填写【发货地址】", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(expressModel == -1){
					isCommitOrder = false;
					Toast.makeText(BuyOrderActivity.this, "请先选择【发货方式】", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(expressModel == 1 && selectZqAddress == null) {
					isCommitOrder = false;
					Toast.makeText(BuyOrderActivity.this, "请先选择【自提体验店】", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(stockNotEnough) {
					isCommitOrder = false;
					Toast.makeText(BuyOrderActivity.this, "部分商品库存不足，请数量重新下单", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(isCommitOrder) {
					return;
				}
				
				String remark = orderRemarkEt.getText().toString();
				
				try {
					
					JSONObject orderCommitJson = new JSONObject();

					// The amounts are the ones last computed by updateOrderPriceUi, so submission
					// reflects the prices shown on screen.
					orderCommitJson.put("OrderTotalPrice", orderTotalPrice);
					orderCommitJson.put("OrderEmsPrice", expressMoney);
					orderCommitJson.put("TotalMoney", payTotalMoney);
					orderCommitJson.put("ExpressType", expressModel);
					orderCommitJson.put("PayMode", -1);
					orderCommitJson.put("AddressId", defaultAddress.getId());
					
					// TicketId and ShopId are sent as empty strings when there is no coupon or no
					// pickup store.
					String ticketId = "";
					if(selectCoupon != null) {
						ticketId = selectCoupon.getId();
					}
					
					String shopId = "";
					if(expressModel == 1 && selectZqAddress != null) {
						
						shopId = selectZqAddress.getShopId();
					}
					
					orderCommitJson.put("TicketId", ticketId);
					orderCommitJson.put("DeviceType", 1);
					orderCommitJson.put("Remark", remark);
					orderCommitJson.put("ShopId", shopId);
					
					JSONObject productMapObject = new JSONObject();
					
					// Product ids are used as JSON keys, so a repeated id keeps only the last
					// item's amount.
					for(int i = 0; i < orderProductList.size(); i++) {
						productMapObject.put(orderProductList.get(i).getProductId(), orderProductList.get(i).getAmount());
					}
					
					orderCommitJson.put("ProductMap", productMapObject);
					
					commitOrderByOrderInfo(orderCommitJson.toString());
					
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				

			}
			
		});
	}
	
	/**
	 * Builds the tracking event for a submitted order from the sent JSON and the server reply; any
	 * parse error or a nonzero status yields null.
	 */
	private JSONObject getZhugeDataByJsonStr(String orderCommitJson, String responseStr) {
		JSONObject orderCommitJsonObject;
		try {
			orderCommitJsonObject = new JSONObject(orderCommitJson);
			JSONObject orderJsonObject = new JSONObject();

			JSONObject responseJsonObject = new JSONObject(responseStr);

			if (responseJsonObject.getInt("status") == 0) {
				orderJsonObject.put("订单编号", responseJsonObject.getJSONObject("data").getString("OrderId"));
				
				// TotalMoney is read back from the sent JSON and bucketed with lower bounds
				// inclusive: e.g. 49.99 falls in 50以下, 50.00 in 50~100, 120.00 in 100~150 and
				// 200.00 in 200以上.
				double orderMoney = Double.valueOf(orderCommitJsonObject
						.getString("TotalMoney"));
				if (orderMoney < 50) {
					orderJsonObject.put("订单区间", "50以下");
				} else if (50 <= orderMoney && orderMoney < 100) {
					orderJsonObject.put("订单区间", "50~100");
				} else if (100 <= orderMoney && orderMoney < 150) {
					orderJsonObject.put("订单区间", "100~150");
				} else if (150 <= orderMoney && orderMoney < 200) {
					orderJsonObject.put("订单区间", "150~200");
				} else {
					orderJsonObject.put("订单区间", "200以上");
				}
				
				orderJsonObject.put("订单金额",
						orderCommitJsonObject.getString("TotalMoney"));
				// Counts distinct cart rows, not the summed quantity.
				orderJsonObject.put("商品数量", orderProductList.size());
				orderJsonObject.put("优惠券", couponMoney);
				
				String isUser = "否";
				// The coupon flag is set to 是 whenever a non-empty TicketId was sent.
				if(orderCommitJsonObject.getString("TicketId") != null && !orderCommitJsonObject.getString("TicketId").equals("")) {
					isUser = "是"; 
				}
				
				orderJsonObject.put("使用优惠券", isUser);
				
				return orderJsonObject;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return null;
    }
	
	
	/**
	 * Sends the cart row ids, taken from getId rather than product ids, as CartIdList under
	 * postJson; a reply that parses as success posts REMOVE_SHOPCART.
	 */
	public void removeShopcartList() {
		
		JSONObject shoppCartJson = new JSONObject();
		
		
		JSONArray shoppCartIdList = new JSONArray();
		
		for(int i = 0; i < orderProductList.size(); i++) {
			
			shoppCartIdList.put(orderProductList.get(i).getId());
			
		}
		
		try {
			
			shoppCartJson.put("CartIdList", shoppCartIdList);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		requestCallback = new RequestCallback() {

			@Override
			public void onSuccess(String content) {
				
				
				boolean result = parseRemoveShopcartResponse(content);

				if (result) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Message msg = new Message();
							msg.what = REMOVE_SHOPCART;
							handler.sendMessage(msg);
						}

					});
					
				}
				
			}

			@Override
			public void onFail(String errorMessage) {

				LogUtils.v("fail", "removeShopcart fail....");
				// The order exists already, so its payment screen opens even with the rows left in the cart.
				handler.sendEmptyMessage(REMOVE_SHOPCART);

			}

		};
		
		List<RequestParameter> paramters = new ArrayList<RequestParameter>();
		
		RequestParameter rq = new RequestParameter("postJson", shoppCartJson.toString());
		
		paramters.add(rq);
		
		RemoteService.getInstance().invoke(this, "removeShopcart", paramters, true, requestCallback);
	
	
  }

	/**
	 * Returns false for an empty reply or a nonzero status; otherwise it returns true.
	 */
	public boolean parseRemoveShopcartResponse(String response) {
		
		boolean success = true;
		
		if (!TextUtils.isEmpty(response)) {
			
			try {
				
				JSONObject jsonObject = new JSONObject(response);
				
				if(jsonObject != null && jsonObject.getInt("status") == 0) {
				} else {
					
					success = false;
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
				
			} 
		} else {
			success = false;
		}
		
		return success;
		 
	}
	
	/**
	 * Both boxes are reset to the unchecked style first, then only the box matching expressModel
	 * is highlighted; with -1, both stay unchecked.
	 */
	private void setSelectExpressModelUi() {
		orderExpressKD.setBackgroundResource(R.drawable.border_radius_gray);
		expressKdIv.setImageResource(R.drawable.icon_express_kd_no_check);
		orderExpressZQ.setBackgroundResource(R.drawable.border_radius_gray);
		expressZqIv.setImageResource(R.drawable.icon_express_zq_no_check);
		if(expressModel == 0) {
			orderExpressKD.setBackgroundResource(R.drawable.border_radius_bold_black);
			expressKdIv.setImageResource(R.drawable.icon_express_kd_check);
		} else if(expressModel == 1) {
			orderExpressZQ.setBackgroundResource(R.drawable.border_radius_bold_black);
			expressZqIv.setImageResource(R.drawable.icon_express_zq_check);
		}
	}

	
	/**
	 * Screen width in pixels, used to stretch the store dialog across the screen.
	 */
	public int getMetricsWidth(){
	    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
	    return displayMetrics.widthPixels;
	}
	
	/**
	 * Builds a fresh dialog on each call, anchored to the bottom at full screen width. Views are
	 * looked up, the confirm listener is set and the list is bound after show(), all through
	 * fields that each call rebinds to the newest dialog.
	 */
	public void popSelectAddressUI() {

		selectZqAddressDialog = new Dialog(this, R.style.AddShopCartDialogStyle);
		
		selectZqAddressView = LayoutInflater.from(this).inflate(R.layout.dialog_select_zq_address, null);
		selectZqAddressDialog.setContentView(selectZqAddressView);

		Window dialogWindow = selectZqAddressDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = getMetricsWidth();
		dialogWindow.setAttributes(lp);
		selectZqAddressDialog.show();
		
		initSelectZqAddressView(selectZqAddressView);
		initSelectZqAddressEvent();
		setSelectZqAddressAdpater();

	}
	
	public void initSelectZqAddressView(View selectZqAddressView) {
		
		selectAddressListView = (ListView) selectZqAddressView.findViewById(R.id.select_address_list);
		selectAddressConfirmBtn = (Button) selectZqAddressView.findViewById(R.id.select_address_confirm);
		noSelectAddressDescTv = (TextView) selectZqAddressView.findViewById(R.id.no_select_address_desc);

		
	}
	
	public void initSelectZqAddressData() {
		
    }
	
	/**
	 * An empty zqAddressList shows the no-store text. Otherwise it binds a new adapter over the
	 * shared list and registers this activity, whose onClick handles the store row ids.
	 */
	public void setSelectZqAddressAdpater() {
		
		if(zqAddressList != null && zqAddressList.size() == 0) {
			
			noSelectAddressDescTv.setVisibility(View.VISIBLE);
			selectAddressListView.setVisibility(View.GONE);
			
		} else if(zqAddressList != null && zqAddressList.size() > 0) {
			
			noSelectAddressDescTv.setVisibility(View.GONE);
			selectAddressListView.setVisibility(View.VISIBLE);
			zqSelectAdapter = new AddressZqSelectAdapter(this, R.layout.address_zq_item, zqAddressList, selectAddressListView);
			selectAddressListView.setAdapter(zqSelectAdapter);
			
			zqSelectAdapter.setCallbackEvent(this);
			
		}
		
	}
	
	/**
	 * The label is drawn from the selectZqAddress field: the store name when one is confirmed,
	 * else the not-selected text.
	 */
	public void updateZqAddressUI(ZqAddress zqAddress) {		
		if(selectZqAddress != null) {
			orderExpressZqShop.setText(selectZqAddress.getName());
		} else {
			orderExpressZqShop.setText("未选择");
		}
		
	}
	
	public void initSelectZqAddressEvent() {
		
		selectAddressConfirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The staged row may be null when nothing is ticked, so confirming without a tick
				// clears the chosen store.
				selectZqAddress = cacheSelectZqAddress;
				cacheSelectZqAddress = null;
				
				
				updateZqAddressUI(selectZqAddress);
				
				selectZqAddressDialog.dismiss();
				
			}
		});
		
       
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case ADD_ADDRESS:
			if(resultCode == RESULT_OK) {
				// A newly added address becomes the current one and is appended to addressList, so
				// the next tap on the no-address row opens the picker instead of the add screen.
				defaultAddress = data.getParcelableExtra("addAddress");
				addressList.add(defaultAddress);
				updateAddressUIData(defaultAddress);
        		setSelectExpressModelUi();
			}
			break;
		case SELECT_ADDRESS:
			if(resultCode == RESULT_OK) {
				boolean isDeleteAddress = data.getBooleanExtra("isDeleteAddress", false);
				if(isDeleteAddress) {
					defaultAddress = null;
				    updateAddressUIData(defaultAddress);
				    setSelectExpressModelUi();
				    
				    // When this extra is 0 or missing, addressList is cleared, so the next tap on
				    // the no-address row opens the add screen.
				    int isEmptyList = data.getIntExtra("isEmptyList", 0);
				    if(isEmptyList == 0) {
				    	addressList.clear();
				    }
				} else {
					Address selectAddress = data.getParcelableExtra("selectAddress");
					if(selectAddress != null) {
						defaultAddress = selectAddress;
					    updateAddressUIData(defaultAddress);
					    setSelectExpressModelUi();
					}

				}
			}
			break;
		case SELECT_COUPON:
			if(resultCode == RESULT_OK) {
				// The coupon amount must be recomputed before the price line and the coupon row,
				// since both read couponMoney.
				selectCoupon = data.getParcelableExtra("selectCoupon");
				updateOrderPrice();
        		updateOrderPriceUi();
        		updateCouponUIData();
			}
		}
	}
	
	/**
	 * Unticks every store row so that at most one stays ticked after a new selection.
	 */
	public void resetZqAddressList() {
		
		for(int i = 0; i < zqAddressList.size(); i++) {
    		
    		zqAddressList.get(i).setSelect(false);
    	}
	}

	@Override
	public void onClick(View view) {

		// Store rows are expected to carry their list position as an Integer tag; views without
		// one are ignored.
		Object tag = view.getTag();
		
		switch (view.getId()) {
		
		case R.id.select_zq_address_info:
		case R.id.select_zq_address_icon:
			if (tag != null && tag instanceof Integer) {
				int position = (Integer) tag;
				// Tapping the ticked row unticks it and clears the staged store; tapping another
				// row unticks all, ticks it and stages it until confirm.
				if (zqAddressList.get(position).isSelect()) {
					zqAddressList.get(position).setSelect(false);
					cacheSelectZqAddress = null;
				} else {
					resetZqAddressList();
					zqAddressList.get(position).setSelect(true);
					cacheSelectZqAddress = zqAddressList.get(position);
				}
				zqSelectAdapter.notifyDataSetChanged();
			}
			break;
		} 
		
	}
	
	/**
	 * closeLoading dismisses whichever dialog the last openLoading stored, so it has to follow an
	 * openLoading call.
	 */
	public void openLoading() {
		
		loadingDialog = LoadingDialog.getInstance(this);
		loadingDialog.setMessage("loading...");
		loadingDialog.setSpinnerType(2);
		loadingDialog.show();
	
	}
	
	public void closeLoading() {
		
		loadingDialog.dismiss();
		
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
		// The tracking SDK is initialised on every resume and flushed when the activity is
		// destroyed.
		ZhugeSDK.getInstance().init(getApplicationContext());
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}
	
}
