/*
 * Callback through which the SDK reports each finished request's outcome to the game.
 */
package com.calribex.inface;

/** What the SDK answers the game: a result code (0 success, 99 cancelled or failed) and its info. */
public interface XmwIDispatcherCallback {
	void onFinished(int resultCode, String resultInfo);
}
