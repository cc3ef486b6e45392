/*
 * One-button tip dialog. The constructor inflates the tip layout into this Dialog with the
 * CustomDialog style. Callers fill in the title, content and button text through the setters, or
 * reach the views directly to attach listeners. The content scrolls inside its own view, and both
 * texts can be selected and copied.
 */
package com.calribex.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calribex.app.lib.R;
import com.calribex.util.Tools;

public class XmwTipDialog extends Dialog {

	private Button mTvSure;
	private TextView mTvTitle, mTvContent;

	public XmwTipDialog(Context context) {
		super(context, R.style.CustomDialog);
		initView();
	}

	public TextView getTitleView() {
		return mTvTitle;
	}

	public TextView getSureView() {
		return mTvSure;
	}
	

	/**
	 * No default listener is set, so the button does nothing until one is given here or through
	 * getSureView().
	 */
	public void setSureListener(View.OnClickListener listener) {
		mTvSure.setOnClickListener(listener);
	}

	public TextView getContentView() {
		return mTvContent;
	}

	/**
	 * A null or empty title falls back to the confirm_title resource; setSure falls back to ensure
	 * in the same way.
	 */
	public void setTitle(String title) {
		if (Tools.isNullString(title)) {
			mTvTitle.setText(R.string.confirm_title);
		} else {
			mTvTitle.setText(title);
		}
	}

	public void setSure(String sure) {
		if (Tools.isNullString(sure)) {
			mTvSure.setText(R.string.ensure);
		} else {
			mTvSure.setText(sure);
		}
	}

	public void setContent(String content) {
		mTvContent.setText(content);
	}

	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.xmwtip_layout, null);
		mTvSure = (Button) view.findViewById(R.id.xmwtipa);
		mTvTitle = (TextView) view.findViewById(R.id.tip_title);
		mTvTitle.setTextIsSelectable(true);
		mTvContent = (TextView) view.findViewById(R.id.tip_message);
		mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		mTvContent.setTextIsSelectable(true);
		setContentView(view);
	}
}
