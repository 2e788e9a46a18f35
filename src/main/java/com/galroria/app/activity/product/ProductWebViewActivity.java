/*
 * Loads a web page whose address is the bannerRouter extra followed by the bannerRouterParam
 * extra, with JavaScript enabled and a bridge exposed as brandProduct. The page can call
 * jumpDetail to open a product's detail screen. initData must run before initWebView, because
 * loadUrl reads the fields it sets.
 */
package com.galroria.app.activity.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.BaseActivity;

/**
 * 加载webView的活动
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProductWebViewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		initData();
		initView();
		initWebView();
	}

	private String bannerRouter;
	private String bannerRouterParam;
	private WebView productWebView;

	public void initData() {
		bannerRouter = getIntent().getStringExtra("bannerRouter");
		bannerRouterParam = getIntent().getStringExtra("bannerRouterParam");
	}

	public void initView() {
		productWebView = (WebView) findViewById(R.id.web_view);
	}


	public void initWebView(){
		productWebView.getSettings().setJavaScriptEnabled(true);

		if (Build.VERSION.SDK_INT >= 21) {
			// From API 21 on, http sub-resources are blocked inside https pages.
			productWebView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		productWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load.
				handler.cancel();
			}
		});
		productWebView.addJavascriptInterface(new JavaScriptInterface(), "brandProduct");
		// A missing extra is concatenated as the text "null".
		productWebView
				.loadUrl(bannerRouter + bannerRouterParam);
	}

	private class JavaScriptInterface {
		@JavascriptInterface
		public void jumpDetail(String productId) {
			Intent intent = new Intent(ProductWebViewActivity.this,
					ProductDetailActivity.class);
			intent.putExtra("productId", productId);
			startActivity(intent);
		}

		@JavascriptInterface
		public void jumpActivity(String brandId) {
			Toast.makeText(ProductWebViewActivity.this, "12345678-", Toast.LENGTH_SHORT).show();
		}

	}
}
