/*
 * Builds a two-button confirmation dialog whose title and message are fixed at construction.
 * Callers then label the buttons and attach one listener to each.
 */
package com.calribex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calribex.app.lib.R;

/**
 * A title, a message and two buttons. The first button (first text of setButtonText) is served
 * by setNegativeButton's listener, the second by setPositiveButton's.
 */
public class WKDialog extends Dialog {

	private Button mFirst, mSecond;

	public WKDialog(Context context, String title, String content) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.xmw_v_wkdialog);
		((TextView) findViewById(R.id.xmw_v_wk_title)).setText(title);
		((TextView) findViewById(R.id.xmw_v_wk_content)).setText(content);
		mFirst = (Button) findViewById(R.id.xmw_v_wk_first);
		mSecond = (Button) findViewById(R.id.xmw_v_wk_second);
	}

	/**
	 * Until this is called, the buttons show whatever text the layout gives them.
	 */
	public void setButtonText(String first, String second) {
		mFirst.setText(first);
		mSecond.setText(second);
	}

	/**
	 * Taps reach only the listener, and nothing here dismisses the dialog, so the listener must do
	 * it when wanted.
	 */
	public void setPositiveButton(View.OnClickListener listener) {
		mSecond.setOnClickListener(listener);
	}

	public void setNegativeButton(View.OnClickListener listener) {
		mFirst.setOnClickListener(listener);
	}
}
