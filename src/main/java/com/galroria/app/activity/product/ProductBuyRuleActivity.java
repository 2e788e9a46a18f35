/*
 * Shows the purchase rules page full screen in a WebView with JavaScript enabled, a fixed page
 * address and a bridge object the page can call as brandProduct. Both bridge methods have empty
 * bodies, so calls from the page do nothing.
 */
package com.galroria.app.activity.product;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.BaseActivity;

public class ProductBuyRuleActivity extends BaseActivity {

	WebView buyRuleWebView;
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_detail_buy_rule);
		buyRuleWebView = (WebView) findViewById(R.id.buy_rule_web_view);
		buyRuleWebView.getSettings().setJavaScriptEnabled(true);

		// setMixedContentMode exists only from API 21, hence the version check; here http
		// resources may load inside an https page.
		if (Build.VERSION.SDK_INT >= 21) {
			buyRuleWebView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		buyRuleWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error){
				// Any certificate error cancels the load rather than proceeding.
				handler.cancel();
			}
		});
		buyRuleWebView.addJavascriptInterface(new JavaScriptInterface(), "brandProduct");
		buyRuleWebView.loadUrl("https://shop.example/product_buy_rule");
	}
	
	private class JavaScriptInterface{
		@JavascriptInterface
		public void jumpDetail(String productId){
			
		}
		@JavascriptInterface
		public void jumpActivity(String productId){
			
		}
	}
}
