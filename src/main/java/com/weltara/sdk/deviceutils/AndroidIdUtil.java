/*
 * Reads Settings.Secure ANDROID_ID for the given context, logging any throwable and returning
 * null, so callers such as Util.getAndroidId never see an exception.
 */
package com.weltara.sdk.deviceutils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class AndroidIdUtil {

	/**
	 * Settings.Secure ANDROID_ID, or null when it can't be read.
	 */
	public static String getAndroidId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable e) {
			Log.e("AndroidIdUtil", "getAndroidId, Throwable: " + e.toString());
		}
		return null;
	}
}
