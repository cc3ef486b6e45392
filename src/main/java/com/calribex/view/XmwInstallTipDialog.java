/*
 * Builds the dialog that asks the user to install the wallet app, with text and an icon loaded
 * from a URL. Cancel closes it. The install button does nothing until setPositiveButton attaches a
 * listener, which has to dismiss the dialog itself if wanted.
 */
package com.calribex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calribex.app.lib.R;
import com.calribex.network.AsynImageLoader;

/** Asks to install the wallet app: its icon, name and description, Install and Cancel. */
public class XmwInstallTipDialog extends Dialog {

	private ImageView mIcon;
	private TextView mName, mMessage;

	public XmwInstallTipDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.xmw_v_install_tip);
		mIcon = (ImageView) findViewById(R.id.xmw_v_install_icon);
		mName = (TextView) findViewById(R.id.xmw_v_install_name);
		mMessage = (TextView) findViewById(R.id.xmw_v_install_message);
		findViewById(R.id.xmw_v_install_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setAppName(String name) {
		mName.setText(name);
	}

	public void setAppIcon(String url) {
		mIcon.setTag(url);
		// new Handler() binds to the calling thread's Looper, so call this from the UI thread for
		// the icon to be set there.
		new AsynImageLoader(new Handler()).loadBitmap(mIcon);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setPositiveButton(View.OnClickListener listener) {
		findViewById(R.id.xmw_v_install_ok).setOnClickListener(listener);
	}
}
