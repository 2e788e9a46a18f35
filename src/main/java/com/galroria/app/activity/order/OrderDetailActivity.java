/*
 * Shows one order's details. onResume reads the order id from the launching intent, opens a
 * loading dialog and requests the order from the remote service. The parsed order is stored in a
 * field, and a handler message then fills the status, address, price and product views on the main
 * thread. For orders that are neither unpaid nor cancelled, a second request loads tracking
 * entries, and the first entry is shown in the logistics row. Buttons let the user pay, cancel or
 * confirm receipt through confirmation dialogs, open the logistics screen or a customer-service
 * chat, and tap a product to open its detail screen; every one of these handlers reads the order
 * field, which is set only after a detail response parses.
 */
package com.galroria.app.activity.order;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.adapter.OrderProductAdapter;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.custom.LoadingDialog;
import com.galroria.app.entity.LogisticInfo;
import com.galroria.app.entity.Order;
import com.galroria.app.entity.OrderProduct;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for product rows: the adapter receives this activity through
 * setCallbackEvent, and onClick expects the clicked view's tag to be an Integer row position.
 */
public class OrderDetailActivity extends BaseActivity implements OnClickListener{

	private LoadingDialog loadingDialog;
	private ListView orderProductListView;
	private ScrollView orderDetailScrollView;
	private ImageView backBtn;
	private RelativeLayout orderLogisticRl, afterSaleServiceRl,orderDetailBonusPointRl;
	private TextView orderDetailCancleOrderTv, orderDetailAfterSaleTv, orderDetailConfirmReceiveTv;
	private TextView orderStatusTv, orderReceiveNameTv, orderReceivePhoneTv, orderAddressTv, orderLogisticInfoTv, orderLogisticTimeTv;
	private TextView productNumTv, orderRemarkTv, orderDetailNoTv, orderTimeTv, orderDeliverModeTv, orderPayModeTv, totalMoneyTv, totalPriceTv, disCountMoneyTv, couponMoneyTv, expressMoneyTv;
	private TextView orderDetailTotalBonusPiontTv;
	private RelativeLayout orderPayRl;
	private TextView orderGoPayTv, orderPayMoneyTv;
	
	
	private List<OrderProduct> orderProductList = new ArrayList<OrderProduct>();
	private List<Order> orderList = new ArrayList<Order>();
	/**
	 * Refilled by parseLogisticInfoListRespone and handed whole to the logistics screen; it must
	 * stay an ArrayList for the cast in the logistics row's click handler to hold.
	 */
	private List<LogisticInfo> logisticList = new ArrayList<LogisticInfo>();
	private OrderProductAdapter orderAdapter;
	/**
	 * Shared by every request method and replaced on each call, so it holds only the callback of
	 * the latest request.
	 */
	private RequestCallback requestCallback;
	private String payStatus;
	
	/**
	 * Handler message codes: the first follows a successfully parsed order detail, the second
	 * follows the logistics request whether it succeeded or failed.
	 */
	private static final int LOAD_DETAIL_COMPLETE = 1;
	private static final int LOAD_LOGISTIC_COMPLETE = 2;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there even when they are
	 * sent from a network callback.
	 */
	private Handler  handler;
	private String orderId;
	/**
	 * The order being shown; null until the first successful detail parse, and kept across
	 * reloads.
	 */
	private Order order;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.order_detail);
		// initView must come first because initEvent attaches listeners to the views it finds; the
		// order itself is loaded later, in onResume.
		initView();
		initHandle();
		initData();
		initEvent();
	}
	/**
	 * Must run before any request is made, since every callback reports back through this handler.
	 */
	private void initHandle(){
		this.handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Fills the views from the freshly parsed order, then builds the product list.
					case LOAD_DETAIL_COMPLETE:
						initUiData();		
						setAdapter();
						// Unpaid (0) and cancelled (4) orders have no shipment, so tracking is
						// requested only for other statuses.
						if(order.getStatus() != 0 && order.getStatus() != 4){
							loadLogisticsInfoByOrder(order.getOrderId());
						}
						
						updateOrderPayUiByPayStatus(order.getStatus());		
						
						// Setting the list height changes the layout; posting the scroll queues it
						// behind that pending layout, so the page is scrolled to the top after the
						// resize.
						orderDetailScrollView.post(new Runnable() {
		                    public void run() {
		                    	orderDetailScrollView.scrollTo(0, 0);
		                    }
						});
						// Dismisses the dialog opened in onResume.
						closeLoading();
						break;
					case LOAD_LOGISTIC_COMPLETE:
						// Runs after both success and failure of the logistics request; after a
						// failure the list keeps whatever it held before.
						updateLogisticData();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
	}
	private void initView() {
		orderDetailScrollView = (ScrollView) findViewById(R.id.order_detail_scroll);
		backBtn = (ImageView) findViewById(R.id.order_detail_back_btn);
		orderProductListView = (ListView) findViewById(R.id.order_detail_product_list);
		afterSaleServiceRl = (RelativeLayout) findViewById(R.id.after_sale_service);
		orderDetailAfterSaleTv = (TextView) findViewById(R.id.order_detail_after_sale);
		orderDetailCancleOrderTv = (TextView) findViewById(R.id.order_detail_cancle_order);
		orderDetailConfirmReceiveTv = (TextView) findViewById(R.id.order_detail_confirm_receive);
		orderStatusTv = (TextView) findViewById(R.id.order_detail_status);
		orderReceiveNameTv = (TextView) findViewById(R.id.order_detail_address_name);
		orderReceivePhoneTv = (TextView) findViewById(R.id.order_detail_address_phone);
		orderAddressTv = (TextView) findViewById(R.id.order_detail_address);
		orderLogisticInfoTv = (TextView) findViewById(R.id.order_detail_logistic_info);
		orderLogisticTimeTv = (TextView) findViewById(R.id.order_detail_logistic_time);
		orderLogisticRl = (RelativeLayout) findViewById(R.id.logistic_info);
		productNumTv = (TextView) findViewById(R.id.order_detail_product_num);
		orderRemarkTv = (TextView) findViewById(R.id.order_detail_remark);
		orderDetailNoTv = (TextView) findViewById(R.id.order_detail_no);
		orderTimeTv = (TextView) findViewById(R.id.order_detail_time);
		orderDeliverModeTv = (TextView) findViewById(R.id.order_detail_deliver_mode);
		orderPayModeTv = (TextView) findViewById(R.id.order_detail_pay_moder);
		totalPriceTv = (TextView) findViewById(R.id.order_detail_total_money);
		disCountMoneyTv = (TextView) findViewById(R.id.order_detail_manjian_discount);
		couponMoneyTv = (TextView) findViewById(R.id.order_detail_coupon_discount);
		expressMoneyTv = (TextView) findViewById(R.id.order_detail_express_cost);
		totalMoneyTv = (TextView) findViewById(R.id.order_detail_pay_money);
		orderDetailBonusPointRl = (RelativeLayout) findViewById(R.id.order_detail_bonus_point);
		orderDetailTotalBonusPiontTv = (TextView) findViewById(R.id.order_detail_total_bonus_point);		
		orderPayRl = (RelativeLayout) findViewById(R.id.order_pay_rl);
		orderGoPayTv = (TextView) findViewById(R.id.order_go_pay);
		orderPayMoneyTv = (TextView) findViewById(R.id.order_pay_money);

	}
	
	private void setAdapter() {
		// A new adapter is built on every reload from the order's product list, so the rows follow
		// the latest response.
		orderAdapter = new OrderProductAdapter(this, R.layout.buy_order_product_item, order.getOrderDetailList(),orderProductListView);
		orderProductListView.setAdapter(orderAdapter);
		setListViewHeight(orderProductListView);
		orderAdapter.setCallbackEvent(this);
		
		// The row position indexes straight into the order's product list, the same list the
		// adapter was given.
		orderProductListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OrderDetailActivity.this,ProductDetailActivity.class);
				intent.putExtra("productId", order.getOrderDetailList().get(position).getProductId());
				startActivity(intent);
			}
			
		});
	}
	
	/**
	 * set ListView height to fit all of its items
	 */
	private void setListViewHeight(ListView productListView){
		// The cast assumes the adapter set in setAdapter; any other adapter type would throw
		// ClassCastException.
		OrderProductAdapter listAdapter = (OrderProductAdapter)productListView.getAdapter();
		if(listAdapter == null){
		    return;
		}
		
		int totalHeight = 0;
		// Each row is inflated and measured with unspecified size specs (0, 0), and the heights
		// are summed; for example, three rows of 120 px give 360 px. The ListView inside the
		// ScrollView then shows every row without scrolling itself.
		for (int i = 0; i < listAdapter.getCount(); i++) {
		    View listItem = listAdapter.getView(i, null, productListView);
		    listItem.measure(0, 0);
		    totalHeight += listItem.getMeasuredHeight();
		}
		 
		ViewGroup.LayoutParams params = productListView.getLayoutParams();
		params.height = totalHeight;
		productListView.setLayoutParams(params);
	}
	
	/**
	 * Called from the handler on the main thread once order is non-null; the three steps only
	 * write text and visibility.
	 */
	public void initUiData(){
		this.setOrderStatusUi();
		this.setOrderAddressUi();
		this.setOrderInfoUi();
	
	}
	/**
	 * Status codes: 0 unpaid, 1 or 7 paid but not shipped, 2, 6 or 8 shipped, 3 signed for, 4
	 * cancelled. The three action buttons are hidden first, since a reload may find a new status;
	 * any other value leaves the label empty and them hidden.
	 */
	public void setOrderStatusUi(){
		int status = order.getStatus();
		String orderStatusDesc = "";
		orderDetailCancleOrderTv.setVisibility(View.GONE);
		orderDetailAfterSaleTv.setVisibility(View.GONE);
		orderDetailConfirmReceiveTv.setVisibility(View.GONE);
		if(status == 0){
			orderStatusDesc = "未付款";
			// Unpaid orders have no shipment, so the logistics row is hidden.
			orderLogisticRl.setVisibility(View.GONE);
			orderDetailCancleOrderTv.setVisibility(View.VISIBLE);
		}else if(status == 1 || status == 7){
			orderStatusDesc = "已支付，未发货";
			orderLogisticRl.setVisibility(View.VISIBLE);
			orderDetailAfterSaleTv.setVisibility(View.VISIBLE);
		}else if(status == 2 || status == 6 || status == 8){
			orderStatusDesc = "已发货";
			orderLogisticRl.setVisibility(View.VISIBLE);
			orderDetailConfirmReceiveTv.setVisibility(View.VISIBLE);
		}else if(status == 3){
			orderStatusDesc = "已签收";
			orderLogisticRl.setVisibility(View.VISIBLE);
			orderDetailAfterSaleTv.setVisibility(View.VISIBLE);
		}else if(status == 4){
			orderStatusDesc = "已取消";
			// Cancelled orders hide the whole after-sale area; the logistics row keeps the
			// visibility it had before.
			afterSaleServiceRl.setVisibility(View.GONE);
		}
		orderStatusTv.setText(orderStatusDesc);
	}
	public void setOrderAddressUi(){
		orderReceiveNameTv.setText(order.getReceiptUserName());
		orderReceivePhoneTv.setText(order.getReceiptPhone());
		orderAddressTv.setText(order.getReceiptFullAddress());
	}
	public void setOrderInfoUi(){
		// Always true when reached from the handler, because the detail parse reports success only
		// while an order is held.
		if(order != null ){	
			productNumTv.setText("共" + order.getAmount() + "件商品");
			orderRemarkTv.setText(order.getRemark());
			orderDetailNoTv.setText(order.getOrderNo());	
			orderTimeTv.setText(order.getOrderTime());	
			int expressType = order.getExpressType();
			String expressDesc = "";
			// Delivery codes 0, 1 and 2 map to courier, store pickup and store delivery; any other
			// value leaves the text empty.
			if(expressType == 0){
				expressDesc = "快递发货";
			}else if(expressType == 1){
				expressDesc = "门店自取";
			}else if(expressType == 2){
				expressDesc = "门店送货";
			}
			int payMode = order.getPayMode();
			String payModeDesc = "";
			// Pay modes 1 and 2 get their own labels; any other value leaves the text empty.
			if(payMode == 2 ){
				payModeDesc = "支付宝支付";
			}else if(payMode == 1){
				payModeDesc = "微信支付";
			}
			orderPayModeTv.setText(payModeDesc);
			orderDeliverModeTv.setText(expressDesc);	
			totalPriceTv.setText(String.valueOf(order.getOrderTotalPrice()));	
			
			// The reduced amount is the list total minus the amount paid minus the coupon; for
			// example, 100 − 80 − 5 = 15. A negative result shows 0.0; otherwise the value is
			// rounded to two decimals, so 12.346 becomes Math.round(1234.6)/100.0 = 12.35.
			double discouponMoney = order.getOrderTotalPrice() - order.getTotalMoney() - order.getUseTicket();
			if(discouponMoney < 0){
				disCountMoneyTv.setText(String.valueOf(0.0));	
			}else{
				disCountMoneyTv.setText(String.valueOf(Math.round(discouponMoney*100)/100.0));	
			}	
			
			couponMoneyTv.setText(String.valueOf(order.getUseTicket()));	
			expressMoneyTv.setText(String.valueOf(order.getOrderEmsPrice()));
			totalMoneyTv.setText(String.valueOf(order.getTotalMoney()));	
			// The points row is made visible only for a positive point count and is never hidden
			// here, so a reload leaves it as the layout or an earlier pass set it.
			if( order.getUseScore()>0){
				orderDetailBonusPointRl.setVisibility(View.VISIBLE);
				orderDetailTotalBonusPiontTv.setText(new StringBuilder(String.valueOf(order.getUseScore())).append("积分").toString());
			}
		}

	}
	public void updateLogisticData(){
		// Only the first tracking entry is shown; an empty list leaves the earlier text in place.
		if(logisticList != null && logisticList.size() > 0){
			orderLogisticInfoTv.setText(logisticList.get(0).getStatus());
			orderLogisticTimeTv.setText(logisticList.get(0).getTime());
		}
	}
	private void initData() {
		Intent intent = getIntent();
		// A missing extra leaves orderId null, and onResume then skips loading entirely.
		orderId = intent.getStringExtra("orderId");
	}
	/**
	 * update order pay view by pay status.
	 */
	public void updateOrderPayUiByPayStatus(int payStatus){
	
		// Status 0 (unpaid) shows the pay bar with the amount due.
		if(payStatus == 0){
			orderPayRl.setVisibility(View.VISIBLE);		
			orderPayMoneyTv.setText("实付：￥" + order.getTotalMoney());
		}else{
			orderPayRl.setVisibility(View.GONE);	
			// Without the pay bar, the scroll view gets fresh wrap-content layout params with a 45
			// dp top margin converted to pixels (density 3.0 gives 135 px); these new params carry
			// no RelativeLayout rules.
			float density = getMetricsDensity();
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParam.setMargins(0,
				(int) (45 * density), 0, 0);
			orderDetailScrollView.setLayoutParams(layoutParam);
		}
	}
	
	/**
	 * load order detail data by orderId.
	 */
	public void loadOrderDetailDataById(String orderId){
		// Parsing runs inside the callback; the UI message is then sent through runOnUiThread to
		// the handler.
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				boolean result = parseGetOrderDetailRespone(content);
				// The UI is updated only when parsing reports success. On failure the loading
				// dialog is closed and a log line is written.
				if (result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = LOAD_DETAIL_COMPLETE;
							handler.sendMessage(msg);
							// Records an analytics event each time a detail load succeeds, which
							// means once per resume.
							ZhugeSDK.getInstance().track(getApplicationContext(), "查看订单详情");
						}
					});
				} else {
					closeLoading();
				}
			}
			@Override
			public void onFail(String errorMessage) {
				closeLoading();
				LogUtils.v("fail", "getOrderDetail....");
			}
		};
		List<RequestParameter> parameters = new ArrayList<RequestParameter> ();
		
		RequestParameter rq = new RequestParameter("orderId", orderId);
		parameters.add(rq);
		RemoteService.getInstance().invoke(this, "getOrderDetail", parameters, true,
				requestCallback);
	}

	/**
	 * parse order data. Returns true only when an order is held, so the handler never reads a
	 * null order.
	 */
	public boolean parseGetOrderDetailRespone(String response) {
		boolean result = false;
		// An empty or null response returns false without touching order.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int responseStatus = jsonObject.getInt("status");
				if(responseStatus == 0){
					// getString throws JSONException when the key is missing, which lands in the
					// catch; an empty data string keeps the previous order.
					if(jsonObject.getString("data")!=null && !jsonObject.getString("data").equals("")){
						JSONArray orderJsonArray = jsonObject.getJSONArray("data");
						if(orderJsonArray.length() > 0){
							// Only the first element of the array is used, converted by fastjson
							// into an Order.
							order = JSON.parseObject(orderJsonArray.getJSONObject(0).toString(),Order.class);
						}	
					}
					// Because order is a field, a reload whose data is empty still returns true,
					// using the order from an earlier load.
					result = order != null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// After a parse error, the result still reflects whether an earlier order is held.
				result = order != null;
			}
		}
		return result;
	}

	private void loadLogisticsInfoByOrder(String orderId){
		// Replaces the shared callback field; the detail callback has already finished, since this
		// method is called from its handler message.
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				// The parse result is ignored, and the handler is told to refresh in every case.
				parseLogisticInfoListRespone(content);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = LOAD_LOGISTIC_COMPLETE;
						handler.sendMessage(msg);
					}
				});
			}
			@Override
			public void onFail(String errorMessage) {
				// On failure the message is sent directly; the handler still runs it on the main
				// thread because it was created there.
				Message msg = new Message();
				msg.what = LOAD_LOGISTIC_COMPLETE;
				handler.sendMessage(msg);
			}
		};
		List<RequestParameter> parameters = new ArrayList<RequestParameter> ();
		
		RequestParameter rq = new RequestParameter("orderId", orderId);
		parameters.add(rq);
		RemoteService.getInstance().invoke(this, "getOrderLogistic", parameters, true,
				requestCallback);
	}

	/**
	 * logisticList is refilled with the elements of "data", each converted to a LogisticInfo.
	 * Returns true only for status 0.
	 */
	public boolean parseLogisticInfoListRespone(String response) {
		boolean result = false;
		try {
			// A status other than 0, an empty response or malformed JSON returns false and leaves
			// logisticList unchanged.
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = new JSONObject(response);
				int responseStatus = jsonObject.getInt("status");
				if(responseStatus == 0){
					if(jsonObject.getString("data")!=null && !jsonObject.getString("data").equals("")){
						JSONArray logisticJsonArray = jsonObject.getJSONArray("data");
						// The list is cleared only after data is known to be a non-empty string,
						// so a response without entries keeps the earlier list. A JSONException
						// partway through the loop leaves the list partly refilled.
						logisticList.clear();
						for(int i = 0; i< logisticJsonArray.length(); i++){
							JSONObject logisticsJsonObject = logisticJsonArray.getJSONObject(i);
							logisticList.add(JSON.parseObject(logisticsJsonObject.toString(),LogisticInfo.class));
						}	
					}
					result = true;
				}
			}
		
		} catch (JSONException e) {
			e.printStackTrace();		
		}
		return result;	
	}

	private void initEvent() {
		// The value of the from extra depends on whether the order used points: a positive
		// useScore sends "exchangeProduct", anything else sends "orderDetail".
		orderGoPayTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,OrderPayActivity.class);
				intent.putExtra("orderId", order.getOrderId());
				if (order.getUseScore() > 0) {
					intent.putExtra("from", "exchangeProduct");
				} else {
					intent.putExtra("from", "orderDetail");
				}
				
				startActivity(intent);
			}
		});
		
		
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Passes the order's status, id, carrier and tracking number along with the entries
		// already loaded. The cast holds because logisticList is always the ArrayList created at
		// the field, and putParcelableArrayListExtra requires LogisticInfo to be Parcelable.
		orderLogisticRl.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent goLogisticIntent = new Intent(OrderDetailActivity.this, LogisticInfoActivity.class);
				goLogisticIntent.putExtra("status", order.getStatus());
				goLogisticIntent.putExtra("orderId", orderId);
				goLogisticIntent.putExtra("expressLogistics", order.getExpressLogistics());
				goLogisticIntent.putExtra("expressNumber", order.getExpressNumber());
				
				goLogisticIntent.putParcelableArrayListExtra("logisticInfo", (ArrayList<LogisticInfo>)logisticList);
				
				startActivity(goLogisticIntent);
			}		
		});
		
		orderDetailConfirmReceiveTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog body is a centred TextView 70 dp tall inside a LinearLayout; the
				// negative button only dismisses the dialog.
				AlertDialog.Builder builder= new Builder(OrderDetailActivity.this);
				
				LinearLayout layout = new LinearLayout(OrderDetailActivity.this);
				TextView messageTv = new TextView(OrderDetailActivity.this);
				messageTv.setHeight((int) (70 * getMetricsDensity()));
				messageTv.setText("确定收货");
				ColorStateList color = getResources().getColorStateList(R.color.darkGolden);
				if(color != null){
					messageTv.setTextColor(color);
				}
				messageTv.setGravity(Gravity.CENTER);
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.addView(messageTv,layoutParams);
				builder.setView(layout);
			
				layout.setGravity(Gravity.CENTER);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming sends the receipt request; the views change only if the
						// response reports status 0.
						orderReceiveById(order.getOrderId());
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				builder.create().show();
			}
		});
		
		orderDetailCancleOrderTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder= new Builder(OrderDetailActivity.this);
				
				LinearLayout layout = new LinearLayout(OrderDetailActivity.this);
				TextView messageTv = new TextView(OrderDetailActivity.this);
				messageTv.setHeight((int) (70 * getMetricsDensity()));
				messageTv.setText("你确定取消此订单吗");
				messageTv.setTextSize(18);
				ColorStateList color = getResources().getColorStateList(R.color.red);
				if(color != null){
					messageTv.setTextColor(color);
				}
				messageTv.setGravity(Gravity.CENTER);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.addView(messageTv,layoutParams);
				builder.setView(layout);
			
				layout.setGravity(Gravity.CENTER);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming sends the cancel request; on success this screen is replaced
						// by the order list.
						cancleOrderById(order.getOrderId());
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {		
					}
				});
				
				builder.create().show();
			}
		});
		
		orderDetailAfterSaleTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a consult source whose product card summarises the order's item count,
				// paid amount and a link carrying its id, then opens the service chat.
				String title = "优选商城--客服";
				String sourceUrl = "com.galroria.app.order.OrderDetailAvtivity.java";
				String sourceTitle = "订单咨询";
				ConsultSource source = new ConsultSource(sourceUrl,sourceTitle,"custom information string");
				ProductDetail qiyuProductDetail = new ProductDetail.Builder()
				.setTitle("订单咨询")
				.setDesc("商品数量：" + order.getAmount())
				.setNote("金额￥" + order.getTotalMoney())
				.setUrl("http://www.shop.example:8888/kf/order?orderId=" + order.getOrderId())
				.setShow(1)
				.create();
				source.productDetail = qiyuProductDetail;
				Unicorn.openServiceActivity(TalvalioApplication.getContext(),title, source);
				
				// When the launching intent carries the service notification extra, the chat is
				// also opened with this activity as context. The intent is then replaced with an
				// empty one, so the extra is acted on only once.
				if(getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")){
					Unicorn.openServiceActivity(OrderDetailActivity.this, title, source);
					setIntent(new Intent());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The tag holds the row position; a null or non-Integer tag is ignored.
		Object obj = v.getTag();
		switch (v.getId()) {
		// Only the product row id is handled; other clicks routed here do nothing.
		case R.id.product_rl:
			if(obj != null && obj instanceof Integer){
				int position = (Integer)obj;
				Intent intent = new Intent(OrderDetailActivity.this,ProductDetailActivity.class);
				intent.putExtra("productId", order.getOrderDetailList().get(position).getProductId());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	public void cancleOrderById(String orderId) {
		// Without a cached member id, no request is sent and nothing is shown.
		final String vipId = VipInfoCache.getVipId();
		if (vipId == null || "".equals(vipId)) {
		} else {
			JSONObject cancleOrderJson = new JSONObject();
			
			try {
				// The id is wrapped as an OrderId field in a JSON object, which is sent as a
				// single string parameter.
				cancleOrderJson.put("OrderId", orderId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			requestCallback = new RequestCallback() {
				@Override
				public void onSuccess(String content) {
					boolean result = parseCancleOrderResponse(content);
					if (result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On success the order list screen is started and this one is
								// finished, so pressing back does not return to the cancelled
								// order.
								Intent orderListIntent = new Intent(OrderDetailActivity.this, OrderListActivity.class);
								startActivity(orderListIntent);
								finish();
							}
						});
					}
				}
				@Override
				public void onFail(String errorMessage) {
					LogUtils.v("fail", "cancle Order fail.....");
				}
			};
			
			List<RequestParameter> parameters = new ArrayList<RequestParameter>();
	
			RequestParameter rp = new RequestParameter("cancleOrderJson",
					cancleOrderJson.toString());
			parameters.add(rp);
			RemoteService.getInstance().invoke(this, "cancleOrder", parameters,
					true, requestCallback);
		}
	}
	
	/**
	 * parse cancel order response result
	 */
	public boolean parseCancleOrderResponse(String response) {
		boolean result = false;
		// Status 0 gives true; an empty response gives false.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("status");
				if(status == 0){
					result = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = true;
			}
		}
		return result;
	}
	
	public void orderReceiveById(String orderId) {
		// Uses the same guard and request shape as cancleOrderById, but calls checkinOrder with
		// the receiveOrderJson parameter.
		final String vipId = VipInfoCache.getVipId();
		if (vipId == null || "".equals(vipId)) {
		} else {
			JSONObject receiveOrderJson = new JSONObject();
	
			try {
				receiveOrderJson.put("OrderId", orderId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			requestCallback = new RequestCallback() {
				@Override
				public void onSuccess(String content) {
					boolean result = parseReceiveOrderResponse(content);
					if (result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The views are switched to the signed-for state directly, without
								// a reload; order.getStatus() keeps the old value until the next
								// resume reloads the order.
								orderDetailAfterSaleTv.setVisibility(View.VISIBLE);
								orderDetailConfirmReceiveTv.setVisibility(View.GONE);
								orderStatusTv.setText("已签收");
							}
						});
					}
				}
				@Override
				public void onFail(String errorMessage) {
					LogUtils.v("confirmReceive", "confirm receive fail....");
				}
			};
			
			List<RequestParameter> parameters = new ArrayList<RequestParameter>();
	
			RequestParameter rp = new RequestParameter("receiveOrderJson",
					receiveOrderJson.toString());
			parameters.add(rp);
			RemoteService.getInstance().invoke(this, "checkinOrder", parameters,
					true, requestCallback);
		}
	}

	/**
	 * parse receive order response result
	 */
	public boolean parseReceiveOrderResponse(String response) {
		boolean result = false;
		// Status 0 gives true; an empty response gives false.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("status");
				if(status == 0){
					result = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = true;
			}
		}
		return result;
	}
	/**
	 * get the screen density ratio.
	 */
	public float getMetricsDensity(){

		// density is the dp-to-pixel factor; for example, 2.0 turns 70 dp into 140 px.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);// 获取窗口管理器
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.density;
	}
	
	public void openLoading() {
		// The dialog from LoadingDialog.getInstance is stored in the field so that closeLoading
		// can dismiss it.
		loadingDialog = LoadingDialog.getInstance(this);
		loadingDialog.setMessage("loading...");
		loadingDialog.setSpinnerType(2);
		loadingDialog.show();
	}
	public void closeLoading() {
		// Requires openLoading to have run first, because loadingDialog is null until then.
		loadingDialog.dismiss();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics is initialised on every resume, before the detail load records its event.
		ZhugeSDK.getInstance().init(getApplicationContext());
		// The order is reloaded on each resume, so returning from payment, logistics or chat shows
		// the current status.
		if (orderId != null) {
			openLoading();
			loadOrderDetailDataById(orderId);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flushes queued analytics events when the screen is destroyed.
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}
}
