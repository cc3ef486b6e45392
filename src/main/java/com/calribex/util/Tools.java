/*
 * Collects static helpers used across the SDK: string checks, timestamps, the MD5 order signature,
 * app and network lookups, masking, clipboard, double-tap guarding and remote pictures. The only
 * state they keep is the last accepted click time, guarded by the class lock.
 */
package com.calribex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.calribex.data.XmwTimeData;
import com.calribex.model.PayInfo;
import com.calribex.network.AsynImageLoader;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** The SDK's small helpers: strings, times, the order sign, device facts, clicks and pictures. */
public class Tools {

	// far enough in the past that the first click is never taken as a fast one
	private static long lastClickTime = Long.MIN_VALUE / 2;

	/**
	 * Counts null, empty and whitespace-only strings as blank, because trim strips every character
	 * up to U+0020.
	 */
	public static boolean isNullString(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** The order's timestamp: Unix time in seconds. */
	public static String GetTimeNew() {
		// Integer division drops the milliseconds, so 12345678 ms becomes 12345.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The attribution's created_at: local time with its zone, e.g. 2024-05-01T13:01:28Z+0200. */
	public static String GetTimeNow() {
		// The quoted Z is a literal letter; the second, unquoted Z prints the real offset of the
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'Z", Locale.US).format(new Date());
	}

	/**
	 * The order's sign, as the server checks it: lowercase hex MD5 of its fields as they are sent
	 * (null as empty), the time sent as timestamp and the game's app key. The panda flag changes
	 * nothing in it.
	 */
	public static String signorder(PayInfo payinfo, boolean ispaypanda, String time) {
		XmwTimeData data = XmwTimeData.getInstance();
		// Field names, their order and the separators all enter the digest, so any change here
		// must match the server's check byte for byte.
		return MD5Ecnrypt.EncodeMD5Hex("account=" + sent(data.account)
				+ "&amount=" + sent(payinfo.getAmount())
				+ "&client_id=" + sent(data.OAppId)
				+ "&payment=" + sent(payinfo.getPayment())
				+ "&purchase_serial=" + sent(payinfo.getPurchase_serial())
				+ "&timestamp=" + time
				+ "&key=" + data.appkey);
	}

	/** A field as ParamsWrapper sends it. */
	private static String sent(String value) {
		return value == null ? "" : value;
	}

	public static boolean hasApplication(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** Numbers of 8 or more characters keep their first 3 and last 4; shorter ones only their last 2. */
	public static String ShowPhoneNumber(String phone) {
		// Example: 13812345678 gives 138****5678 and 12345 gives ***45, while one character or
		// none comes back unmasked.
		int head = phone.length() >= 8 ? 3 : 0;
		int tail = phone.length() >= 8 ? 4 : Math.min(2, phone.length());
		StringBuilder sb = new StringBuilder(phone.substring(0, head));
		for (int i = head; i < phone.length() - tail; i++) {
			sb.append('*');
		}
		return sb.append(phone.substring(phone.length() - tail)).toString();
	}

	public static void copyToClipboard(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces whatever the clipboard held with the text, labelled "text".
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/** The first network interface's hardware address as AA:BB:CC:DD:EE:FF; "" when none has one. */
	public static String getMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Interfaces without a hardware address, such as loopback, are skipped.
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// %02X prints a byte unsigned, so -1 becomes FF.
					sb.append(String.format("%02X", b));
				}
				return sb.toString();
			}
		} catch (SocketException e) {
		}
		return "";
	}

	/** True when called again within ms of the last click that passed. */
	public static synchronized boolean isFastClick(int ms) {
		long now = SystemClock.elapsedRealtime();
		// With ms 500, a pass at 1000 blocks a call at 1400 but lets one at 1600 through; a
		// blocked call never moves the mark.
		if (now - lastClickTime < ms) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static void setUrlImg(String url, ImageView view) {
		// The URL goes in the tag first because loadBitmap reads it from there. The main-looper
		// Handler makes the bitmap land on the UI thread whoever calls.
		view.setTag(url);
		new AsynImageLoader(new Handler(Looper.getMainLooper())).loadBitmap(view);
	}
}
