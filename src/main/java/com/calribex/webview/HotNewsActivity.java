/*
 * Shows a web page in its own activity; the launching intent gives the address under "titleurl"
 * and the header text under "title". Links open inside the same WebView, and a modal spinner
 * covers each page load. JavaScript alerts appear as XmwTipDialog tips, and page script can close
 * the activity through the object registered as "jsObject". The back arrow and the Back key step
 * through page history before finishing, while the second header button finishes at once. The page
 * reloads on every resume.
 */
package com.calribex.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calribex.app.lib.R;
import com.calribex.util.Tools;
import com.calribex.view.XmwTipDialog;

import java.io.File;

public class HotNewsActivity extends Activity {

	private WebView inf_webhotnews;
	private Intent intent;
	private LinearLayout inf_hotnews_fanhui,inf_hotnews_fanhuiyouxi;
	private ProgressDialog m_Dialog;
	private static final String TAG = "HotNewsActivity";
	
	private static final String APP_CACHE_DIRNAME = "/webcache";

	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informationnew_hotnews);
		
		intent = this.getIntent();
		String titleurl = intent.getStringExtra("titleurl");
		String title = intent.getStringExtra("title");
		TextView titleView=(TextView)findViewById(R.id.xmw_top_title);
		titleView.setText(title);
		inf_hotnews_fanhui = (LinearLayout)findViewById(R.id.inf_hotnews_fanhui);
		inf_hotnews_fanhuiyouxi = (LinearLayout)findViewById(R.id.inf_hotnews_fanhuiyouxi);
		inf_hotnews_fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back through history first; the activity finishes only when there is no
				// earlier page.
				if (inf_webhotnews.canGoBack()) {
					inf_webhotnews.goBack();
				} else {
					finish();
				}
				
			}
		});
		inf_hotnews_fanhuiyouxi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The click listeners above read this field only when clicked, which happens after
		// onCreate has assigned it.
		inf_webhotnews = (WebView)findViewById(R.id.inf_webhotnews);
		initWebView();
		
		inf_webhotnews.setWebViewClient(new WebViewClient(){
			// Loading every requested url here and returning true keeps navigation in this WebView
			// rather than handing links to a browser.
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			public void onPageStarted(WebView view, final String url, final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i(TAG, "----->onPageStarted");
				// showProcess first closes any spinner still showing, so a chain of page starts
				// leaves at most one spinner on screen.
				showProcess(getResources().getString(R.string.processing));
			}
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i(TAG, "----->onPageFinished");
				dismissProcess();
			}
			
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			
			// Errors are only logged; no message reaches the user.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i(TAG, "----->onReceivedError");
			}
		});
		
		inf_webhotnews.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			
			// Returning true marks the alert as handled here. The page script waits until the
			// JsResult is confirmed by the button or cancelled when the dialog is cancelled, so
			// both paths resolve it.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				final XmwTipDialog TipsDialog = new XmwTipDialog(HotNewsActivity.this);
				if (!Tools.isNullString(message)) {
					TipsDialog.setContent(message);
				}
				TipsDialog.getSureView().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						result.confirm();
						TipsDialog.dismiss();
					}
				});
				TipsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				TipsDialog.show();
				return true;
			}
		});
		
		// Page script reaches this object as window.jsObject; on API 17 and above, only methods
		// annotated with @JavascriptInterface can be called from the page.
		inf_webhotnews.addJavascriptInterface(new JsObject(), "jsObject");
		inf_webhotnews.loadUrl(titleurl);
	}
	
	protected void onResume() {
		super.onResume();
		
		// This also runs on the first resume, right after onCreate's loadUrl, so the initial load
		// is started again.
		inf_webhotnews.reload();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When there is history, Back steps back and consumes the key. Otherwise the activity
		// finishes and the key is also passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inf_webhotnews.canGoBack()) {
				inf_webhotnews.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The msg argument is only printed; the dialog always shows its fixed message. The spinner is
	 * not cancelable, so the user cannot dismiss it during a load. Failures from show() are
	 * swallowed.
	 */
	public void showProcess(String msg) {
		System.out.println("sdk tip2:" + msg);
		dismissProcess();
		m_Dialog = new ProgressDialog(this);
		m_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_Dialog.setMessage("\u83b7\u53d6\u6e38\u620f\u6570\u636e");
		m_Dialog.setIndeterminate(true);
		m_Dialog.setCancelable(false);
		try {
			m_Dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * m_Dialog is reset to null only when it was showing at the time of the call.
	 */
	public void dismissProcess() {
		if (m_Dialog != null) {
			if (m_Dialog.isShowing()) {
				m_Dialog.dismiss();
				m_Dialog = null;
			}
		}
	}
	
	/**
	 * JavaScript and DOM storage are on for page scripts, and LOAD_NO_CACHE fetches each load from
	 * the network. The database and app cache paths point into the app's private files directory.
	 */
	private void initWebView() {
		WebSettings webSettings = inf_webhotnews.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//文件编码设置为utf-8
		webSettings.setDefaultTextEncodingName("utf-8");
		//优化web页面渲染优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		//不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//设置 WebView 的 DOM 存储已启用
		//localStorage,sessionStorage
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// For example, a files directory of /data/data/app/files gives
		// /data/data/app/files/webcache.
		String cacheDirPath = getFilesDir().getAbsolutePath() 
				+ APP_CACHE_DIRNAME;
		Log.i(TAG, "cacheDirPath----->" + cacheDirPath);
		webSettings.setDatabasePath(cacheDirPath);
		webSettings.setAppCachePath(cacheDirPath);
		webSettings.setAppCacheEnabled(true);
	}

	/**
	 * 清除webview缓存
	 */
	public void clearWebViewCache() {
		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		File appCacheDir = new File(getFilesDir().getAbsolutePath() 
				+ APP_CACHE_DIRNAME);
		Log.i(TAG, "appCacheDir path----->" + appCacheDir.getAbsolutePath());

		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		Log.i(TAG, "webviewCacheDir path----->" + webviewCacheDir.getAbsolutePath());
		// 删除webview 缓存目录
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		// 删除webview 缓存，缓存目录
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * 递归删除 文件/文件夹
	 */
	public void deleteFile(File file) {
		Log.i(TAG, "delete file path----->" + file.getAbsolutePath());
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			Log.e(TAG, "delete file no exists----->" + file.getAbsolutePath());
		}
	}
	
	public class JsObject {
		/**
		 * 收到非空消息时关闭当前页面
		 */
		@JavascriptInterface
		public void getMessage(String msg) {
			if (msg!=null && !"".equals(msg)) {
				//关闭当前页面
				finish();
			}
		}
	}
	
}
