/*
 * Stand-in for the Google Play billing helper's purchase (not the real one): what a finished
 * purchase carries back to the SDK.
 */
package com.android.vending.util;

public class Purchase {

	private final String orderId;
	private final String sku;
	private final String developerPayload;

	/**
	 * Takes the fields directly, where Google's Purchase parses the purchase JSON.
	 */
	public Purchase(String orderId, String sku, String developerPayload) {
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
