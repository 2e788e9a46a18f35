/*
 * Confirmation screen shown after a bonus-point exchange. The "from" extra decides whether the
 * coupon or the logistics button appears, and a non-zero paymentType extra sends one checkPay
 * request for the order. The back button only closes this screen; the other buttons each open
 * another screen and then close this one.
 */
package com.galroria.app.activity.bonuspoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.AppActivity;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.activity.mycenter.CouponActivity;
import com.galroria.app.activity.order.OrderDetailActivity;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusPointExchangeResultActivity extends BaseActivity {
	
	private ImageView backBtn;
	private ImageButton goHomeBtn;
	private ImageButton goLogisticsBtn;
	private ImageButton goCouponBtn;
	
	private String orderId = null;
	private String from = null;
	/**
	 * Read with a default of 0, and checkOrderPay treats 0 as having no payment to check.
	 */
	private int paymentType;

	private RequestCallback requestCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bonus_point_exchange_result);
		
		initView();
		initData();
		// Runs after initData because it reads from. initEvent then wires every button, whatever
		// from holds.
		setConsumerDetailUi();
		initEvent();
		checkOrderPay();
	}
	
	public void initView() {
		backBtn = (ImageView)findViewById(R.id.exchange_result_back_btn);
		goHomeBtn =(ImageButton)findViewById(R.id.go_home);
		goLogisticsBtn =(ImageButton)findViewById(R.id.go_logistics);
		goCouponBtn =(ImageButton)findViewById(R.id.go_coupon);
	}
	
	public void initData() {
		from = getIntent().getStringExtra("from");
		orderId = getIntent().getStringExtra("orderId");
		paymentType = getIntent().getIntExtra("paymentType", 0);
	}
	
	public void setConsumerDetailUi() {
		// Any other value of from leaves both optional buttons as the layout declares them.
		if (from.equals("exchangeCoupon")) {		
			goCouponBtn.setVisibility(View.VISIBLE);
		}else if (from.equals("exchangeProduct")) {
			goLogisticsBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void checkOrderPay() {
		// checkPay is only sent when a payment type was passed in
		if (paymentType != 0) {
			requestCallback = new RequestCallback() {
				
				@Override
				public void onSuccess(String content) {
					// The success path posts an empty task to the UI thread, so a successful check
					// changes nothing on screen. A failure is only logged.
					runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							
						}
					});
				}
				
				@Override
				public void onFail(String errorMessage) {
					LogUtils.v("fail", "checkPay fail...");
				}
			};
			
			// The order id and payment type travel as one JSON object turned into a single
			// checkJson string, for example {"OrderId":"A1","PaymentType":2}. With org.json, a
			// null orderId makes put drop the key instead of adding it.
			JSONObject checkJson = new JSONObject();
			try {
				checkJson.put("OrderId", orderId);
				checkJson.put("PaymentType", paymentType);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			List<RequestParameter> parameters = new ArrayList<RequestParameter>();
			RequestParameter rq = new RequestParameter("checkJson", checkJson.toString());
			parameters.add(rq);
			RemoteService.getInstance().invoke(this, "checkPay", parameters, true, requestCallback);
		}
	}
	
		
	public void initEvent() {
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		goLogisticsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent logisticsIntent = new Intent(
						BonusPointExchangeResultActivity.this,
						OrderDetailActivity.class);
				// orderId comes straight from the intent, so it is null when none was passed.
				logisticsIntent.putExtra("orderId", orderId);
				startActivity(logisticsIntent);
				finish();
			}
		});
		
		goHomeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent appIntent = new Intent(
						BonusPointExchangeResultActivity.this,
						AppActivity.class);
				startActivity(appIntent);
				finish();
			}
		});
		
		goCouponBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent couponIntent = new Intent(
						BonusPointExchangeResultActivity.this,
						CouponActivity.class);
				startActivity(couponIntent);
				finish();
			}
		});
	}
}
