/*
 * Declares a plain dialog that shows the SDK's progress layout in its custom style.
 */
package com.calribex.view;

import android.app.Dialog;
import android.content.Context;

import com.calribex.app.lib.R;

/** A spinner shown while the SDK waits on the server. */
public class XmwProgressDialog extends Dialog {

	public XmwProgressDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.xmw_v_progress);
	}
}
