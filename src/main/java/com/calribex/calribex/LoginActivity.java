/*
 * Opens a web page titled for Twitter or Facebook and watches every navigation. The first URL with
 * a non-empty authorization_code marks XmwTimeData as logged in, sends code 0 with the JSON to
 * curcallback and finishes. Every other URL is loaded in the same view.
 */
package com.calribex.calribex;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calribex.app.lib.R;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.webview.XMWBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter / Facebook sign-in (title "1" / "2") on the page login_url. The page ends on a redirect
 * whose URL carries authorization_code: the game gets 0 with {"authorization_code": …} and this
 * page closes. Back gives up (99).
 */
public class LoginActivity extends XMWBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = initWebPage(getString(
				"2".equals(getIntent().getStringExtra("title")) ? R.string.xmw_s_facebook : R.string.xmw_s_twitter));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String code = Uri.parse(url).getQueryParameter("authorization_code");
				if (code != null && !"".equals(code)) {
					login(code);
				} else {
					view.loadUrl(url);
				}
				// Returning true for every URL keeps navigation inside this WebView; redirects
				// without a code are loaded again through loadUrl.
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("login_url"));
	}

	private void login(String authorization_code) {
		JSONObject user = new JSONObject();
		try {
			user.put("authorization_code", authorization_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XmwTimeData.getInstance().isLoginShow = false;
		// isLoginShow is cleared and isLogin set before the callback runs, so the game sees the
		// session as logged in when the callback runs.
		XmwTimeData.getInstance().isLogin = true;
		XmwMatrix.getInstance().curcallback.onFinished(0, user.toString());
		finish();
	}

	@Override
	public void onBackPressed() {
		XmwTimeData.getInstance().isLoginShow = false;
		XmwMatrix.getInstance().curcallback.onFinished(99, "");
		finish();
	}
}
