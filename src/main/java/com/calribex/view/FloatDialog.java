/*
 * Shows a small dialog pinned to the left middle of the screen with two buttons. One opens
 * XmwUserCenterActivity, and the other opens HotNewsActivity on the forum link. The window flags
 * set here let the game keep running and responding underneath.
 */
package com.calribex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calribex.app.lib.R;
import com.calribex.calribex.XmwUserCenterActivity;
import com.calribex.data.XmwTimeData;
import com.calribex.webview.HotNewsActivity;

/**
 * The floating button over the game, at the screen's left edge: account center and forum. It
 * neither dims the game nor takes its touches or keys.
 */
public class FloatDialog extends Dialog {

	public FloatDialog(final Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.xmw_v_float);
		Window window = getWindow();
		window.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// NOT_TOUCH_MODAL sends touches outside the dialog to the window below, and NOT_FOCUSABLE
		// leaves key input and the soft keyboard with the game.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// Removes any dimming the style or the Dialog default would apply.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		findViewById(R.id.xmw_v_float_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, XmwUserCenterActivity.class));
			}
		});
		findViewById(R.id.xmw_v_float_forum).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HotNewsActivity.class);
				intent.putExtra("title", context.getString(R.string.xmw_v_forum));
				// bbslink is read at tap time, so a link loaded after the dialog was built is
				// still used.
				intent.putExtra("titleurl", XmwTimeData.getInstance().bbslink);
				context.startActivity(intent);
			}
		});
	}
}
