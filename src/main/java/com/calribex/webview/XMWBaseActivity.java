/*
 * Base activity with helpers for subclasses: slide animations that block touch while running, a
 * progress dialog, tips posted through a Handler, and initWebPage, which sets up a titled web
 * page. Subclasses call initAnimation before using the animation fields. showMessage can be called
 * from any thread, because the tip dialog is built later inside handleMessage.
 */
package com.calribex.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calribex.app.lib.R;
import com.calribex.view.XmwProgressDialog;
import com.calribex.view.XmwTipDialog;

public class XMWBaseActivity extends Activity {

	public Animation leftin, leftout;
	public Animation rightin, rightout;
	public ProgressDialog m_Dialog;
	public XmwProgressDialog progressDialog;

	/**
	 * Cleared when any of the four animations starts and set again when it ends; subclasses read
	 * it to ignore touches during a slide.
	 */
	public boolean cantouch = true;
	Animation.AnimationListener anlistener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			cantouch = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			cantouch = true;
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper. A message with what 5 carries tip text in obj and never closes the activity; 1
	 * and all other values are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;

			case 5:
				initTip((String) msg.obj, false);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * All four animations share one listener, so if animations overlap, the first one to end sets
	 * cantouch back to true.
	 */
	public void initAnimation() {
		leftin = AnimationUtils.loadAnimation(this, R.anim.appear_to_left);
		leftout = AnimationUtils.loadAnimation(this,
				R.anim.disappear_to_left);
		rightin = AnimationUtils.loadAnimation(this, R.anim.appear_to_right);
		rightout = AnimationUtils.loadAnimation(this,
				R.anim.disappear_to_right);
		leftin.setAnimationListener(anlistener);
		leftout.setAnimationListener(anlistener);
		rightin.setAnimationListener(anlistener);
		rightout.setAnimationListener(anlistener);
	}

	/**
	 * The dialog is created once and reused; msg is not displayed, and failures from show() are
	 * swallowed.
	 */
	public void showProcess(String msg) {
		if (progressDialog == null) {
			progressDialog = new XmwProgressDialog(this);
		}
		try {
			progressDialog.show();
		} catch (Exception e) {

		}
	}

	public void dismissProcess() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showMessage(String msg) {
		Message m = new Message();
		m.what = 5;
		m.obj = msg;
		mHandler.sendMessage(m);
	}

	/**
	 * With shutdown true, the button would also call killMe; the only call here passes false.
	 */
	private void initTip(String TipsStr, final boolean shutdown) {
		final XmwTipDialog TipsDialog = new XmwTipDialog(this);
		System.out.println("WebView tip:" + TipsStr);
		if (TipsStr != null && TipsStr != "") {
			TipsDialog.setContent(TipsStr);
		}
		TipsDialog.getSureView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TipsDialog.cancel();
				if (shutdown) {
					killMe();
				}
			}
		});
		TipsDialog.show();
	}

	/** A page under a title bar whose back and close act as Back; page alerts show as tips. */
	public WebView initWebPage(String title) {
		setContentView(R.layout.informationnew_hotnews);
		((TextView) findViewById(R.id.xmw_top_title)).setText(title);
		View.OnClickListener back = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		findViewById(R.id.inf_hotnews_fanhui).setOnClickListener(back);
		findViewById(R.id.inf_hotnews_fanhuiyouxi).setOnClickListener(back);
		WebView webView = (WebView) findViewById(R.id.inf_webhotnews);
		// Only JavaScript is enabled. A plain WebViewClient makes link clicks load in this WebView
		// instead of a browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient(this));
		return webView;
	}

	/**
	 * Closes the progress dialog before finishing so it is not left on the finishing activity's
	 * window.
	 */
	public void killMe() {
		dismissProcess();
		finish();
	}
}
