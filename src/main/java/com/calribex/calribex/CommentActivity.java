/*
 * Reads the title and type extras and picks one of three screens: the phone form, the
 * password-reset form, or a server page from WEB_TITLES. Both forms use the xmw_s_form layout.
 * isReset decides which fields show, which code type is requested and which endpoint submit posts
 * to. A success sets result 99 (phone bound, with mobile and is_valid_mobile stored in
 * XmwTimeData) or 100 (password reset) and finishes. errorOf is shared with UpdataUserActivity for
 * turning a failed answer into a message.
 */
package com.calribex.calribex;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calribex.app.lib.R;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.webview.XMWBaseActivity;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account center sub-page, chosen by its title (and type) as the center chooses by label: bind
 * or change phone (result 99), reset password (result 100), or else the server's page for it.
 */
public class CommentActivity extends XMWBaseActivity {

	/** The titles that are the server's pages, and each one's page under {ahost}/users/. */
	private static final int[] WEB_TITLES = { R.string.xmw_bind_email, R.string.xmw_remove_bind_email,
			R.string.xmw_notice, R.string.xmw_news, R.string.xmw_pack, R.string.xmw_account_bill,
			R.string.xmw_setting, R.string.xmw_player_services };
	/**
	 * Must stay the same length and order as WEB_TITLES, because initWeb picks the page by the
	 * matching index.
	 */
	private static final String[] WEB_PAGES = { "email/bind", "email/unbind", "notice", "news", "pack", "bill",
			"setting", "service" };

	private EditText mobile, code, password;
	/** true: the password form; false: the phone form. */
	private boolean isReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		String type = getIntent().getStringExtra("type");
		// title must be non-null; a missing extra throws NullPointerException here.
		boolean verify = title.equals(getResources().getString(R.string.xmw_verify_phone_number));
		// && binds tighter than ||, so this means the bind-phone title, or the verify title with
		// any type other than "2". A verify title with type "2" gets the reset form; with type
		// null it gets the phone form.
		if (title.equals(getResources().getString(R.string.xmw_c_binphone_01)) || verify && !"2".equals(type)) {
			initForm(title, false);
		} else if (verify || title.equals(getResources().getString(R.string.xmw_reset_login_pwd))) {
			initForm(title, true);
		} else {
			initWeb(title);
		}
	}

	private void initWeb(String title) {
		String page = null;
		for (int i = 0; i < WEB_TITLES.length; i++) {
			if (title.equals(getResources().getString(WEB_TITLES[i]))) {
				// The loop does not stop at a match, so with repeated titles the last match wins.
				page = WEB_PAGES[i];
			}
		}
		// The access token goes in the query, so the page opens for the logged-in account.
		initWebPage(title).loadUrl(XmwTimeData.getInstance().ahost + "/users/" + page + "?access_token="
				+ XmwTimeData.getInstance().access_token);
	}

	private void initForm(String title, boolean reset) {
		isReset = reset;
		setContentView(R.layout.xmw_s_form);
		((TextView) findViewById(R.id.xmw_s_title)).setText(title);
		// The name field belongs to the upgrade form and stays hidden on both forms here.
		findViewById(R.id.xmw_s_name).setVisibility(View.GONE);
		mobile = (EditText) findViewById(R.id.xmw_s_mobile);
		code = (EditText) findViewById(R.id.xmw_s_code);
		password = (EditText) findViewById(R.id.xmw_s_password);
		if (!reset) {
			// On the phone form submit still reads this field but checks it only when isReset.
			password.setVisibility(View.GONE);
		}
		findViewById(R.id.xmw_s_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final Button getCode = (Button) findViewById(R.id.xmw_s_get_code);
		getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPhoneCode(getCode);
			}
		});
		findViewById(R.id.xmw_s_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void getPhoneCode(final Button getCode) {
		showProcess("Loading...");
		ParamsWrapper wrapper = new ParamsWrapper();
		wrapper.put("mobile", mobile.getText().toString());
		wrapper.put("client_id", XmwTimeData.getInstance().OAppId);
		// is_verified is sent as "true" for reset and "false" for bind; type as xmwSFind or
		// xmwSBind to match.
		wrapper.put("is_verified", isReset);
		wrapper.put("type", isReset ? "xmwSFind" : "xmwSBind");
		wrapper.put("nationcode", "1");
		AsyncHttpConnection.getInstance().post(XmwTimeData.getInstance().ahost + "/captcha_codes", wrapper,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String object, URL url, int state) {
						dismissProcess();
						if (state != 200) {
							showMessage(errorOf(CommentActivity.this, object, state));
							return;
						}
						// The countdown starts only on status 200, so after a failed send the
						// button stays enabled for another try.
						countDown(getCode);
						showMessage(getResources().getString(R.string.xmw_code_send_success));
					}
				});
	}

	/** The get-code button waits 60 s before it can send again. */
	private void countDown(final Button getCode) {
		// The first onTick fires right away, so the button is disabled at once and shows about
		// "60s". Only onFinish enables it again, after 60 s.
		new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getCode.setEnabled(false);
				getCode.setBackgroundResource(R.drawable.xmw_butbggray);
				getCode.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				getCode.setText(R.string.xmw_get_code);
				getCode.setBackgroundResource(R.drawable.xmw_corner_blue);
				getCode.setEnabled(true);
			}
		}.start();
	}

	private void submit() {
		final String phone = mobile.getText().toString().trim();
		String captcha = code.getText().toString().trim();
		String psw = password.getText().toString();
		// Checks run in order: phone, captcha, then (reset only) an empty password and a length of
		// at least 6. For example, "12345" is rejected with xmw_pwd_no_six.
		if ("".equals(phone)) {
			showMessage(getResources().getString(R.string.xmw_phone_no_empty));
			return;
		}
		if ("".equals(captcha)) {
			showMessage(getResources().getString(R.string.xmw_veriycode_no_empty));
			return;
		}
		ParamsWrapper wrapper = new ParamsWrapper();
		wrapper.put("mobile", phone);
		wrapper.put("captcha", captcha);
		String address;
		if (isReset) {
			if ("".equals(psw)) {
				showMessage(getResources().getString(R.string.xmw_pwd_no_empty));
				return;
			}
			if (psw.length() < 6) {
				showMessage(getResources().getString(R.string.xmw_pwd_no_six));
				return;
			}
			wrapper.put("password", psw);
			// The reset form sends the session account as username; the bind form sends it as
			// account.
			wrapper.put("username", XmwTimeData.getInstance().account);
			address = XmwTimeData.getInstance().ahost + "/users/account/reset";
		} else {
			wrapper.put("account", XmwTimeData.getInstance().account);
			// setHost builds this as ahost + "/users/mobile/bind".
			address = XmwTimeData.getInstance().bindPhone_url;
		}
		showProcess("Loading...");
		AsyncHttpConnection.getInstance().post(address, wrapper, new StringResponseHandler() {
			@Override
			protected void onResponse(String object, URL url, int state) {
				dismissProcess();
				if (state != 200) {
					showMessage(errorOf(CommentActivity.this, object, state));
					return;
				}
				if (isReset) {
					setResult(100);
				} else {
					// phone was taken trimmed before the request, so the stored number is the one
					// that was sent.
					XmwTimeData.getInstance().mobile = phone;
					XmwTimeData.getInstance().is_valid_mobile = "1";
					setResult(99);
				}
				finish();
			}
		});
	}

	/** What a failed request tells the player: time-out, no connection, or the server's error_description. */
	static String errorOf(Context context, String body, int state) {
		// 1001 and 1002 are AsyncHttpConnection's time-out and connection-failed codes, not HTTP
		// statuses.
		if (state == 1001) {
			return context.getResources().getString(R.string.xmw_request_timed_out);
		}
		if (state == 1002) {
			return context.getResources().getString(R.string.xmw_network_connection_failed);
		}
		try {
			// A JSON body without error_description gives "", so an empty message is shown; a body
			// that is not JSON, such as HTML, gives the connection-failed text.
			return new JSONObject(body).optString("error_description", "");
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getResources().getString(R.string.xmw_network_connection_failed);
		}
	}
}
