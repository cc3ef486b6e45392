/*
 * Stand-in for the Google Play billing helper (not the real one, and no billing service): only
 * the members the SDK calls. It answers unpaid, as a device without Google Play billing does:
 * setup fails with "Billing service unavailable on device". Only a test's own call to
 * setBillingAvailable(true) lets setup and purchases succeed.
 */
package com.android.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static boolean billingAvailable = false;
	private static int orders = 0;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** A test's switch: true lets setup and purchases succeed. */
	public static void setBillingAvailable(boolean available) {
		billingAvailable = available;
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(billingAvailable
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
				: unavailable());
	}

	/**
	 * Reports at once through the listener; Google's helper instead starts the Play purchase
	 * screen and reports only after handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (billingAvailable) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase("GPA.stand-in." + (++orders), sku, extraData));
		} else {
			listener.onIabPurchaseFinished(unavailable(), null);
		}
	}

	/**
	 * Always false, unlike Google's helper, which returns true for its own request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}

	private static IabResult unavailable() {
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing service unavailable on device. (response: 3:Billing Unavailable)");
	}
}
