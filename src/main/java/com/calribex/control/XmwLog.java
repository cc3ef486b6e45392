/*
 * Writes to Android's log under the tag XmwLog and sends failure reports, with the client id and
 * account from XmwTimeData. The answer to a report is only logged, so a failed report is neither
 * retried nor shown to the player.
 */
package com.calribex.control;

import android.content.Context;
import android.util.Log;

import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;

import java.net.URL;

/** The SDK's log, and its reports of failures to the server. */
public class XmwLog {

	private static final String TAG = "XmwLog";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	/** Reports a failure (title and its content) for the logged-in account to POST {ahost}/logs. */
	public static void sendLog(Context context, String title, String content) {
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("account", XmwTimeData.getInstance().account);
		params.put("title", title);
		params.put("content", content);
		// Every answer, including codes 1001 and 1002, is only written to the info log.
		AsyncHttpConnection.getInstance().post(XmwTimeData.getInstance().ahost + "/logs", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String body, URL url, int code) {
						i("sendLog " + code + ": " + body);
					}
				});
	}
}
