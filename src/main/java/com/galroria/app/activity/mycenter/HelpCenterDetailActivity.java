/*
 * Shows one help page in a WebView. initData reads the header title and turns the "tab" extra into
 * a fixed page URL. initView then shows the title and loads that URL, so initData must run first.
 */
package com.galroria.app.activity.mycenter;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.BaseActivity;

/**
 * 帮助中心详情
 */
public class HelpCenterDetailActivity extends BaseActivity {
	
	private ImageView detailBackImv;
	private TextView titleTextView;
	private WebView helpCenterWebView;
	private String htmlUrl;
	private String title;
	private String tab; //tab标签
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_help_center_detail);
		initData();
		initView();
		initEvent();
	}

	/*
	 * 初始化参数
	 */
	private void initData(){
		title = getIntent().getStringExtra("title");
		tab = getIntent().getStringExtra("tab");
		
		// Eight keys are recognised. A null or unknown tab leaves htmlUrl null, so the WebView is
		// asked to load null.
		if (tab != null && tab.equals("about_product")) {
				htmlUrl = "https://helpdesk.example/app_about_product";
		}else if(tab != null && tab.equals("about_order")) {
				htmlUrl = "https://helpdesk.example/app_about_order";
		}else if(tab != null && tab.equals("about_logistics")) {
				htmlUrl = "https://helpdesk.example/app_about_logistics";
		}else if(tab != null && tab.equals("about_return_retreat")) {
				htmlUrl = "https://helpdesk.example/app_about_return_retreat";
		}else if(tab != null && tab.equals("about_coupon")) {
				htmlUrl = "https://helpdesk.example/app_about_coupon";
		}else if(tab != null && tab.equals("get_service")) {
				htmlUrl = "https://helpdesk.example/";
		}else if(tab != null && tab.equals("about_mrmz")) {
			    htmlUrl = "https://helpdesk.example/app_about_mrmz";
		}else if(tab != null && tab.equals("talvalio_item")) {
				htmlUrl = "https://helpdesk.example/service_provision";
		}
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView(){
		detailBackImv = (ImageView)findViewById(R.id.my_help_detail_back);
		titleTextView = (TextView)findViewById(R.id.my_help_detail_title);
		// The title comes straight from the caller's "title" extra; when it is absent, the header
		// shows no text.
		titleTextView.setText(title);
		
		helpCenterWebView = (WebView)findViewById(R.id.help_center_webview);
		// JavaScript is enabled so that scripts inside the help pages run.
		helpCenterWebView.getSettings().setJavaScriptEnabled(true);
		// setMixedContentMode exists only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			// This mode lets pages loaded over HTTPS pull in sub-resources over plain HTTP.
			helpCenterWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		helpCenterWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {// 证书校验失败时取消加载
				handler.cancel();
	        }  
		});
		helpCenterWebView.loadUrl(htmlUrl);
	}
	
	private void initEvent(){
		detailBackImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
