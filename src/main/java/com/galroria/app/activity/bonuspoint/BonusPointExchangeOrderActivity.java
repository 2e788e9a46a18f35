/*
 * Drives a checkout screen that exchanges points, plus any extra money, for a single product. It
 * reads the product, amounts and point cost from the launching intent, shows them, and sends
 * server requests for the member's address list, point balance and the product's stock. Responses
 * are parsed in the callbacks and reach the UI through runOnUiThread and a Handler, which
 * refreshes the address block, the delivery option styling and the product info. Addresses are
 * picked in other screens and come back through onActivityResult. The second delivery option needs
 * a store chosen in a bottom dialog, whose row taps land in this activity's onClick. Commit checks
 * the choices, posts an order JSON, then opens a payment or result screen and reports analytics
 * events.
 */
package com.galroria.app.activity.bonuspoint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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
import com.galroria.app.activity.order.OrderPayActivity;
import com.galroria.app.adapter.AddressZqSelectAdapter;
import com.galroria.app.adapter.BuyOrderProductAdapter;
import com.galroria.app.custom.LoadingDialog;
import com.galroria.app.entity.Address;
import com.galroria.app.entity.BonusPointExchangeProduct;
import com.galroria.app.entity.Coupon;
import com.galroria.app.entity.Order;
import com.galroria.app.entity.VipBonusPoint;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.entity.ZqAddress;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：积分兑换下单
 */
public class BonusPointExchangeOrderActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * GET_DEFAULT_ADDRESS, COMMIT_ORDER and GET_PRODUCT_STOCK are what values the handler switches
	 * on. ADD_ADDRESS and SELECT_ADDRESS are request codes passed to startActivityForResult and
	 * matched in onActivityResult.
	 */
	private final static int GET_DEFAULT_ADDRESS = 1;
	private final static int GET_VIP_BONUS_POINT = 2;
	private final static int COMMIT_ORDER = 4;
	private final static int REMOVE_SHOPCART = 5;
	private final static int ADD_ADDRESS = 11;
	private final static int SELECT_ADDRESS = 12;
	private final static int GET_PRODUCT_STOCK = 13;
	
	private ScrollView buyOrderScrollView;
	private ListView productListView;	
	private ImageView backBtn;
	private TextView orderAddressNameTv;
	private TextView orderAddressPhoneTv;
	private TextView orderAddressTv;
	private TextView orderProductNumTv;//订单中商品总件数
	private EditText orderRemarkEt;//订单备注
	private RelativeLayout orderNoAddressRl;
	private RelativeLayout orderHaveAddressRl;
	private RelativeLayout orderExpressKD;
	private ImageView expressKdIv;
	private TextView expressKdTv;
	private ImageView expressKdTempIv;
	private TextView expressKdNameTv;
	
	private RelativeLayout orderExpressZQ;
	private ImageView expressZqIv;
	private TextView orderExpressZqShop;
	
	private TextView orderTotalPriceTv;
	private TextView orderBonusPointTv;//积分抵扣
	private TextView orderExpressCostTv;
	private TextView orderTotalMoneyTv;
	private TextView orderPaymoneyTv;
	private TextView orderProductAmountTv;
	
	private Button orderCommitBtn;//提交订单
	
	private int screenWidth;
	private Dialog selectZqAddressDialog;
	private View selectZqAddressView;
	private ListView selectAddressListView;
	private Button selectAddressConfirmBtn;
	private TextView noSelectAddressDescTv;
	private AddressZqSelectAdapter zqSelectAdapter;
	private BuyOrderProductAdapter buyOrderAdapter;
	private BonusPointExchangeProduct bonusPointExchangeProduct;
	
	/**
	 * -1 means nothing is chosen yet and blocks commit. 0 is the KD option, allowed only while
	 * stockAmount is above zero. 1 is the ZQ option, which also needs a confirmed store before
	 * commit. The value is sent as ExpressType.
	 */
	private int expressModel = -1;//配送方式
	private List<Address> addressList = new ArrayList<Address>();
    private List<ZqAddress> zqAddressList = new ArrayList<ZqAddress>();
	private List<String> productIds = new ArrayList<String>();
	
	/**
	 * Stock from the launching intent, kept apart from the product's own stock. It decides whether
	 * the KD option can be tapped and whether that option is drawn as out of stock. The stock
	 * response writes to the product, not here.
	 */
	private int stockAmount;
	private boolean stockNotEnough = false;//是否有商品库存不够
	private int totalAmount;
	/**
	 * totalPrice, totalMoney, needBonusPoint and totalAmount come from the intent and are only
	 * read afterwards. totalMoney above zero switches the labels to points plus money and routes a
	 * successful order to payment.
	 */
	private double totalPrice;
	private double totalMoney;
	private double expressMoney;
	private int totalBonusPoint;
	private int needBonusPoint;
	private VipBonusPoint vipBonusPoint;
	private Coupon selectCoupon;
	private Address defaultAddress;
    /**
     * The confirmed store, used for the commit's ShopId and the stock request's shopId.
     * cacheSelectZqAddress holds the row tapped in the dialog and is copied here only when the
     * user confirms.
     */
    private ZqAddress selectZqAddress = null;
    private ZqAddress cacheSelectZqAddress = null;
    private Order commitSuccessOrder;
    
    private boolean isCommitOrder = false;
    /**
     * Every request stores its new callback in this one field, so it always holds the latest
     * request's callback. Each invoke call has already received its own callback object, so an
     * earlier request still reports to the callback it was given.
     */
    private RequestCallback requestCallback;
    
    private LoadingDialog loadingDialog;
    
    private ImageLoader baseImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showStubImage(R.drawable.common_icon_default_pic)
    .showImageForEmptyUri(R.drawable.common_icon_default_pic)
    .cacheInMemory(true)
    .cacheOnDisc(true).build();
    
    private ImageView productPicIv;    
    private TextView productNameTv;
    private TextView productSpecTv;
    private TextView bonusPointAndMoneyTv;
    private TextView productStockDescTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bonus_point_exchange_order);
		// initView has to run first because initData calls updateOrderPriceUi, which writes to the
		// views. setProductInfoUi runs after initData because the product is only read from the
		// intent there.
		initView();
		initData();
		initEvent();
		setProductInfoUi();
		// Posting defers the scroll until after the first layout pass, so the screen opens at the
		// top even once the list heights are set.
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
	
	private void initView(){
		 buyOrderScrollView = (ScrollView) findViewById(R.id.buy_order_scroll);
		 productListView = (ListView) findViewById(R.id.buy_order_product_list);
		 backBtn = (ImageView) findViewById(R.id.buy_order_back_btn);
		 orderAddressNameTv = (TextView) findViewById(R.id.buy_order_address_name);
		 orderAddressPhoneTv = (TextView) findViewById(R.id.buy_order_address_phone);
		 orderAddressTv = (TextView) findViewById(R.id.buy_order_address);
		 orderProductNumTv = (TextView) findViewById(R.id.buy_order_product_num);
		 orderRemarkEt = (EditText) findViewById(R.id.buy_order_remark);
		 orderNoAddressRl = (RelativeLayout) findViewById(R.id.buy_order_no_address);
		 orderHaveAddressRl = (RelativeLayout) findViewById(R.id.buy_order_address_info);
		 orderExpressKD = (RelativeLayout) findViewById(R.id.buy_order_express_KD);
		 expressKdIv = (ImageView) findViewById(R.id.buy_order_express_kd_icon);
		 expressKdTv = (TextView) findViewById(R.id.buy_order_express_KD_temp);
		 expressKdNameTv = (TextView) findViewById(R.id.buy_order_express_KD_name);
		 expressKdTempIv = (ImageView) findViewById(R.id.temp1);
		 orderExpressZQ = (RelativeLayout) findViewById(R.id.buy_order_express_ZQ);
		 expressZqIv = (ImageView) findViewById(R.id.buy_order_express_zq_icon);
		 orderExpressZqShop = (TextView) findViewById(R.id.buy_order_express_ZQ_shop);
		 orderTotalPriceTv = (TextView) findViewById(R.id.buy_order_total_price);
		 orderBonusPointTv = (TextView) findViewById(R.id.buy_order_bonus_point);
		 orderTotalMoneyTv = (TextView) findViewById(R.id.buy_order_total_money);
		 orderExpressCostTv = (TextView) findViewById(R.id.buy_order_express_money);
		 orderPaymoneyTv = (TextView) findViewById(R.id.buy_order_pay_money);
		 orderProductAmountTv = (TextView) findViewById(R.id.buy_order_product_amount);
		 orderCommitBtn = (Button) findViewById(R.id.buy_order_commit);		
		 
		 productPicIv = (ImageView) findViewById(R.id.exchange_product_pic);    
		 productNameTv = (TextView) findViewById(R.id.exchange_product_name);
         productSpecTv = (TextView) findViewById(R.id.exchange_product_specs);
         bonusPointAndMoneyTv = (TextView) findViewById(R.id.bonus_point_num_money);
         productStockDescTv = (TextView) findViewById(R.id.product_stock_desc);
	}
	
	/**
	 * Fills the product card from the exchange product and does nothing while it is null. The
	 * price line adds the money part only when totalMoney is above zero, for example
	 * "300积分+12.5元", and otherwise shows "300积分". The handler calls this again after the stock
	 * response arrives.
	 */
	private void setProductInfoUi() {
	    if (bonusPointExchangeProduct != null) {
	        // The preview path is appended to a fixed image host and loaded asynchronously into
	        // the image view.
	        baseImageLoader.displayImage("http://img.example/" + bonusPointExchangeProduct.getPreviewPicUrl(), productPicIv);
	        productNameTv.setText(bonusPointExchangeProduct.getProductName());
	        productSpecTv.setText(bonusPointExchangeProduct.getSpecsType() + " " + bonusPointExchangeProduct.getSpecsValue());
	        if (totalMoney > 0) {
                bonusPointAndMoneyTv.setText(bonusPointExchangeProduct.getActNeedScore() + "积分+" + bonusPointExchangeProduct.getDiscountPrice() + "元");
            } else {
                bonusPointAndMoneyTv.setText(bonusPointExchangeProduct.getActNeedScore() + "积分");
            }
	    }
	}  
	/**
	 * Gives a ListView the full height of its rows so it can sit inside the ScrollView without
	 * scrolling on its own. Each row is built through the adapter and measured with unspecified
	 * specs (0 encodes UNSPECIFIED with size 0). For example, three rows of 120px give a height of
	 * 360px. Without an adapter it returns and changes nothing.
	 */
	public void setListViewHeight(ListView listView) {  
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();  
        if (listAdapter != null) {
        	int totalHeight = 0;  
            for (int i = 0; i < listAdapter.getCount(); i++) {  
                View listItem = listAdapter.getView(i, null, listView);  
                listItem.measure(0, 0);  
                totalHeight += listItem.getMeasuredHeight();  
            }  
            ViewGroup.LayoutParams params = listView.getLayoutParams();  
            params.height = totalHeight;  
            listView.setLayoutParams(params);        
        }else{
        	return;
        }          
    }  
	
	/**
	 * 功能：初始化传入的商品信息
	 */
	private void initData(){	    
	    // The launching intent must carry exchangeProduct, because getStockAmountByProductId below
	    // dereferences it. Numeric extras that are missing default to 0.
	    bonusPointExchangeProduct = (BonusPointExchangeProduct) getIntent().getSerializableExtra("exchangeProduct");
		
	    totalAmount = getIntent().getIntExtra("totalAmount", 0);
		totalPrice = getIntent().getDoubleExtra("totalPrice", 0);
		totalMoney = getIntent().getDoubleExtra("totalMoney", 0);
		needBonusPoint = getIntent().getIntExtra("needBonusPoint",0);
		totalBonusPoint = getIntent().getIntExtra("totalBonusPoint", 0);
		stockAmount = getIntent().getIntExtra("stockAmount", 0);//总仓库存
		
		// Shows the intent values at once, then starts three independent requests. Their responses
		// can arrive in any order, and each one updates only its own state.
		updateOrderPriceUi();
		getDefaultAddressFromServer();
		loadVipBonusPointFromServer();
		getStockAmountByProductId(bonusPointExchangeProduct.getProductId());
	}
	
	/**
	 * 功能：更新订单中的金额信息
	 */
	public void updateOrderPriceUi(){
		// For example, totalMoney 12.5 and needBonusPoint 300 show "￥12.5 + 积分300", while
		// totalMoney 0 shows "积分300". Doubles go through String.valueOf, so an express cost of 0
		// displays as 0.0.
		orderProductAmountTv.setText("共"+totalAmount+"件");
		orderTotalPriceTv.setText(String.valueOf(totalPrice));
		orderBonusPointTv.setText("-"+needBonusPoint+"积分");
		orderExpressCostTv.setText(String.valueOf(expressMoney));
		orderTotalMoneyTv.setText(String.valueOf(totalMoney));
		String payBonusPointAndMoney;
		if (totalMoney > 0) {
		    payBonusPointAndMoney = ("￥" + totalMoney + " + 积分" + needBonusPoint);
		} else {
		    payBonusPointAndMoney = "积分" + needBonusPoint;
        }
		orderPaymoneyTv.setText(payBonusPointAndMoney);
		orderProductNumTv.setText("共"+totalAmount+"件商品");
	}
	
	/**
	 * 功能：更新地址信息
	 * @param address
	 */
	private void updateAddressUIData(Address address){			
		// A null address shows the "no address" block, whose tap leads to adding or selecting an
		// address. A non-null address also reloads the store list, because the stores offered
		// depend on the address.
		if(address == null){
			orderNoAddressRl.setVisibility(View.VISIBLE);
			orderHaveAddressRl.setVisibility(View.GONE);			
		}else{
			orderNoAddressRl.setVisibility(View.GONE);
			orderHaveAddressRl.setVisibility(View.VISIBLE);	
			orderAddressNameTv.setText(address.getReceiverName());		
			orderAddressPhoneTv.setText(address.getReceiverPhone());
			String addressInfo = ""+address.getReceiverProvince()+address.getReceiverCity()+
					address.getReceiverCounty()+address.getReceiverAddress();
			orderAddressTv.setText(addressInfo);
			// loadZqAddressByProductAmount reads defaultAddress rather than this parameter. Every
			// caller shown passes defaultAddress, so the two agree.
			Map<String, Integer> productAmountMap = getProductAmountMap();
			loadZqAddressByProductAmount(productAmountMap);
		}
	}
	
	/**
	 * 功能：从服务器加载vip默认地址
	 */
	public void getDefaultAddressFromServer(){
		String vipId = VipInfoCache.getVipId();
		// With no vip id the loading dialog is never opened. The callback below closes it, through
		// GET_DEFAULT_ADDRESS on success or directly on failure.
		if(vipId == null || "".equals(vipId)){
			return;
		}
		openLoading();
		requestCallback = new RequestCallback() {
			
			@Override
			public void onSuccess(String content) {				
				// Parsing fills addressList and defaultAddress before the message is posted, so
				// the handler sees the parsed state when it redraws the address block and closes
				// the loading dialog.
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
		
		RemoteService.getInstance().invoke(this, "getAddressList", null, true, requestCallback);
	}
	
	/**
	 * On status 0 it appends every address in data to addressList without clearing the list first.
	 * defaultAddress becomes the last entry whose isDefault is 1, or stays unchanged if none is
	 * marked. A non-zero status or empty text returns false. A JSONException is printed and still
	 * returns true, keeping whatever was parsed before it.
	 */
	public boolean parseGetDefaultAddressRespone(String response){
		if(TextUtils.isEmpty(response)){
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.getInt("status");
			if(0 == status){
				JSONArray addressArrayJson = jsonObject.getJSONArray("data");
				for (int i = 0; i < addressArrayJson.length(); i++) {
					JSONObject addressJson = addressArrayJson.getJSONObject(i);
					Address address = JSON.parseObject(addressJson.toString(), Address.class);
					if(address.getIsDefault() == 1){
						defaultAddress = address;
					} 
					addressList.add(address);
				}
			}else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * 功能：从服务器加载会员的积分信息
	 */
	public void loadVipBonusPointFromServer(){
		requestCallback = new RequestCallback() {
						
			@Override
			public void onSuccess(String content) {				
				parseVipBonusPointNumResponse(content);				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// An uptime of 0 is already in the past, so the message is queued for
						// immediate delivery.
						handler.sendEmptyMessageAtTime(GET_VIP_BONUS_POINT, 0);
					}
				});				
			}
			
			@Override
			public void onFail(String errorMessage) {				
				LogUtils.v("fail", "getVipBonusPoint fail.......");
			}
		};
		
		RemoteService.getInstance().invoke(this, "getVipBonusPoint", null, true, requestCallback);
	}
	
	/**
	 * On status 0 it parses data into vipBonusPoint. It returns false when data is the text
	 * "null", which org.json's getString gives for a JSON null. Any other status leaves
	 * vipBonusPoint untouched and returns true. A null vipBonusPoint makes the commit button skip
	 * the points check.
	 */
	public boolean parseVipBonusPointNumResponse(String response){
		if(TextUtils.isEmpty(response)){
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.getInt("status");
			if(0 == status){
				String data = jsonObject.getString("data");
				if(data!=null && !data.equals("null")){
					vipBonusPoint = JSON.parseObject(jsonObject.getString("data"), VipBonusPoint.class);
				}else{
					return false;
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * 功能：根据商品Id 得到库存信息
	 * @param productId
	 */
	public void getStockAmountByProductId(String productId){		
		requestCallback = new RequestCallback() {
						
			@Override
			public void onSuccess(String content) {				
				parseProductStockResponse(content);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {	
						handler.sendEmptyMessageAtTime(GET_PRODUCT_STOCK, 0);
					}
				});				
			}
			
			@Override
			public void onFail(String errorMessage) {				
				LogUtils.v("fail", "getProductStock fail.......");
			}
		};
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		// The product id comes from the field. shopId stays empty until a store is confirmed, and
		// after that the same call asks for that store's stock.
		RequestParameter rp = new RequestParameter("productIds", bonusPointExchangeProduct.getProductId());
		String shopId = "";
		if (selectZqAddress != null) {
		    shopId = selectZqAddress.getShopId();
	    }
		RequestParameter rp1 = new RequestParameter("shopId", shopId);
		parameters.add(rp);
		parameters.add(rp1);
		
		RemoteService.getInstance().invoke(this, "getProductStock", parameters, false, requestCallback);
	}
	
	/**
	 * Expects data to be an object keyed by product id, such as {"P1":3}, and stores 3 as the
	 * product's stock. That value feeds the commit check "该商品库存不足". The local stockAmount shadows
	 * the field, so the warehouse stock that gates KD is untouched. A missing key throws a
	 * JSONException, which is printed, and true is returned with the stock unchanged.
	 */
	public boolean parseProductStockResponse(String response){
		if(TextUtils.isEmpty(response)){
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.getInt("status");
			if(0 == status){
				String data = jsonObject.getString("data");
				if(data!=null && !data.equals("null")){
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
					int stockAmount = jsonObject2.getInt(bonusPointExchangeProduct.getProductId());
					bonusPointExchangeProduct.setStockAmount(stockAmount);
				}else{
					return false;
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
		
	}
	
	/**
	 * 功能：解析提交订单成功的订单信息
	 * @param response
	 * @return
	 */
	public boolean parseAddOrderRespone(String response){
		if(TextUtils.isEmpty(response)){
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.getInt("status");
			if(status == 0){
				JSONObject orderInfoJson = jsonObject.getJSONObject("data");
				commitSuccessOrder = new Order();
				commitSuccessOrder.setOrderId(orderInfoJson.getString("OrderId"));
				commitSuccessOrder.setOrderNo(orderInfoJson.getString("OrderNo"));				
				commitSuccessOrder.setTotalMoney(totalMoney);
			}else{
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * 功能：提交订单
	 * @param orderCommitJson
	 */
	public void commitOrderByOrderInfo(final String orderCommitJson){
		// When not logged in it returns without a request, and isCommitOrder keeps its previous
		// value.
		if(VipInfoCache.isLogin()){
			// This flag blocks repeat taps while the request is in flight. The commit button only
			// builds a new order while it is false, and onFail, a refusal or the success path clears it.
			isCommitOrder = true;
            
			requestCallback = new RequestCallback() {
				
				@Override
				public void onSuccess(String content) {
					boolean result = parseAddOrderRespone(content);
					// Both analytics payloads are built before the status branch. Each is null
					// when its input is unusable, and the null checks below then skip that event.
					final JSONObject zhugeJson = getZhugeDataByJsonStr(orderCommitJson, content);
					
					final JSONObject productJson = getZhugeDataByProduct(bonusPointExchangeProduct);
					if(result){			                
					    runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
				                isCommitOrder = false;
				                Message msg = new Message();
				                msg.what = COMMIT_ORDER;
				                handler.sendMessage(msg);
				                
				                if (zhugeJson != null) {
				                    ZhugeSDK.getInstance().track(getApplicationContext(), "积分兑换订单", zhugeJson);
				                }
				                if (productJson != null) {
				                    ZhugeSDK.getInstance().track(getApplicationContext(), "积分兑换商品", productJson);
				                }
							}
						});
				    } else {
				        isCommitOrder = false;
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
		}else{
			return;
		}			
	}	
	
	/**
	 * 功能：根据商品数量加载可见自取点
	 * @param productAmountMap
	 */
	public void loadZqAddressByProductAmount(Map<String, Integer> productAmountMap){
		// The request body carries the address parts and BaseAmountMap, for example
		// {"Province":…,"BaseAmountMap":{"P1":1}}. With no defaultAddress it is sent as an empty
		// object "{}". Any exception while filling it is printed, and the request is still sent
		// with what was added.
		JSONObject zqJsonObject = new JSONObject();
		try {
			JSONObject productAmountJsonObject = new JSONObject();
			for (Map.Entry<String, Integer> entry : productAmountMap.entrySet()) {
				 productAmountJsonObject.put(entry.getKey(), entry.getValue());
			}			
			
            if (defaultAddress != null) {                               
                zqJsonObject.put("Province", defaultAddress.getReceiverProvince());
                zqJsonObject.put("City", defaultAddress.getReceiverCity());
                zqJsonObject.put("County", defaultAddress.getReceiverCounty());
                zqJsonObject.put("Street", defaultAddress.getReceiverStreet());
                zqJsonObject.put("BaseAmountMap", productAmountJsonObject);  
            }
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		
		requestCallback = new RequestCallback() {
						
			@Override
			public void onSuccess(String content) {				
				// The parse replaces zqAddressList. The dialog adapter only reads that list when
				// the dialog is built, so a dialog already open keeps its old rows.
				parseZqAddressResponse(content);
								
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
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
	 * Returns true whenever the status is 0, and false for any other status or empty text. The
	 * list is cleared and refilled only when data reads as an array, and an empty array leaves it
	 * empty. A non-array data throws a JSONException, which is printed, returns true and leaves
	 * the old list in place.
	 */
	private boolean parseZqAddressResponse(String response){
        if(TextUtils.isEmpty(response)){
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            if(0 == status){
                String data = jsonObject.getString("data");
                if(data!=null && !data.equals("")){
                    JSONArray zqAddressJsonArray = jsonObject.getJSONArray("data");
                    zqAddressList.clear();
                    for (int i = 0; i < zqAddressJsonArray.length(); i++) {
                        JSONObject zqAddressJsonObject = zqAddressJsonArray.getJSONObject(i);
                        ZqAddress zqAddress = JSON.parseObject(zqAddressJsonObject.toString(), ZqAddress.class);
                        
                        zqAddressList.add(zqAddress);
                    }
                }							
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }
	
	/**
     * 功能：得到产品Id和数量的键值对
     * @return
     */
    public Map<String, Integer> getProductAmountMap(){
    	// The order always holds exactly one unit of the exchanged product, the same quantity the
    	// commit's ProductMap sends.
    	Map<String, Integer> productAmountMap = new HashMap<String, Integer>();
    	productAmountMap.put(bonusPointExchangeProduct.getProductId(), 1);
        return productAmountMap;
    }
	
	/**
	 * 功能：及时按钮流程控制
	 */
	private void initEvent(){
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		orderNoAddressRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty local list opens the add screen, tagged as coming from buyOrder.
				// Otherwise the select screen opens with an empty default id, because no address
				// is current in this state.
				if(addressList.size() == 0){
					Intent goAddressAddIntent = new Intent(BonusPointExchangeOrderActivity.this, AddressAddActivity.class);
					goAddressAddIntent.putExtra("from", "buyOrder");					
					startActivityForResult(goAddressAddIntent, ADD_ADDRESS);
				}else if(addressList.size() > 0){
					Intent goAddressIntent = new Intent(BonusPointExchangeOrderActivity.this, AddressSelectActivity.class);
					goAddressIntent.putExtra("defaultAddressId", "");
					startActivityForResult(goAddressIntent, SELECT_ADDRESS);
				}				
			}
		});
		
		orderHaveAddressRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the current address id so the select screen can mark it. The tap does
				// nothing when no address is set.
				if (defaultAddress != null) {
                    Intent goAddressIntent = new Intent(BonusPointExchangeOrderActivity.this, AddressSelectActivity.class);
                    goAddressIntent.putExtra("defaultAddressId", defaultAddress.getId());
                    startActivityForResult(goAddressIntent, SELECT_ADDRESS);
                }
			}
		});
		
		orderExpressKD.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//仓库是否有货
				if(stockAmount>0){
					expressModel = 0;
					setSelectExpressModelUi();
				}
			}
		});
		
		orderExpressZQ.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A store list depends on the address, so the ZQ option asks for one first.
				// Choosing it switches the styling before opening the store dialog, and the store
				// still needs confirming before commit.
				if(defaultAddress == null){
					Toast.makeText(BonusPointExchangeOrderActivity.this, "请先填写【发货地址】", Toast.LENGTH_LONG).show();
				}else{
					expressModel = 1;
					setSelectExpressModelUi();
					popSelectAddressUI();
				}
				
			}
		});
		
		orderCommitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    String remark;
				// The checks run in a fixed order and stop at the first failure. For example, with
				// an address, model 0, 200 points left and 300 needed, the user sees "您的积分不足". The
				// points check applies only once the balance has loaded, and the stock check uses
				// the stock the last stock response wrote to the product.
				if(defaultAddress == null){
					isCommitOrder = false;
					Toast.makeText(BonusPointExchangeOrderActivity.this, "请先填写【发货地址】", Toast.LENGTH_SHORT).show();
				}else if(expressModel == -1){
					isCommitOrder = false;
					Toast.makeText(BonusPointExchangeOrderActivity.this, "请先选择【发货方式】", Toast.LENGTH_SHORT).show();
				}else if(expressModel == 1 && selectZqAddress == null){
					isCommitOrder = false;
					Toast.makeText(BonusPointExchangeOrderActivity.this, "请先选择【自提体验店】", Toast.LENGTH_SHORT).show();
				}else if (vipBonusPoint != null && vipBonusPoint.getSurplusscore() < needBonusPoint) {
				    Toast.makeText(BonusPointExchangeOrderActivity.this, "您的积分不足", Toast.LENGTH_SHORT).show();
				}else if (bonusPointExchangeProduct != null && bonusPointExchangeProduct.getStockAmount() <= 0) {
				    Toast.makeText(BonusPointExchangeOrderActivity.this, "该商品库存不足", Toast.LENGTH_SHORT).show();
				}else if(stockNotEnough){
					isCommitOrder = false;
					Toast.makeText(BonusPointExchangeOrderActivity.this, "部分商品库存不足，请数量重新下单", Toast.LENGTH_SHORT).show();
				}else{
					// While an earlier commit is still in flight, the tap is ignored without any
					// message.
					if (!isCommitOrder) {
					    remark = orderRemarkEt.getText().toString();                                     
	                    try {
	                        
	                        JSONObject orderCommitJson = new JSONObject();
	                        // Money fields are put as doubles. PayMode is sent as -1, DeviceType
	                        // as 1 and IsScoreOrder as 1. TicketId is empty unless selectCoupon is
	                        // set. ShopId is filled only for model 1 with a confirmed store.
	                        orderCommitJson.put("OrderTotalPrice", totalPrice);
	                        orderCommitJson.put("OrderEmsPrice", expressMoney);           
	                        orderCommitJson.put("TotalMoney", totalMoney);
	                        orderCommitJson.put("ExpressType", expressModel);
	                        orderCommitJson.put("PayMode",-1);
	                        orderCommitJson.put("AddressId",defaultAddress.getId());
	                        String ticketId = "";
	                        if(selectCoupon!=null){
	                            ticketId = selectCoupon.getId();
	                        }
	                        String shopId = "";
	                        if(expressModel == 1 && selectZqAddress!=null){
	                            shopId = selectZqAddress.getShopId();
	                        }
	                        orderCommitJson.put("TicketId",ticketId);
	                        orderCommitJson.put("DeviceType",1);
	                        orderCommitJson.put("Remark", remark);
	                        orderCommitJson.put("ShopId", shopId);
	                        orderCommitJson.put("IsScoreOrder", 1);
	                        orderCommitJson.put("TotalNeedScore", needBonusPoint);
	                        JSONObject productMapObject = new JSONObject();
	                        // ProductMap maps the product id to a quantity of 1, the same as
	                        // getProductAmountMap.
	                        productMapObject.put(bonusPointExchangeProduct.getProductId(), 1);
	                        orderCommitJson.put("ProductMap", productMapObject);
	                        
	                        commitOrderByOrderInfo(orderCommitJson.toString());
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
                    }

				}
				
			}
		});
	}
	
	/**
	 * 功能：获取积分兑换的结果传递给诸葛统计
	 * @param orderCommitJson
	 * @param responseStr
	 * @return
	 */
	private JSONObject getZhugeDataByJsonStr(String orderCommitJson, String responseStr){
        JSONObject orderCommitJsonObject;
        try {
            orderCommitJsonObject = new JSONObject(orderCommitJson);
            JSONObject orderJsonObject = new JSONObject();
            JSONObject responseJsonObject = new JSONObject(responseStr);
            int status = responseJsonObject.getInt("status");
            if(status == 0){                        
                orderJsonObject.put("订单编号", responseJsonObject.getJSONObject("data").getString("OrderId"));
                // TotalMoney was put as a double, so getString gives text such as "120.0", which
                // Double.valueOf reads back as 120.0.
                double orderMoney = Double.valueOf(orderCommitJsonObject.getString("TotalMoney"));
                // Each bucket includes its lower bound and excludes its upper bound. For example,
                // 120.0 falls in "100~150", 49.99 in "50以下", and exactly 200 in "200以上".
                if(orderMoney<50){
                    orderJsonObject.put("订单区间", "50以下");
                }else if(50<=orderMoney && orderMoney<100){
                    orderJsonObject.put("订单区间", "50~100");
                }else if(100<=orderMoney && orderMoney<150){
                    orderJsonObject.put("订单区间", "100~150");
                }else if(150<=orderMoney && orderMoney<200){
                    orderJsonObject.put("订单区间", "150~200");
                }else{
                    orderJsonObject.put("订单区间", "200以上");
                }
                orderJsonObject.put("订单金额", orderCommitJsonObject.getString("TotalMoney"));
                orderJsonObject.put("商品数量", 1);
            }else{
                orderJsonObject = null;
            }
            return orderJsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
	
	/**
     * 功能：得到诸葛统计所需的商品信息
     * @param bonusPointExchangeProduct
     * @return
     */
    public JSONObject getZhugeDataByProduct(BonusPointExchangeProduct bonusPointExchangeProduct) {
        JSONObject productJsonObject;
        if (bonusPointExchangeProduct != null) {            
            productJsonObject = new JSONObject();
            try {
                productJsonObject.put("商品名称", bonusPointExchangeProduct.getProductName());
                productJsonObject.put("商品价格", bonusPointExchangeProduct.getDiscountPrice());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        } else {
            productJsonObject = null;
        }
        return productJsonObject;
    }
	
	/**
	 * Every call first resets both options to the unselected look and then highlights the chosen
	 * one, so -1 leaves both gray. The out-of-stock block runs last and overwrites the KD
	 * background and text, so that styling wins over the defaults.
	 */
	private void setSelectExpressModelUi(){
		//默认
		orderExpressKD.setBackgroundResource(R.drawable.border_radius_gray);
		expressKdIv.setImageResource(R.drawable.icon_express_kd_no_check);
		orderExpressZQ.setBackgroundResource(R.drawable.border_radius_gray);
		expressZqIv.setImageResource(R.drawable.icon_express_zq_no_check);
		if(expressModel == 0){
			orderExpressKD.setBackgroundResource(R.drawable.border_radius_bold_black);
			expressKdIv.setImageResource(R.drawable.icon_express_kd_check);			
		}else if(expressModel == 1){
			orderExpressZQ.setBackgroundResource(R.drawable.border_radius_bold_black);
			expressZqIv.setImageResource(R.drawable.icon_express_zq_check);			
		}
		// Depends only on the warehouse stock from the intent, not on the per-store stock fetched
		// later.
		if(stockAmount <= 0){
			orderExpressKD.setBackgroundResource(R.drawable.content_radius_light_gray);			
	        expressKdTv.setTextColor(getResources().getColor(R.color.gray1));
			expressKdNameTv.setTextColor(getResources().getColor(R.color.gray1));
			
			expressKdNameTv.setText("总仓缺货中");
			expressKdTempIv.setBackgroundColor(getResources().getColor(R.color.gray1));
		}
	}
	
	/**
	 * Gives the full display width in pixels, which lets the store dialog span the screen.
	 */
	public int getMetricsWidth(){
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * 功能：弹出选择门店对话框
	 */
	public void popSelectAddressUI(){
		// A new dialog and view are built on every opening. The selection marks live on the
		// ZqAddress objects, so a row picked before stays marked.
		selectZqAddressDialog = new Dialog(BonusPointExchangeOrderActivity.this, R.style.AddShopCartDialogStyle);
        selectZqAddressView = LayoutInflater.from(BonusPointExchangeOrderActivity.this).inflate(R.layout.dialog_select_zq_address, null);
        selectZqAddressDialog.setContentView(selectZqAddressView);
        Window dialogWindow = selectZqAddressDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getMetricsWidth();
        dialogWindow.setAttributes(lp);
        selectZqAddressDialog.show();
        
        // The views are looked up in the inflated layout, which is valid even after show. The
        // confirm listener and the adapter must be attached to these new views each time.
        initSelectZqAddressView(selectZqAddressView);
        initSelectZqAddressEvent();
		setSelectZqAddressAdpater();       
	}
	
	public void initSelectZqAddressView(View selectZqAddressView){
	    selectAddressListView = (ListView) selectZqAddressView.findViewById(R.id.select_address_list);
        selectAddressConfirmBtn = (Button)selectZqAddressView.findViewById(R.id.select_address_confirm);
        noSelectAddressDescTv = (TextView) selectZqAddressView.findViewById(R.id.no_select_address_desc);
	}
	
	/**
	 * An empty list shows the "no store" text in place of the list. Row taps are routed to this
	 * activity's onClick through setCallbackEvent.
	 */
	public void setSelectZqAddressAdpater(){
		if(zqAddressList!=null  && zqAddressList.size() == 0){
			noSelectAddressDescTv.setVisibility(View.VISIBLE);
			selectAddressListView.setVisibility(View.GONE);
		}else if(zqAddressList!=null && zqAddressList.size() > 0){
		    noSelectAddressDescTv.setVisibility(View.GONE);
        	selectAddressListView.setVisibility(View.VISIBLE);
        	
            zqSelectAdapter = new AddressZqSelectAdapter(BonusPointExchangeOrderActivity.this, 
        			R.layout.address_zq_item, zqAddressList, selectAddressListView);
            selectAddressListView.setAdapter(zqSelectAdapter);
            zqSelectAdapter.setCallbackEvent(this);
		}
	}
	
	/**
	 * Reads the confirmed store from the field, which is what every caller passes.
	 */
	public void updateZqAddressUI(ZqAddress zqAddress){
		if(selectZqAddress!=null){
			orderExpressZqShop.setText(selectZqAddress.getName());
		}else{
			orderExpressZqShop.setText("未选择");
		}
		
	}
	
	public void initSelectZqAddressEvent(){
        selectAddressConfirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only confirm turns the pending tap into the real choice. If the user deselected
                // every row, the store becomes null and shows 未选择. The pending choice stays, as
                // the marked row does, for the next opening.
                selectZqAddress = cacheSelectZqAddress;
                updateZqAddressUI(selectZqAddress);
                selectZqAddressDialog.dismiss();
                //重新获取库存
                getStockAmountByProductId(bonusPointExchangeProduct.getProductId());
            }
        });
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK both branches expect data to be non-null. Each branch redraws the address
        // block, which also reloads stores for a non-null address, and then restyles the delivery
        // options.
        switch (requestCode) {
        case ADD_ADDRESS:
            if(resultCode == Activity.RESULT_OK){
                // The new address becomes current and is appended, so the next no-address tap sees
                // a non-empty list and opens the select screen.
                defaultAddress = data.getParcelableExtra("addAddress");
                addressList.add(defaultAddress);
                updateAddressUIData(defaultAddress);
                setSelectExpressModelUi();
            }
            break;
        case SELECT_ADDRESS:
            if(resultCode == Activity.RESULT_OK){
                boolean isDeleteAddress = data.getBooleanExtra("isDeleteAddress", false);
                // A deleted address leaves no current address. When isEmptyList is 0, which is
                // also its value when the extra is absent, the local list is cleared, so the next
                // no-address tap opens the add screen instead of the select screen.
                if(isDeleteAddress){
                    defaultAddress = null;
                    updateAddressUIData(defaultAddress);
                    setSelectExpressModelUi();
                    int isEmptyList = data.getIntExtra("isEmptyList", 0);
                    if(isEmptyList == 0){
                        addressList.clear();
                    }
                }else{
                    defaultAddress = data.getParcelableExtra("selectAddress");
                    updateAddressUIData(defaultAddress);
                    setSelectExpressModelUi();
                    
                }                  
            }
            break;
        default:
            break;
        }
    }
	
	/**
	 * Clears every row's mark, so that at most one store is marked after the next selection.
	 */
	public void resetZqAddressList(){
		for (int i = 0; i < zqAddressList.size(); i++) {
			zqAddressList.get(i).setSelect(false);
		}		
	}

    @Override
    public void onClick(View v) {
        // Store rows carry their list index as the tag. A tag that is not an Integer is ignored.
        Object obj = v.getTag();
        switch (v.getId()) {
        case R.id.select_zq_address_icon:
        case R.id.select_zq_address_info:
            if(obj!=null && obj instanceof Integer){
                int index = (Integer)obj;
                // Tapping the marked row unmarks it and clears the pending store. Tapping another
                // row moves the mark. For example, with row 1 marked, tapping row 2 leaves only
                // row 2 marked and makes it the pending store, which becomes the confirmed store
                // only through the dialog's confirm button.
                if(zqAddressList.get(index).isSelect()){
                    zqAddressList.get(index).setSelect(false);
                    cacheSelectZqAddress = null;
                }else{
                    resetZqAddressList();
                    zqAddressList.get(index).setSelect(true);
                    cacheSelectZqAddress = zqAddressList.get(index);
                }
                zqSelectAdapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
        
    }
    
    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity.
     * Messages posted from the callbacks therefore run UI updates on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_DEFAULT_ADDRESS:
                updateAddressUIData(defaultAddress);
                setSelectExpressModelUi();
                closeLoading();
                break;
            case COMMIT_ORDER:
                // Money still owed leads to the payment screen, which also receives the point
                // cost. A points-only order goes straight to the result screen. Both finish this
                // screen, so going back does not return to a submitted order.
                if (totalMoney > 0) {
                    //提交订单成功去支付
                    Intent intent = new Intent(BonusPointExchangeOrderActivity.this, OrderPayActivity.class);
                    intent.putExtra("orderId", commitSuccessOrder.getOrderId());
                    intent.putExtra("from", "exchangeProduct");
                    intent.putExtra("needBonusPoint", needBonusPoint);
                    startActivity(intent);    
                    finish();
                } else {
                    //提交订单成功去兑换结果页面
                    Intent intent = new Intent(BonusPointExchangeOrderActivity.this, BonusPointExchangeResultActivity.class);
                    intent.putExtra("orderId", commitSuccessOrder.getOrderId());
                    intent.putExtra("from", "exchangeProduct");
                    startActivity(intent);
                    finish();
                }
                break;
            case GET_PRODUCT_STOCK:
                // Only the product card is redrawn. The delivery option styling still follows the
                // warehouse stock from the intent.
                setProductInfoUi();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    public void openLoading(){
        // Replaces the field each time it opens, so closeLoading dismisses the dialog from the
        // most recent opening.
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.setMessage("loading...");
        loadingDialog.setSpinnerType(2);
        loadingDialog.show();
    }
    
    /**
     * This assumes openLoading ran first. It is only reached through GET_DEFAULT_ADDRESS or the
     * address request's onFail, which both follow openLoading.
     */
    public void closeLoading(){
        loadingDialog.dismiss();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics SDK is initialised on every resume. onDestroy flushes its queued events
        // when the screen goes away.
        ZhugeSDK.getInstance().init(getApplicationContext());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZhugeSDK.getInstance().flush(getApplicationContext());
    }

}
