/*
 * One synchronized static method, so every button that calls it shares the same lastClickTime.
 */
package com.calribex.control;

import android.os.SystemClock;

/** Guards the pay and account-center buttons against repeated taps. */
public class Tools {

	private static final int FAST_CLICK_MS = 1000;
	// far enough in the past that the first click is never taken as a fast one
	private static long lastClickTime = Long.MIN_VALUE / 2;

	/** True when called again within a second of the last click that passed. */
	public static synchronized boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		// Example: clicks at 5000 and 5600 ms; the second is fast and does not move lastClickTime,
		// so a third click at 6100 passes.
		if (now - lastClickTime < FAST_CLICK_MS) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
