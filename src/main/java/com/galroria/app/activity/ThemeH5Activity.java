/*
 * Displays a topic's HTML page in a WebView, with the topic title in the header and a share
 * button. onCreate reads contentUrl, topicTitle and from from the launching Intent before wiring
 * the buttons and loading the page, so the listeners, header and WebView all see those values.
 * Page scripts can call the brandProduct bridge to open a product detail screen. Sharing opens a
 * one-key share panel with the title and URL and then logs an analytics event.
 */
package com.galroria.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galroria.app.activity.product.ProductDetailActivity;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class ThemeH5Activity extends Activity{
	private String contentUrl;
	private String topicTitle;
	private String from;
	private ImageView backBtn;
	private TextView themeTitleTv;
	private ImageView shareBtn;
	private WebView themeH5WebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		initView();
		initData();
		initEvent();
		setUiData();
		setWebViewContent();
	}
	
	
	private void initView() {
		themeH5WebView = (WebView) findViewById(R.id.web_view);
		themeTitleTv = (TextView) findViewById(R.id.theme_title);
		backBtn = (ImageView) findViewById(R.id.back_btn);
		shareBtn = (ImageView) findViewById(R.id.theme_share_btn);

	}
	
	private void initData() {
		contentUrl = getIntent().getStringExtra("contentUrl");
		topicTitle = getIntent().getStringExtra("topicTitle");
		from = getIntent().getStringExtra("from");
	}
	
	public void initEvent() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// from is null when the extra was not supplied, which takes the plain finish path.
				if((from != null) && from.equals("startup")){ //如果广告页跳转，返回首页
					Intent intent = new Intent(ThemeH5Activity.this, AppActivity.class);
					startActivity(intent);
					finish();
					
				}else {
					finish(); //其它页面跳转，点击返回键，ThemeH5Activity完结
				}
			}
		});
		
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
	}
	
	
	public void setUiData() {
		themeTitleTv.setText(topicTitle);
	}
	/**
	 * 填充webview
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") private void setWebViewContent() {
		themeH5WebView.getSettings().setJavaScriptEnabled(true);
		themeH5WebView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= 21) { 
			themeH5WebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //android 5.0 以上需如此设置，否则无法加载http图片等资源  
		}
		
		themeH5WebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so such a page is not shown.
				handler.cancel();
			}
		});
		
		// Registered before loadUrl so page scripts can reach it as brandProduct; on API 17 and
		// above only methods annotated @JavascriptInterface are callable from script.
		themeH5WebView.addJavascriptInterface(new JavaScriptInterface(), "brandProduct");
		themeH5WebView.loadUrl(contentUrl);
	}
	
	private class JavaScriptInterface {

		@JavascriptInterface public void jumpActivity(String id) {
		}

		/**
		 * Called from page script with a product id string, which is passed unchanged as the
		 * productId extra.
		 */
		@JavascriptInterface public void jumpDetail(String id) {
			Intent intent = new Intent(ThemeH5Activity.this,
					ProductDetailActivity.class);
			intent.putExtra("productId", id);
			startActivity(intent);
		}
	}
	
	/*
	 * 分享
	 */
	private void showShare() {
		 OnekeyShare oks = new OnekeyShare();
		 oks.disableSSOWhenAuthorize();
		
		 // 标题的内容
		 oks.setTitle(topicTitle);
		 oks.setText(topicTitle);
		
		 // 分享网络图片
		 oks.setImageUrl("http://images.example/app_ic_launcher.png");
		
		 // 分享点击后的跳转到URL
		 oks.setUrl(contentUrl);
		
		 // 启动分享的GUI
		 oks.show(this);
		 
		 // The analytics event is logged as soon as the share panel is shown, whether or not the
		 // user completes a share.
		 zhugeShare();
	}
	
	/**
	 * 诸葛分享事件
	 */
	public void zhugeShare() {
		try {
			JSONObject themeJson = new JSONObject();
			themeJson.put("标题", topicTitle);
			ZhugeSDK.getInstance().track(getApplicationContext(),"分享专题",themeJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Analytics is initialised on every resume and flushed when the activity is destroyed,
        // matching ThemeActivity.
        ZhugeSDK.getInstance().init(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}
}
