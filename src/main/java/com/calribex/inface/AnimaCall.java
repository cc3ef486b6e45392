/*
 * Callback through which a sliding screen learns when touches may pass.
 */
package com.calribex.inface;

/** Tells a screen whether touches may pass, as a slide starts (false) and ends (true). */
public interface AnimaCall {
	void onCall(boolean cantouch);
}
