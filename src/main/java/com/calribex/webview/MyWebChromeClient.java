/*
 * Shows page JavaScript alerts as an XmwTipDialog on the given Context, the same way
 * HotNewsActivity does inline; XMWBaseActivity installs it on its web pages. Returning true from
 * onJsAlert keeps the WebView's built-in alert from appearing. The page then waits until the
 * button confirms the JsResult or cancelling the dialog cancels it.
 */
package com.calribex.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calribex.util.Tools;
import com.calribex.view.XmwTipDialog;

public class MyWebChromeClient extends WebChromeClient {
	public Context ctx;

	public MyWebChromeClient(Context ctx) {
		this.ctx = ctx;
	}

	public void onProgressChanged(WebView webView, int newProgress) {
		super.onProgressChanged(webView, newProgress);
	}

	// 处理JavaScript Alert 消息框
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
							 final JsResult result) {
		System.out.println("js str:" + message);
		// ctx must be able to host a dialog window, so an Activity context is needed for show() to
		// succeed.
		final XmwTipDialog TipsDialog = new XmwTipDialog(ctx);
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
}
