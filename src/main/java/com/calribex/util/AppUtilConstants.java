/*
 * Static helper that hands a chat request to the QQ app through an Android view intent.
 */
package com.calribex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calribex.control.XmwLog;

public class AppUtilConstants {

	/** Opens a QQ chat with the service number; without QQ on the device it only logs. */
	public static void QQ(Context context, String number) {
		// When no installed app handles the mqqwpa scheme, startActivity throws
		// ActivityNotFoundException, which is caught below.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + number));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			XmwLog.e("QQ is not installed: " + e);
		}
	}
}
