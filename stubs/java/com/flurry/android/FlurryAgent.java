/*
 * Stand-in for the Flurry analytics agent (not the real one): only the members the SDK calls.
 * It logs what it is given and sends nothing.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	public static void logEvent(String eventId) {
		Log.i("FlurryAgent", eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i("FlurryAgent", eventId + " " + parameters);
	}
}
