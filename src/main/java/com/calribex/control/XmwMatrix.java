/*
 * Holds the game's activity and the one current callback that the SDK screens share. login and pay
 * each replace curcallback, and the screens they start (login, pay, Google Play, web sign-in)
 * report to whatever it holds when they finish. init must come first, because login, pay and
 * progress use mcontext and every server address comes from setHost. logoutXMW clears the session
 * tokens and reports 0 straight away.
 */
package com.calribex.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calribex.calribex.PayActivity;
import com.calribex.calribex.XmwLoginActivity;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.model.PayInfo;
import com.calribex.view.FloatDialog;
import com.calribex.view.XmwProgressDialog;

/**
 * The game's way into the SDK: init once with the game's activity, ids and the server's base
 * address, then login and pay; every result reaches the callback given.
 */
public class XmwMatrix {

	private static XmwMatrix instance;

	public static synchronized XmwMatrix getInstance() {
		if (instance == null) {
			instance = new XmwMatrix();
		}
		return instance;
	}

	public Activity mcontext;
	public XmwIDispatcherCallback curcallback;
	public XmwIDispatcherCallback changeUserCallback;
	public PayInfo payInfo;
	public FloatDialog floatDialog;
	public boolean isRonghe = false;
	private XmwProgressDialog progressDialog;

	public void init(Activity activity, String appId, String appKey, String agentId, String host) {
		mcontext = activity;
		XmwTimeData data = XmwTimeData.getInstance();
		data.OAppId = appId;
		data.appkey = appKey;
		data.agent_id = agentId;
		data.setHost(host);
	}

	public void login(boolean isLandScape, XmwIDispatcherCallback callback) {
		// Set before the screen starts, so every result from the login screens goes to this
		// callback.
		curcallback = callback;
		XmwTimeData.getInstance().isLoginShow = true;
		Intent intent = new Intent(mcontext, XmwLoginActivity.class);
		intent.putExtra("isLandScape", isLandScape);
		mcontext.startActivity(intent);
	}

	public void pay(PayInfo info, XmwIDispatcherCallback callback) {
		payInfo = info;
		curcallback = callback;
		// The intent carries no extras, so the order reaches the pay screen only through payInfo.
		mcontext.startActivity(new Intent(mcontext, PayActivity.class));
	}

	public void showXMWFloating() {
		// buoy comes from XmwConfigData; its default "0" keeps the floating dialog hidden until
		// the config says "1".
		if (floatDialog != null && XmwConfigData.getInstance().buoy.equals("1")) {
			floatDialog.show();
		}
	}

	public void logoutXMW(Context context, XmwIDispatcherCallback callback) {
		XmwTimeData data = XmwTimeData.getInstance();
		data.isLogin = false;
		data.access_token = "";
		data.access_token_new = "";
		callback.onFinished(0, "logout");
	}

	public void closeXmw(Context context) {
		if (floatDialog != null) {
			floatDialog.dismiss();
		}
	}

	public void progress() {
		if (progressDialog == null) {
			// Created once with mcontext, so progress needs init to have run first.
			progressDialog = new XmwProgressDialog(mcontext);
		}
		progressDialog.show();
	}

	public void disprogress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** The pay steps the game may follow: 4 the pay screen shows, 5 the order's serial. */
	public void PayInGame(int step, String info) {
		XmwLog.i("PayInGame " + step + ": " + info);
	}
}
