package com.calribex.view;

import android.app.Dialog;
import android.content.Context;

import com.calribex.app.lib.XmwR;

/** A spinner shown while the SDK waits on the server. */
public class XmwProgressDialog extends Dialog {

	public XmwProgressDialog(Context context) {
		super(context, XmwR.style.CustomDialog);
		setContentView(XmwR.layout.xmw_v_progress);
	}
}
