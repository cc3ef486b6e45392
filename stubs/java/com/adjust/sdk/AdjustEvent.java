/*
 * Stand-in for the Adjust attribution SDK's event (not the real one): it holds the event token.
 */
package com.adjust.sdk;

public class AdjustEvent {

	private final String eventToken;

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public String getEventToken() {
		return eventToken;
	}
}
