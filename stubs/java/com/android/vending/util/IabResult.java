/*
 * Stand-in for the Google Play billing helper's result (not the real one): a response code and
 * its message; 0 is success.
 */
package com.android.vending.util;

public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Gives the text only; Google's helper appends a response description.
	 */
	public String getMessage() {
		return message;
	}
}
