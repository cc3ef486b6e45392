/*
 * Callback type for AsyncHttpConnection; onResponse runs once for each request, on the main
 * looper.
 */
package com.calribex.asynchttp;

import java.net.URL;

/**
 * Gets a request's answer on the main thread: the body (an error's body too) and the HTTP status,
 * or code 1001 (time-out) or 1002 (connection failed) with an empty or message body.
 */
public abstract class StringResponseHandler {

	protected abstract void onResponse(String body, URL url, int code);
}
