/*
 * Stand-in for the Adjust attribution SDK (not the real one): only the members the SDK calls.
 * It logs what it is given and sends nothing.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

	public static void onResume() {
		Log.i("Adjust", "onResume");
	}

	public static void onPause() {
		Log.i("Adjust", "onPause");
	}

	public static void trackEvent(AdjustEvent event) {
		Log.i("Adjust", "trackEvent " + event.getEventToken());
	}
}
