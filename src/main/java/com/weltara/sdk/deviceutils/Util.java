/*
 * Gathers raw device values for ShareDeviceUtils: the telephony device id, ANDROID_ID, the Wi-Fi
 * MAC, CPU ABIs, memory figures and the Google Play advertising id, plus an MD5 helper. Each
 * getter wraps its platform call in a catch of Throwable and logs under the tag Util. The
 * advertising-id getters reach Play services only through reflection. getPlayAdId and
 * isPlayTrackingEnabled each make their own lookup, so asking for both costs two.
 */
package com.weltara.sdk.deviceutils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.weltara.sdk.tools.HEX;

import java.lang.reflect.Method;
import java.security.MessageDigest;

/**
 * Device helpers for ShareDeviceUtils. Each returns null (getMacAddress "") where the value can't
 * be had or isn't permitted, instead of throwing.
 */
public class Util {
	static final String TAG = "Util";

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Needs the phone-state permission; without it the call throws and the catch turns
			// that into null.
			return tm.getDeviceId();
		} catch (Throwable e) {
			Log.e(TAG, "getDeviceId, Throwable: " + e);
		}
		return null;
	}

	/**
	 * Lower-case hex of the MD5 of the text's UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			// Any failure, such as a null text, is logged and gives null.
			return HEX.byte2Hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Throwable e) {
			Log.e(TAG, "md5, Throwable: " + e);
		}
		return null;
	}

	public static String getAndroidId(Context context) {
		return AndroidIdUtil.getAndroidId(context);
	}

	/**
	 * The Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff", "" when it can't be read.
	 */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			// A null address falls through to the empty string below.
			if (mac != null)
				return mac;
		} catch (Throwable e) {
			Log.e(TAG, "getMacAddress, Throwable: " + e);
		}
		return "";
	}

	public static String[] getSupportedAbis() {
		return Build.SUPPORTED_ABIS;
	}

	@SuppressWarnings("deprecation")
	public static String getCpuAbi() {
		return Build.CPU_ABI;
	}

	public static MemoryInfo GetMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		// Fills the fresh MemoryInfo in place; totalMem and availMem are in bytes.
		am.getMemoryInfo(mi);
		return mi;
	}

	public static String getPlayAdId(Context context) {
		Object info = getAdvertisingIdInfo(context);
		// getId is also called by reflection, so a failure there gives null too.
		return info == null ? null : (String) invoke(info, "getId");
	}

	/**
	 * True when the user has not limited ad tracking; null without Google Play services.
	 */
	public static Boolean isPlayTrackingEnabled(Context context) {
		Object info = getAdvertisingIdInfo(context);
		Boolean limited = info == null ? null : (Boolean) invoke(info, "isLimitAdTrackingEnabled");
		// Inverts the limit flag, so limited true gives false, while null passes through
		// unchanged.
		return limited == null ? null : !limited;
	}

	/**
	 * Google Play services' AdvertisingIdClient.Info, reached by reflection so that Play services
	 * stays optional; null where it isn't there.
	 */
	private static Object getAdvertisingIdInfo(Context context) {
		try {
			Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Method getInfoMethod = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
			// The method is static, so the receiver is null; an exception thrown inside the call
			// arrives wrapped and is caught below just like a missing class.
			return getInfoMethod.invoke(null, context);
		} catch (Throwable e) {
			Log.e(TAG, "getAdvertisingIdInfo, Throwable: " + e);
		}
		return null;
	}

	private static Object invoke(Object obj, String methodName) {
		try {
			// Looks up a public no-argument method by name on the object's runtime class.
			return obj.getClass().getMethod(methodName).invoke(obj);
		} catch (Throwable e) {
			Log.e(TAG, methodName + ", Throwable: " + e);
		}
		return null;
	}
}
