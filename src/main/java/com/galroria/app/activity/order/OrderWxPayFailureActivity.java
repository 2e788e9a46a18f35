/*
 * Offers two buttons on a payment-failure screen, and both open the order detail screen for the
 * stored order id and close this one. onCreate loads data, looks up views, wires the listeners and
 * sets the prompt text, in that order, and the screen is tracked as an analytics event.
 */
package com.galroria.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.BaseActivity;
import com.galroria.app.application.TalvalioApplication;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * Shown after a non-success WeChat pay result. The order id is read from the default preferences
 * written by OrderPayActivity, not from the intent extra.
 */
public class OrderWxPayFailureActivity extends BaseActivity {

	private String orderId;
	private ImageView backBtn;
	private TextView payFailurePromptTv;
	private Button checkOrderDetailBtn;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_wx_pay_failure);
		initData();
		initView();
		initEvent();
		// setUiData must run after initView because it writes to the prompt view looked up there.
		setUiData();
		
	}

	public void initData() {
		// If no order id was ever stored, this is an empty string, and that is passed on as the
		// orderId extra.
		orderId = PreferenceManager.getDefaultSharedPreferences(TalvalioApplication.getContext()).getString("orderId", "");
		ZhugeSDK.getInstance().track(getApplicationContext(), "支付失败--微信");
	}

	public void initView() {
		backBtn = (ImageView) findViewById(R.id.order_pay_failure_back_btn);
		payFailurePromptTv = (TextView) findViewById(R.id.pay_wx_failure_prompt);
		checkOrderDetailBtn = (Button) findViewById(R.id.check_order_detail);
	}
	
	public void setUiData(){
		payFailurePromptTv.setText("您的订单，支付失败!");
	}

	public void initEvent() {
		//查看订单详情
		checkOrderDetailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent checkDetailIntent = new Intent(OrderWxPayFailureActivity.this, OrderDetailActivity.class);
				checkDetailIntent.putExtra("orderId", orderId);
				startActivity(checkDetailIntent);
				finish();
			}
		});
		//返回btn
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back button does exactly what the detail button does.
				Intent checkDetailIntent = new Intent(OrderWxPayFailureActivity.this, OrderDetailActivity.class);
				checkDetailIntent.putExtra("orderId", orderId);
				startActivity(checkDetailIntent);
				finish();
			}
		});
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
		
		// Flushes events tracked in initData when the screen is destroyed.
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}

}
