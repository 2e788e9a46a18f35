/*
 * Lists help topics. Each row except the service row opens HelpCenterDetailActivity with a header
 * title and a "tab" key that picks the page to load. The service row opens the Unicorn
 * customer-service screen with a ConsultSource naming where the user came from.
 */
package com.galroria.app.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.BaseActivity;
import com.galroria.app.application.TalvalioApplication;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseActivity {
	
	private ImageView backImv; 
	private RelativeLayout aboutProductRl;
	private RelativeLayout aboutOrderRl;
	private RelativeLayout aboutLogisticsRl;
	private RelativeLayout aboutRetreatRl;
	private RelativeLayout aboutCouponRl;
	private RelativeLayout aboutServiceRl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_help_center);
		
		initView();
		initEvent();
	}

	private void initView(){
		backImv = (ImageView)findViewById(R.id.my_help_back);
		aboutProductRl=(RelativeLayout)findViewById(R.id.about_product);
		aboutOrderRl=(RelativeLayout)findViewById(R.id.about_order);
		aboutLogisticsRl=(RelativeLayout)findViewById(R.id.about_logistics);
		aboutRetreatRl=(RelativeLayout)findViewById(R.id.about_retreat);
		aboutCouponRl=(RelativeLayout)findViewById(R.id.about_coupon);
		aboutServiceRl=(RelativeLayout)findViewById(R.id.about_service);
	}
	
	private void initEvent(){
		backImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//关于产品
		aboutProductRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "tab" values used here must match the keys checked in
				// HelpCenterDetailActivity.initData; an unmatched key leaves that screen with no
				// URL to load.
				Intent aboutProductIntent = new Intent(HelpCenterActivity.this, HelpCenterDetailActivity.class);
				aboutProductIntent.putExtra("title", "关于产品");
				aboutProductIntent.putExtra("tab", "about_product");
				HelpCenterActivity.this.startActivity(aboutProductIntent);
			}
		});
		
		//关于订单
		aboutOrderRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutOrderIntent = new Intent(HelpCenterActivity.this, HelpCenterDetailActivity.class);
				aboutOrderIntent.putExtra("title", "关于订单");
				aboutOrderIntent.putExtra("tab", "about_order");
				HelpCenterActivity.this.startActivity(aboutOrderIntent);
			}
		});
		
		//关于物流
		aboutLogisticsRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutLogisticIntent = new Intent(HelpCenterActivity.this, HelpCenterDetailActivity.class);
				aboutLogisticIntent.putExtra("title", "关于物流管理");
				aboutLogisticIntent.putExtra("tab", "about_logistics");
				HelpCenterActivity.this.startActivity(aboutLogisticIntent);
			}
		});
		
		//关于退换货
		aboutRetreatRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutRetreatIntent = new Intent(HelpCenterActivity.this, HelpCenterDetailActivity.class);
				aboutRetreatIntent.putExtra("title", "关于退换货");
				// The key is "about_return_retreat", not the row id about_retreat, because the
				// detail screen checks for this exact string.
				aboutRetreatIntent.putExtra("tab", "about_return_retreat");
				HelpCenterActivity.this.startActivity(aboutRetreatIntent);
			}
		});
		
		//关于优惠券
		aboutCouponRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutCouponIntent = new Intent(HelpCenterActivity.this, HelpCenterDetailActivity.class);
				aboutCouponIntent.putExtra("title", "关于优惠券");
				aboutCouponIntent.putExtra("tab", "about_coupon");
				HelpCenterActivity.this.startActivity(aboutCouponIntent);
			}
		});
		
		//获取客户服务
		aboutServiceRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title="每日美妆--客服";
				String sourceTitle = "帮助中心";
				String sourceUrl = "com.galroria.app.activity.my.HelpCenterActivity.java";
				// The ConsultSource bundles the source URL string, the source title and a custom
				// information string, and is passed to the Unicorn SDK together with the screen
				// title.
				ConsultSource consultSource = new ConsultSource(sourceUrl,sourceTitle,"custom information string");
				// This first open uses the application context rather than this activity.
				Unicorn.openServiceActivity(TalvalioApplication.getContext(), title,consultSource);
				Intent intent = getIntent();
				// If this activity was launched with the Unicorn notification extra, the service
				// screen is opened a second time from this activity. The intent is then replaced
				// with an empty one, so the extra is not seen again on a later tap.
				if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")){
					Unicorn.openServiceActivity(HelpCenterActivity.this, title,consultSource);
			        //清空intent，保证不会弹出多次
			        setIntent(new Intent());
			    }
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
