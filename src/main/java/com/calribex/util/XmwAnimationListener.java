/*
 * Adapts Animation.AnimationListener to AnimaCall, reporting false when an animation starts and
 * true when it ends.
 */
package com.calribex.util;

import android.view.animation.Animation;

import com.calribex.inface.AnimaCall;

/** Turns touch off while a slide runs and back on at its end, telling the screen through AnimaCall. */
public class XmwAnimationListener implements Animation.AnimationListener {

	/**
	 * Only mirrors the last reported value; the constructor's value is overwritten at the first
	 * start.
	 */
	private boolean cantouch;
	private final AnimaCall call;

	public XmwAnimationListener(boolean cantouch, AnimaCall call) {
		this.cantouch = cantouch;
		this.call = call;
	}

	public void onAnimationStart(Animation animation) {
		cantouch = false;
		call.onCall(cantouch);
	}

	public void onAnimationEnd(Animation animation) {
		cantouch = true;
		call.onCall(cantouch);
	}

	/**
	 * Repeats report nothing, so touch stays off until the final end.
	 */
	public void onAnimationRepeat(Animation animation) {
	}
}
