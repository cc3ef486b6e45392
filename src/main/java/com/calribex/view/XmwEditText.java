/*
 * Extends EditText with a clear icon at its right edge, shown only while the field is focused and
 * not empty. Tapping the icon empties the field and tells an optional OndelTouched listener. Focus
 * and text changes both recompute the icon's visibility.
 */
package com.calribex.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calribex.app.lib.R;

/** An input field with a clear button on its right while it has focus and text. */
public class XmwEditText extends EditText {

	public interface OndelTouched {
		void onItemOntouch();
	}

	private Drawable mClearDrawable;
	private OndelTouched ondelTouched;

	public XmwEditText(Context context) {
		this(context, null);
	}

	public XmwEditText(Context context, AttributeSet attrs) {
		// Passes the standard editTextStyle so the field is styled like a stock EditText.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public XmwEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mClearDrawable = context.getDrawable(R.drawable.xmw_v_clear);
		// The bounds are required because setCompoundDrawables draws a drawable at its own bounds,
		// which start empty.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		setClearDrawableVisible(false);
	}

	public void setOndelTouched(OndelTouched ondelTouched) {
		this.ondelTouched = ondelTouched;
	}

	/** The keyboard's Next action moves the focus to next. */
	public void setnextedit(final EditText next) {
		setImeOptions(EditorInfo.IME_ACTION_NEXT);
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					next.requestFocus();
					// Returning true consumes Next; other actions fall back to the default
					// handling.
					return true;
				}
				return false;
			}
		});
	}

	public void setClearDrawableVisible(boolean visible) {
		// Keeps the left, top and bottom drawables and swaps only the right one.
		Drawable[] d = getCompoundDrawables();
		// mClearDrawable is still null while TextView's constructor sets the first text.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearDrawableVisible(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		setClearDrawableVisible(hasFocus() && text.length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area runs from the icon's left edge, drawable padding included, to the inner
		// edge of the right padding. Width 600, paddingRight 20, a 48px icon and drawablePadding 8
		// give x from 524 to 580.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			// Clearing triggers onTextChanged, which hides the icon again.
			setText("");
			if (ondelTouched != null) {
				ondelTouched.onItemOntouch();
			}
		}
		// The event still reaches EditText, so focus and cursor handling go on normally.
		return super.onTouchEvent(event);
	}
}
