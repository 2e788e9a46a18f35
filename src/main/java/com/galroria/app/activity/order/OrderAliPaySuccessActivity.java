/*
 * Shows a payment success screen for one order, reading the order id and the paid amount from the
 * launching intent. It then asks the server, through RemoteService's checkPay call, whether the
 * order is really paid. onCreate sets up the data, views, listeners and text before sending that
 * check, so the success view is already on screen while the answer is pending. If the parsed
 * answer says unpaid, the callback opens the failure activity and finishes this one; otherwise the
 * screen stays. Its buttons lead to the order detail or the main activity, and each finishes this
 * screen.
 */
package com.galroria.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.AppActivity;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAliPaySuccessActivity extends BaseActivity{

	private ImageView backBtn;
	
	private TextView paySuccessPromptTv;
	private TextView orderTotalMoneyTv;
	private Button checkOrderDetailBtn;
	private Button goBuyBtn;
	
	private String orderId;
	private double totalMoney;
	
	private int payModel;
	
	private RequestCallback requestCallback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.order_ali_pay_success);
		
		initData();
		
		initView();
		
		initEvent();
		
		setUiData();
		
		checkAliPay();
		
	}

	
	public void initData() {
		orderId = getIntent().getStringExtra("orderId");
		// A missing extra gives 0.0, which setUiData then shows as the paid amount; a missing
		// orderId stays null.
		totalMoney = getIntent().getDoubleExtra("totalMoney", 0.0);
		ZhugeSDK.getInstance().track(getApplicationContext(), "支付成功--支付宝");
	}

	public void initView() {
		
		backBtn = (ImageView) findViewById(R.id.order_pay_success_back_btn);
		
		//支付金额成功提示语
		paySuccessPromptTv = (TextView) findViewById(R.id.pay_ali_success_prompt);
		
		//支付金额
		orderTotalMoneyTv = (TextView) findViewById(R.id.order_money);
		
		//查看订单详情
		checkOrderDetailBtn = (Button) findViewById(R.id.check_order_detail);
		
		goBuyBtn = (Button) findViewById(R.id.go_buy);
	}

	
	public void setUiData() {
		
		paySuccessPromptTv.setText("您的订单，支付成功!");
		
		// The double is joined as Java's default text, so 100 shows as "100.0" and 99.5 as "99.5";
		// Html.fromHtml turns the font tag into a colored span.
		String orderMoneyStr = "支付金额，<font color='#ff3c5c'>" + totalMoney + "</font>元";
		
		orderTotalMoneyTv.setText(Html.fromHtml(orderMoneyStr));
	}

	
	public void initEvent() {
		//查看详情
		checkOrderDetailBtn.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// The detail button and the back arrow both open the order detail for the same
				// orderId and finish this screen, so it does not stay on the back stack.
				Intent checkDetailIntent = new Intent(OrderAliPaySuccessActivity.this, OrderDetailActivity.class);
				
				checkDetailIntent.putExtra("orderId", orderId);
				
				startActivity(checkDetailIntent);
				
				finish();
			}
		});
		
		//继续购物
		goBuyBtn.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Continue shopping opens the main activity and finishes this screen.
				Intent goBuyIntent = new Intent(OrderAliPaySuccessActivity.this, AppActivity.class);
						
				startActivity(goBuyIntent);
						
				finish();
			}
		});
		
		//返回按钮
		backBtn.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent checkDetailIntent = new Intent(OrderAliPaySuccessActivity.this, OrderDetailActivity.class);
				
				checkDetailIntent.putExtra("orderId", orderId);
				
				startActivity(checkDetailIntent);
				
				finish();
			}
		});
	}
	
	
	//支付宝Check请求
			private void checkAliPay()
			{
				// A check that answers the order unpaid opens the failure screen instead; a check
				// that cannot be sent is only logged.
				requestCallback = new RequestCallback() {
					
					@Override
					public void onSuccess(String content) {
						final boolean paid = parseCheckJsonResponse(content);
							
						// Starting the failure screen and finishing are posted with runOnUiThread,
						// which keeps them on the UI thread whichever thread delivers the
						// callback.
						runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								if (!paid) {
									Intent failureIntent = new Intent(OrderAliPaySuccessActivity.this, OrderAliPayFailureActivity.class);
									failureIntent.putExtra("orderId", orderId);
									// The failure screen receives payModel 1 along with the order
									// id.
									failureIntent.putExtra("payModel", 1);
									startActivity(failureIntent);
									finish();
								}
							}
						});
					}
					
					@Override
					public void onFail(String errorMessage) {
						LogUtils.v("fail", "checkPay fail...");
					}
				};
				
				// The request body is the order id plus PaymentType 2, serialized to a string and
				// sent as the single "checkJson" parameter of checkPay.
				JSONObject checkJson = new JSONObject();
				try {
					checkJson.put("OrderId", orderId);
					checkJson.put("PaymentType", 2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				List<RequestParameter> parameters = new ArrayList<RequestParameter>();
				
				RequestParameter rq = new RequestParameter("checkJson", checkJson.toString());
		        parameters.add(rq);
		        
		        RemoteService.getInstance().invoke(this, "checkPay", parameters, true, requestCallback);
			}
			
			private boolean parseCheckJsonResponse(String response)
			{
				// True means paid. A null or empty response gives false, {"status":0} gives true
				// and {"status":3} gives false. A body that is not JSON or has no status key
				// throws JSONException, which is printed and leaves the default true.
				boolean result = true;

				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject responseJson = new JSONObject(response);
						int status = responseJson.getInt("status");

						if (status != 0) {
							result = false;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					result = false;
				}

				return result;
			}
			
			@Override
			protected void onResume() {
				super.onResume();
				// Analytics are initialized on every resume and flushed when the screen is
				// destroyed.
				ZhugeSDK.getInstance().init(getApplicationContext());
			}
			
			@Override
			protected void onDestroy() {
				super.onDestroy();
				ZhugeSDK.getInstance().flush(getApplicationContext());
				
			}

}
