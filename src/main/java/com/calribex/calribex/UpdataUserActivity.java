/*
 * Reuses the xmw_s_form layout with the mobile and code rows hidden, leaving only name and
 * password. Submit checks both with checkEditText and then POSTs account, the new username, the
 * password and client_id to {ahost}/users/upgrade. On status 200 the session's account becomes the
 * new name and IS_GUEST is cleared before result 11 carries newUser and newPsw. The back view also
 * ends with result 12.
 */
package com.calribex.calribex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calribex.app.lib.R;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.webview.XMWBaseActivity;

import java.net.URL;

/**
 * The guest upgrade form, opened from the login's welcome panel: the guest account becomes a full
 * account with a new name and password, handed back as result 11 (newUser / newPsw). Leaving
 * without upgrading is result 12.
 */
public class UpdataUserActivity extends XMWBaseActivity {

	private EditText name, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmw_s_form);
		((TextView) findViewById(R.id.xmw_s_title)).setText(R.string.xmw_s_upgrade);
		findViewById(R.id.xmw_s_mobile).setVisibility(View.GONE);
		findViewById(R.id.xmw_s_code_row).setVisibility(View.GONE);
		name = (EditText) findViewById(R.id.xmw_s_name);
		password = (EditText) findViewById(R.id.xmw_s_password);
		findViewById(R.id.xmw_s_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through onBackPressed, so the back view sets result 12 as well.
				onBackPressed();
			}
		});
		findViewById(R.id.xmw_s_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is trimmed but the password is not, so spaces count toward the
				// password's length.
				String userName = name.getText().toString().trim();
				String psw = password.getText().toString();
				if (checkEditText(userName, psw)) {
					upgrade(userName, psw);
				}
			}
		});
	}

	/** The login's limits (XmwLoginActivity.checkEditText). */
	private boolean checkEditText(String userName, String password) {
		// Rules: the name must be at least 4 characters and the password at least 6. For example,
		// "abc" fails with xmw_username_no_six, while "abcd" with "secret" passes.
		if ("".equalsIgnoreCase(userName)) {
			showMessage(getResources().getString(R.string.xmw_username_no_empty));
			return false;
		}
		if (userName.length() < 4) {
			showMessage(getResources().getString(R.string.xmw_username_no_six));
			return false;
		}
		if ("".equalsIgnoreCase(password)) {
			showMessage(getResources().getString(R.string.xmw_pwd_no_empty));
			return false;
		}
		if (password.length() < 6) {
			showMessage(getResources().getString(R.string.xmw_pwd_no_six));
			return false;
		}
		return true;
	}

	private void upgrade(final String userName, final String psw) {
		showProcess("Upgrading...");
		ParamsWrapper wrapper = new ParamsWrapper();
		wrapper.put("account", XmwTimeData.getInstance().account);
		wrapper.put("username", userName);
		wrapper.put("password", psw);
		wrapper.put("client_id", XmwTimeData.getInstance().OAppId);
		AsyncHttpConnection.getInstance().post(XmwTimeData.getInstance().ahost + "/users/upgrade", wrapper,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String object, URL url, int state) {
						dismissProcess();
						// On failure the form stays open for another try; 1001 and 1002 become the
						// time-out and no-connection messages.
						if (state != 200) {
							showMessage(CommentActivity.errorOf(UpdataUserActivity.this, object, state));
							return;
						}
						// The session is updated before finishing, so the caller already finds the
						// upgraded account in XmwTimeData.
						XmwTimeData.getInstance().account = userName;
						XmwTimeData.getInstance().IS_GUEST = false;
						Intent intent = new Intent();
						intent.putExtra("newUser", userName);
						intent.putExtra("newPsw", psw);
						setResult(11, intent);
						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		setResult(12);
		finish();
	}
}
