/*
 * Shows the "url" extra in a JavaScript-enabled web view, routes page alerts to MyWebChromeClient
 * and hides the loading view when a page finishes. The page talks back through the object
 * registered as "jsObject". When "isMast" is true, onBackPressed does nothing, so a non-empty
 * getMessage call from the page is the only way this screen finishes itself.
 */
package com.calribex.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calribex.app.lib.R;

/**
 * The real-name page (url). When it is a must (extra isMast) Back does not leave it: only the page
 * ends it, through jsObject.getMessage.
 */
public class RealNameAuthActivity extends XMWBaseActivity {

	private boolean isMust;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_dialog_user_guide);
		// The key is spelled "isMast"; an intent that sets a differently spelled key leaves isMust
		// false.
		isMust = getIntent().getBooleanExtra("isMast", false);
		final View loading = findViewById(R.id.loding);
		WebView webView = (WebView) findViewById(R.id.web_user_guide);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs on every finished load, including later navigations inside the page.
				loading.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new MyWebChromeClient(this));
		webView.addJavascriptInterface(new JsObject(), "jsObject");
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (!isMust) {
			super.onBackPressed();
		}
	}

	public class JsObject {
		/**
		 * 收到非空消息时关闭当前页面
		 */
		@JavascriptInterface
		public void getMessage(String msg) {
			if (msg != null && !"".equals(msg)) {
				finish();
			}
		}
	}
}
