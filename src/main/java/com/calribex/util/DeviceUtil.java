/*
 * Reads the device model, OS release, Android ID and the host app's version name. Model and ID go
 * through a lazily made singleton, while OS release and version name are static and need no
 * instance.
 */
package com.calribex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/** The device and app facts the event reports carry. */
public class DeviceUtil {

	private static DeviceUtil instance;

	/**
	 * Synchronized so that two threads calling it first cannot create two instances.
	 */
	public static synchronized DeviceUtil getInstance() {
		if (instance == null) {
			instance = new DeviceUtil();
		}
		return instance;
	}

	private DeviceUtil() {
	}

	public String ANDROIDID(Context context) {
		// Read from Settings.Secure on every call, not cached.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The game's versionName; "" when the package manager does not know it. */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
