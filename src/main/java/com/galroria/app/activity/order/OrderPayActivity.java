/*
 * Lets the user pay an existing order by choosing one of two payment methods and confirming. On
 * creation it reads the order id from the intent, stores it in default preferences, and requests
 * the order detail from RemoteService; when points are needed it also requests the member's point
 * balance. Request replies are turned into Handler messages so UI work runs on the main thread.
 * Confirming asks the server for a signed payment string for the chosen method, then hands it to
 * the Alipay PayTask on a worker thread or to the WeChat API. The Alipay result comes back through
 * the same Handler, which opens a success, exchange-result or failure screen and closes this one.
 */
package com.galroria.app.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.activity.bonuspoint.BonusPointExchangeResultActivity;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.custom.LoadingDialog;
import com.galroria.app.entity.BonusPointExchangeProduct;
import com.galroria.app.entity.Order;
import com.galroria.app.entity.VipBonusPoint;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.galroria.app.util.PayResult;
import com.galroria.app.util.ResourceUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity {

	private String orderId;
	/**
	 * Selected payment method: 0 means none chosen yet, 1 Alipay, 2 WeChat; set only by the two
	 * option click listeners, read when confirming and passed on to the failure screen.
	 */
	private int payModel = 0;
	
	/**
	 * Shared by every request; each load method replaces it just before invoking, so it holds only
	 * the most recent request's callback.
	 */
	private RequestCallback requestCallback;
	private TextView orderPayNotifyTv;
	private Button confirmPayBtn;
	private ImageView backBtn;
	private TextView paySignTv;
	private ImageView weChatPayIv,zhifubaoPayIv;
	private RelativeLayout weChatPayRl,zhifubaoPayRl;
	
	private Order order;
	
	private IWXAPI wxApi;
	
	/**
	 * Filled by parseOrderAliPaySign from the reply's payUrl field; stays null until a status-0
	 * reply arrives, and alipay() shows a toast instead of paying while it is null.
	 */
	private String orderAliPaySign;
	/**
	 * JSON text from the WeChat sign reply's data field, parsed later by wxPay() into a PayReq.
	 */
	private String orderWxPaySign;
	
	private VipBonusPoint vipBonusPoint;
	
	//积分兑换所需要的积分
	private int needBonusPoint;
	// 兑换的商品
	private BonusPointExchangeProduct bonusPointExchangeProduct;
	
	/**
	 * Caller tag from the intent: "exchangeProduct" turns on the points check and the
	 * exchange-result screen, and "orderDetail" makes the back button just finish.
	 */
	private String from;
	
	private LoadingDialog loadingDialog;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw string returned by PayTask.pay in alipay().
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// A points exchange goes to the exchange result screen with paymentType 2; any
					// other caller gets the regular success screen.
					if(from != null && from.equals("exchangeProduct")) {
						//来自兑换页面
						Intent intent = new Intent(OrderPayActivity.this, BonusPointExchangeResultActivity.class);
	            		intent.putExtra("orderId", orderId);
	            		intent.putExtra("from", "exchangeProduct");
	            		intent.putExtra("paymentType", 2);
	            		startActivity(intent);
	            		
	            		finish();
					}else{
						Intent orderPayIntent = new Intent(OrderPayActivity.this, OrderAliPaySuccessActivity.class);
						orderPayIntent.putExtra("orderId", orderId);
						// order is set by an earlier getOrderDetail reply; without it the total is left out.
						if (order != null) {
							orderPayIntent.putExtra("totalMoney", order.getTotalMoney());
						}
						startActivity(orderPayIntent);
					}
					
					finish();
				} else {
					//支付失败
					Intent orderPayIntent = new Intent(OrderPayActivity.this, OrderAliPayFailureActivity.class);
					// Any other status goes to the failure screen, carrying the order id and the
					// chosen payModel.
					orderPayIntent.putExtra("orderId", orderId);
					orderPayIntent.putExtra("payModel", payModel);
					startActivity(orderPayIntent);
					finish();
				}
				break;
			}
			case SDK_AUTH_FLAG: {

				break;
			}
			// Posted only after parseOrderDetail has stored a non-null order, so setPayNotifyUi
			// can read it.
			case GET_ORDER_DETAIL:{
				setPayNotifyUi();
				break;
			}
			// A sign reply has arrived: hide the dialog opened by the confirm button, then start
			// the payment.
			case GET_ALI_SIGN:{
				closeLoading();
				alipay();
				break;
			}
			case GET_WX_SIGN:
				closeLoading();
				wxPay();
				break;
			default:
				break;
			}
		};
	};
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	/**
	 * Codes are chained from SDK_AUTH_FLAG so they stay distinct: GET_PAY_SIGN is 3,
	 * GET_ORDER_DETAIL 4, GET_ALI_SIGN 5, GET_WX_SIGN 6.
	 */
	private static final int GET_PAY_SIGN = SDK_AUTH_FLAG + 1;
	private static final int GET_ORDER_DETAIL = GET_PAY_SIGN + 1;
	private static final int GET_ALI_SIGN = GET_ORDER_DETAIL + 1;
	private static final int GET_WX_SIGN = GET_ALI_SIGN + 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.order_pay);
		// initData starts the network requests before the views are looked up; the order reply
		// reaches the views only through a Handler message.
		initData();
		initView();
		initEvent();
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	}
	
	public void initView(){
		orderPayNotifyTv = (TextView) findViewById(R.id.order_pay_notify);
		weChatPayRl = (RelativeLayout) findViewById(R.id.order_pay_wechat);
		weChatPayIv = (ImageView) findViewById(R.id.buy_order_pay_wechart_icon);
		zhifubaoPayRl = (RelativeLayout) findViewById(R.id.order_pay_zhifubao);
		zhifubaoPayIv = (ImageView) findViewById(R.id.buy_order_pay_zhifubao_icon);
		confirmPayBtn = (Button) findViewById(R.id.confirm_pay);
		paySignTv = (TextView) findViewById(R.id.pay_sign);
		backBtn = (ImageView) findViewById(R.id.order_pay_back_btn);
	}
	public void initData(){
		orderId = getIntent().getStringExtra("orderId");
		from = getIntent().getStringExtra("from");
		
		// Defaults to 0 when the extra is absent; a positive cost loads the point balance used by
		// the confirm button's check.
		needBonusPoint = getIntent().getIntExtra("needBonusPoint", 0);
		if(needBonusPoint > 0){
			loadVipBonusPointFromServer();
		}
		
		if(orderId != null){
			// The order id is persisted so later screens, such as the WeChat failure screen, can
			// read it without an intent extra; commit writes synchronously.
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(TalvalioApplication.getContext()).edit();
			edit.putString("orderId", orderId);
	        edit.commit();
	        
	        ZhugeSDK.getInstance().track(getApplicationContext(), "支付页面");
	        
			getOrderDetailByOrderId(orderId);
		}
	}
	
	/**
	 * The reply lands in vipBonusPoint; on failure it stays null and the confirm button skips the
	 * points check.
	 */
	public void loadVipBonusPointFromServer(){
		requestCallback = new RequestCallback() {
			
			@Override
			public void onSuccess(String content) {
				parseVipBonusPointNumResponse(content);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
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
	 * Returns true only when status is 0 and data is present, and false for status 0 without data
	 * or for an empty response; any other status, or a JSON error, also returns true. Data is
	 * compared with the text "null" because getString renders a JSON null that way.
	 */
	public boolean parseVipBonusPointNumResponse(String response){
		boolean result = false;
		if(!TextUtils.isEmpty(response)){
			try {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("status");
				if(status == 0){
					if(jsonObject.getString("data") != null
							&& !jsonObject.getString("data").equals("null")){
						vipBonusPoint = JSON.parseObject(jsonObject.getString("data"), VipBonusPoint.class);
						result = true;
					}
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = true;
		}
		return result;
	}
	
	
	
	/*
	 * 监听事件
	 */
	public void initEvent(){
		// Each option sets payModel and redraws both options, so only the chosen one looks
		// selected.
		weChatPayRl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				payModel = 2;
				setSelectPayModelUi();
			}
			
		});
		zhifubaoPayRl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				payModel = 1;
				setSelectPayModelUi();
			}
			
		});
		confirmPayBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// 从积分商城过来
				if(from != null && from.equals("exchangeProduct")){
					//判断用户积分是否足够
					if(vipBonusPoint != null
							&& vipBonusPoint.getSurplusscore() < needBonusPoint){
						// Reached only when the balance has loaded: for example, a surplus of 80
						// against needBonusPoint 100 shows this toast and stops, while a null
						// balance skips the check.
						Toast.makeText(OrderPayActivity.this, "您的积分不足", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				// The loading dialog opened here is closed only by the Handler when a sign reply
				// arrives.
				if(payModel == 1) {
					openLoading();
					getOrderAliPaySign();
				}else if(payModel == 2){
					openLoading();
					getOrderWxPaySign();
				}else{
					Toast.makeText(OrderPayActivity.this, "请先选择【支付方式】", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// When the caller was the order detail screen, finishing returns to it; otherwise
				// a new detail screen is opened for this order.
				if(from != null && "orderDetail".equals(from)) {
					finish();
				} else {
					Intent goOrderDetailIntent = new Intent(OrderPayActivity.this, OrderDetailActivity.class);
					goOrderDetailIntent.putExtra("orderId", orderId);
					startActivity(goOrderDetailIntent);
					finish();
				}
			}
			
		});
	}
	
	public void setPayNotifyUi(){
		// Called only through GET_ORDER_DETAIL, which is sent only after order is set.
		double totalMoney = order.getTotalMoney();
		// The double is formatted by string concatenation, so 59.9 shows as "59.9" and 60 shows as
		// "60.0".
		orderPayNotifyTv.setText("请在30分钟内完成支付，金额"+totalMoney+"元！");
	}
	
	private void setSelectPayModelUi(){
		// Both options are first reset to the unselected look and then the chosen one is
		// highlighted; with payModel 0 neither is highlighted.
		weChatPayRl.setBackgroundResource(R.drawable.border_radius_gray);
		weChatPayIv.setImageResource(R.drawable.icon_pay_wechat_no_check);
		zhifubaoPayRl.setBackgroundResource(R.drawable.border_radius_gray);
		zhifubaoPayIv.setImageResource(R.drawable.icon_pay_zhifubao_no_check);
		if(payModel == 1){
			zhifubaoPayRl.setBackgroundResource(R.drawable.border_radius_black);
			zhifubaoPayIv.setImageResource(R.drawable.icon_pay_zhifubao_check);
		}else if(payModel == 2){
			weChatPayRl.setBackgroundResource(R.drawable.border_radius_black);
			weChatPayIv.setImageResource(R.drawable.icon_pay_wechat_check);
		}
	}
	
	public void getOrderDetailByOrderId(String orderId){
		
		requestCallback = new RequestCallback() {
			
			@Override
			public void onSuccess(String content) {
				boolean result = parseOrderDetail(content);
				
				if(result){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = GET_ORDER_DETAIL;
							mHandler.sendMessage(msg);
						}
					});
				}
			}
			
			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "getOrderDetail fail ....");
			}
		};

		// The order id is sent as the single orderId parameter.
		List<RequestParameter> paramters = new ArrayList<RequestParameter>();
		RequestParameter rq;
		rq = new RequestParameter("orderId", orderId);
		paramters.add(rq);
		
		RemoteService.getInstance().invoke(this, "getOrderDetail", paramters, true, requestCallback);
	}
	
	/**
	 * Only the first array element is used. Returns true for status 0, or a JSON error such as
	 * data not being an array, only when an order is held. Returns false for an empty response,
	 * a non-zero status, or no order.
	 */
	public boolean parseOrderDetail(String response){
		boolean result = false;
		if(!TextUtils.isEmpty(response)){
			try {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("status");
				if(status == 0){
					if(jsonObject.getString("data") != null
							&& !jsonObject.getString("data").equals("")){
						JSONArray orderJsonArray = jsonObject.getJSONArray("data");
						if(orderJsonArray.length() > 0){
							// If the array is empty, any order stored by an earlier reply is kept.
							order = JSON.parseObject(orderJsonArray.getJSONObject(0).toString(), Order.class);
						}
					}
					result = order != null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = order != null;
			}
		}
		return result;
	}
	
	/**
	 * Builds the Alipay sign request body; for example, order id "123" gives
	 * {"OrderId":"123","Platform":1}. A null orderId leaves out the OrderId key, because
	 * JSONObject.put with null removes the key.
	 */
	public String buildGetAlipaySignJson(){
		JSONObject orderJsonObject = new JSONObject();
		try {
			orderJsonObject.put("OrderId", orderId);
			orderJsonObject.put("Platform", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderJsonObject.toString();
	}
	
	
	public void getOrderAliPaySign(){
		
		// Without a cached vip id the method returns before any request is sent.
		String vipId = VipInfoCache.getVipId();
		if (vipId == null || "".equals(vipId)) {
			return;
		}
		requestCallback = new RequestCallback() {
					
					@Override
					public void onSuccess(String content) {
						boolean result = parseOrderAliPaySign(content);
						
						if(result){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Message msg = new Message();
									msg.what = GET_ALI_SIGN;
									mHandler.sendMessage(msg);
								}
							});
						}
					}
					
					@Override
					public void onFail(String errorMessage) {
						LogUtils.v("fail", "getShopcartList fail ....");
					}
				};
				
				String getSignJsonStr = buildGetAlipaySignJson();
				
				List<RequestParameter> paramters = new ArrayList<RequestParameter>();
				RequestParameter rq;
				rq = new RequestParameter("getSignJsonStr", getSignJsonStr);
				paramters.add(rq);
				
				RemoteService.getInstance().invoke(this, "getAlipaySign", paramters, true, requestCallback);
	}
	
	/**
	 * Any non-empty response returns true, even with a non-zero status or a JSON error;
	 * orderAliPaySign then keeps its previous value.
	 */
	public boolean parseOrderAliPaySign(String response){
		boolean result = false;
		if(!TextUtils.isEmpty(response)){
			try {
				JSONObject orderSignJsonObject = new JSONObject(response);
				int status = orderSignJsonObject.getInt("status");
				if(status == 0){
					orderAliPaySign = orderSignJsonObject.getString("payUrl");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = true;
		}
		return result;
	}
	
	public void getOrderWxPaySign(){
		String vipId = VipInfoCache.getVipId();
		if (vipId == null || "".equals(vipId)) {
			return;
		}
		requestCallback = new RequestCallback() {
					
					@Override
					public void onSuccess(String content) {
						boolean result = parseOrderWxPaySign(content);
						
						if(result){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Message msg = new Message();
									msg.what = GET_WX_SIGN;
									mHandler.sendMessage(msg);
								}
							});
						}
					}
					
					@Override
					public void onFail(String errorMessage) {
						LogUtils.v("fail", "getWxpaySign fail ....");
					}
				};
				
				// The WeChat sign body holds only OrderId; the Alipay body also sends Platform.
				JSONObject getWxpaySignJsonStr = new JSONObject();
				try {
					getWxpaySignJsonStr.put("OrderId", orderId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//接口一进来就解析json的
				List<RequestParameter> paramters = new ArrayList<RequestParameter>();
				RequestParameter rq;
				rq = new RequestParameter("getWxpaySignJsonStr", getWxpaySignJsonStr.toString());
				paramters.add(rq);
				
				RemoteService.getInstance().invoke(this, "getWxpaySign", paramters, true, requestCallback);
	}
	
	/**
	 * Follows the same return rules as parseOrderAliPaySign, but reads the sign from the data
	 * field as JSON text.
	 */
	public boolean parseOrderWxPaySign(String response){
		boolean result = false;
		if(!TextUtils.isEmpty(response)){
			try {
				JSONObject orderSignJsonObject = new JSONObject(response);
				int status = orderSignJsonObject.getInt("status");
				if(status == 0){
					orderWxPaySign = orderSignJsonObject.getString("data");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = true;
		}
		return result;
	}
	
	public void alipay(){
		if(orderAliPaySign != null){
			// PayTask.pay runs on a separate thread, and its result string is posted back to
			// mHandler as SDK_PAY_FLAG.
			Runnable payRunnable = new Runnable() {
				
				@Override
				public void run() {
					PayTask alipay = new PayTask(OrderPayActivity.this);
					String result = alipay.pay(orderAliPaySign, true);
					
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}else{
			Toast.makeText(this, "sign is empty", Toast.LENGTH_SHORT).show();
		}
		
	}

	public void wxPay() {
		if(orderWxPaySign != null){
			try {
				
				if(from != null && "exchangeProduct".equals(from)) {
					// Sets the shared static flag for exchange orders before the request leaves
					// this screen.
					ResourceUtils.fromExchangeOrder = true;
				}
				 
				// 解析签名数据
				JSONObject signJson = new JSONObject(orderWxPaySign);
				if(null != signJson){
					PayReq req = new PayReq();
					// Each field is read by its capitalised key. A missing key throws
					// JSONException, which is caught below, so no request is sent and the screen
					// stays open.
					req.appId = signJson.getString("AppId");
					req.partnerId = signJson.getString("PartnerId");
					req.prepayId = signJson.getString("PrepayId");
					req.nonceStr = signJson.getString("NonceStr");
					req.timeStamp = signJson.getString("TimeStamp");
					req.packageValue = signJson.getString("PackageValue");
					req.sign = signJson.getString("Sign");
					req.extData	= "app data"; // optional
					wxApi.sendReq(req);
					// The screen closes right after the request is sent; the WeChat result is not
					// handled here.
					finish();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void openLoading() {
		loadingDialog = LoadingDialog.getInstance(this);
		loadingDialog.setMessage("loading...");
		loadingDialog.setSpinnerType(2);
		loadingDialog.show();
	}
	
	
	public void closeLoading(){
		// Requires openLoading to have run first, because loadingDialog is null until then.
		loadingDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		/*
		 * zhugeIO
		 */
		ZhugeSDK.getInstance().init(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Flushes pending analytics events, such as the page event tracked in initData, when the
		// screen is destroyed.
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}
}
