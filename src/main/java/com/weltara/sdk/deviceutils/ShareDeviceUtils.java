/*
 * Collects device, app and install-attribution values for reporting, computing most of them lazily
 * and caching them in the fields of one shared instance. getInstance sets the static context
 * before the first instance is built, and the constructor starts a background thread that fills
 * the advertising id and tracking flag, so readers of those fields may see null until that thread
 * finishes. GetDeviceUniqueIdentifier joins a hashed hardware id, the android id and the
 * advertising id, and saves them in the activity's preferences, where GetGPSAdId can later read
 * the advertising id back. Attribution getters reach an optional analytics class by reflection.
 */
package com.weltara.sdk.deviceutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.weltara.sdk.tools.ActivityUtil;
import com.weltara.sdk.tools.ContextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class ShareDeviceUtils {
	/**
	 * Class names tried in this order by GetAnalyticsObj; the first one that loads supplies the
	 * attribution values.
	 */
	private static final String ADJUSTCLASS = "com.weltara.sdk.analytics.adjust.ShareAdjust";
	private static final String APPSFLYERCLASS = "com.weltara.sdk.analytics.adjust.ShareAppsflyer";

	private static ShareDeviceUtils mInstance;

	public boolean mDebug = false;

	/**
	 * Written by the thread started in reloadPlayIds and read from callers' threads; volatile
	 * makes those writes visible across threads.
	 */
	volatile Boolean isTrackingEnabled;
	/**
	 * Set to "service" or "library" to record which lookup produced playAdId, or left null when
	 * neither did.
	 */
	volatile String playAdIdSource;
	volatile String playAdId;
	/**
	 * Cached results: each getter fills its field on the first call that finds it empty.
	 */
	String androidId;
	String macMd5;
	String deviceUniqueIdentifier;
	String deviceId;

	String idfa = "";
	String idfv = "";
	String osType = "2";
	String appName;
	String osName = "android";
	String versionCode;
	String country;
	String language;
	String osVersion;
	String deviceType;
	String deviceName;
	String cpuType;
	String eventTime;
	float systemMemory;
	String systemDisk;
	float availableMemory;
	String availableDisk;
	String networkName;
	String campaignName;
	String adGroupName;
	String creativeName;
	/**
	 * Name of the class that produced analyticsObj; GetAnalyticsValue needs it to find
	 * GetReportData, and it stays empty until a lookup succeeds.
	 */
	private String analyticsClazz = "";
	private Object analyticsObj = null;

	protected static Context mContext = null;

	protected static Activity mActivity = null;

	static final String TAG = "ShareDeviceUtils";

	/**
	 * mContext is already set by getInstance when this runs, so the background thread has a
	 * context to pass to its lookups.
	 */
	public ShareDeviceUtils() {
		reloadPlayIds();
	}

	/**
	 * The context is set before the instance is built because the constructor's thread reads it;
	 * mActivity is captured on the first call that finds a current activity and is kept afterwards
	 * rather than refreshed.
	 */
	public static ShareDeviceUtils getInstance() {
		if (mContext == null)
			mContext = ContextUtil.getApplicationContext();
		if (mInstance == null) {
			mInstance = new ShareDeviceUtils();
		}
		if (mActivity == null)
			mActivity = ActivityUtil.getInstance().getCurrentActivity();
		return mInstance;
	}

	public void setDebug(boolean isDebug) {
		mDebug = isDebug;
	}

	/**
	 * Returns the cached value, else the one saved in preferences, else builds one from the md5 of
	 * a hardware id, then the android id or "none", then the advertising id or "none". Example:
	 * with every lookup failing, the result is the md5 of the fallback constant followed by
	 * "nonenone".
	 */
	public String GetDeviceUniqueIdentifier() {
		Activity currentActivity = mActivity;

		if (deviceUniqueIdentifier != null && !deviceUniqueIdentifier.isEmpty())
			return deviceUniqueIdentifier;

		String result = null;
		SharedPreferences prefs = null;

		try {
			// If there is no activity yet, the exception is swallowed and prefs stays null; the
			// later writes then fail inside their own catch blocks, so the id is returned but not
			// saved.
			prefs = currentActivity.getPreferences(Context.MODE_PRIVATE);

			if (prefs != null) {
				result = prefs.getString("Muf_DeviceUniqueIdentifier", "");
				if (result != null && !result.isEmpty())
					return deviceUniqueIdentifier = result;
			}
		} catch (Throwable e) {
		}

		result = Util.getDeviceId(currentActivity);
		if (result == null || result.isEmpty()) {
			result = null;

			BufferedReader reader = null;

			try {
				final StringBuilder builder = new StringBuilder(1000);
				// Reads the whole interface address file; colons are then stripped, so "aa:bb"
				// becomes "aabb".
				reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"), 1024);
				char[] cbuf = new char[1024];

				while (true) {
					int offset = reader.read(cbuf);

					if (offset == -1)
						break;

					builder.append(String.valueOf(cbuf, 0, offset));
				}

				result = builder.toString();
				result = result.replace(":", "");
			} catch (Throwable e) {
			}

			// Closed outside the read block so the reader is released whether or not reading
			// failed.
			if (reader != null) {
				try {
					reader.close();
				} catch (Throwable e) {
				}
			}

			// Guarantees md5 a non-empty input when both the device id and the address file give
			// nothing.
			if (result == null || result.isEmpty())
				result = "00000000000000000000000000000000";
		}

		String deviceID = Util.md5(result);

		// android id
		result = AndroidIdUtil.getAndroidId(currentActivity);
		if (result == null || result.isEmpty())
			result = "none";

		String androidID = result;

		// GPS AID
		result = null;

		// Reflection avoids a compile-time dependency on Play services; a missing class or method
		// throws and leaves result null. This call runs on the caller's thread.
		gpsLookup:
		try {
			Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			if (clientClass == null)
				break gpsLookup;
			Method getAdvertisingIdInfoMethod = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
			if (getAdvertisingIdInfoMethod == null)
				break gpsLookup;
			Object infoObj = getAdvertisingIdInfoMethod.invoke(null, currentActivity);
			if (infoObj == null)
				break gpsLookup;
			Method getIdMethod = infoObj.getClass().getMethod("getId");
			if (getIdMethod == null)
				break gpsLookup;
			Object idObj = getIdMethod.invoke(infoObj);
			result = idObj.toString();
		} catch (Throwable e) {
		}

		// Saved under the same key that GetGPSAdId reads.
		try {
			if (result != null && !result.isEmpty()) {
				Editor edit = prefs.edit();
				edit.putString("GPSAdId", result);
				edit.apply();
			}
		} catch (Throwable e) {
		}

		if (result == null || result.isEmpty())
			result = "none";

		String gpsAID = result;

		// Joined with no separator, so the parts can't be split apart again by position unless
		// their lengths are known.
		deviceUniqueIdentifier = deviceID + androidID + gpsAID;

		try {
			Editor edit = prefs.edit();
			edit.putString("Muf_DeviceUniqueIdentifier", deviceUniqueIdentifier);
			edit.apply();
		} catch (Throwable e) {
		}

		return deviceUniqueIdentifier;
	}

	public String GetAppName() {
		if (TextUtils.isEmpty(appName)) {
			try {
				PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				int stringId = packageInfo.applicationInfo.labelRes;
				appName = mContext.getResources().getString(stringId);
			} catch (Exception e) {
				if (mDebug)
					Log.e(TAG, "GetAppName, Exception: " + e);
			}
		}
		return appName;
	}

	public String GetVersionCode() {
		if (TextUtils.isEmpty(versionCode)) {
			try {
				versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			} catch (Exception e) {
				if (mDebug)
					Log.e(TAG, "GetVersionCode, Exception: " + e);
			}
		}
		return versionCode;
	}

	public String GetDeviceId() {
		if (TextUtils.isEmpty(deviceId)) {
			// Until the advertising id is known, the android id alone is returned and nothing is cached.
			String gpsAdId = GetGPSAdId();
			if (gpsAdId == null)
				return GetAndroidId();
			// Example: android id "abc" and advertising id "x-y" are cached as "abcx-y".
			deviceId = GetAndroidId() + gpsAdId;
		}
		return deviceId;
	}

	/**
	 * Prefers the value from the background thread, then the one saved by
	 * GetDeviceUniqueIdentifier; returns null when neither exists.
	 */
	public String GetGPSAdId() {
		if (playAdId != null && !playAdId.isEmpty())
			return playAdId;

		Activity currentActivity = mActivity;
		String result = null;

		try {
			SharedPreferences prefs = currentActivity.getPreferences(Context.MODE_PRIVATE);
			result = prefs.getString("GPSAdId", "");

			if (result != null && !result.isEmpty()) {
				playAdId = result;
			}
		} catch (Throwable e) {
		}

		return playAdId;
	}

	public String GetAndroidId() {
		if (TextUtils.isEmpty(androidId)) {
			androidId = Util.getAndroidId(mContext);
		}
		return androidId;
	}

	/**
	 * Colons are removed before hashing, so the hash is of the bare hex digits.
	 */
	public String GetMacMD5() {
		if (TextUtils.isEmpty(macMd5)) {
			macMd5 = Util.getMacAddress(mContext);
			macMd5 = macMd5.replaceAll(":", "");
			macMd5 = Util.md5(macMd5);
		}
		return macMd5;
	}

	public String GetIdfa() {
		return idfa;
	}

	public String GetIdfv() {
		return idfv;
	}

	public String GetOsType() {
		return osType;
	}

	public String GetCountry() {
		if (TextUtils.isEmpty(country)) {
			try {
				country = Locale.getDefault().getCountry();
			} catch (Exception e) {
				if (mDebug)
					Log.e(TAG, "GetCountry, Exception: " + e);
			}
		}
		return country;
	}

	public String GetLanguage() {
		if (TextUtils.isEmpty(language)) {
			try {
				language = Locale.getDefault().getLanguage();
			} catch (Exception e) {
				if (mDebug)
					Log.e(TAG, "GetLanguage, Exception: " + e);
			}
		}
		return language;
	}

	public String GetOsName() {
		return osName;
	}

	public String GetDeviceName() {
		if (TextUtils.isEmpty(deviceName)) {
			try {
				deviceName = Build.MODEL;
			} catch (Exception e) {
				if (mDebug)
					Log.e(TAG, "GetDeviceName, Exception: " + e);
			}
		}
		return deviceName;
	}

	/**
	 * Only the size bits of screenLayout are compared; an undefined size falls to the default
	 * branch and the manufacturer name is used.
	 */
	public String GetDeviceType() {
		if (TextUtils.isEmpty(deviceType)) {
			try {
				switch (mContext.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) {
				case android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL:
				case android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL:
					deviceType = "phone";
					break;
				case android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE:
				case android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE:
					deviceType = "tablet";
					break;
				default:
					deviceType = Build.MANUFACTURER;
				}
			} catch (Exception e) {
				if (mDebug)
					Log.e(TAG, "GetDeviceType, Exception: " + e);
			}
		}
		return deviceType;
	}

	public String GetOsVersion() {
		if (TextUtils.isEmpty(osVersion)) {
			osVersion = Build.VERSION.RELEASE;
		}
		return osVersion;
	}

	/**
	 * The first supported ABI is used; the single-ABI lookup is the fallback when the list is
	 * empty or missing.
	 */
	public String GetCpuType() {
		if (TextUtils.isEmpty(cpuType)) {
			String[] abis = Util.getSupportedAbis();
			if (abis == null || abis.length == 0) {
				cpuType = Util.getCpuAbi();
			} else {
				cpuType = abis[0];
			}
		}
		return cpuType;
	}
	
	

	/**
	 * Not cached: recomputed on each call as whole seconds, e.g. 12,345 ms gives "12".
	 */
	public String GetEventTime() {
		eventTime = String.valueOf(System.currentTimeMillis() / 1000);
		return eventTime;
	}

	/**
	 * Multiplying by these factors turns bytes into MB or KB.
	 */
	private final static float MB = 1.0f / (1024 * 1024);
	private final static float KB = 1.0f / 1024;

	/**
	 * Recomputed on each call; e.g. totalMem of 4,294,967,296 bytes gives 4096. On failure the
	 * previous value is returned, 0 before any success.
	 */
	public float GetSystemMemory() {
		try {
			MemoryInfo mi = Util.GetMemoryInfo(mActivity);
			systemMemory = Math.round(mi.totalMem * MB);
		} catch (Exception e) {
			if (mDebug)
				Log.e(TAG, "GetSystemMemory, Exception: " + e);
		}
		return systemMemory;
	}

	/**
	 * Measures the data partition. Example for older APIs: 4096-byte blocks × 1,000,000 blocks =
	 * 4,096,000,000 bytes, giving "3906". Returns null if the first call fails.
	 */
	@SuppressLint("NewApi")
	public String GetSystemDisk() {
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = 0;
			long totalBlocks = 0;
			long totalSize = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				totalSize = stat.getTotalBytes();
			} else {
				blockSize = stat.getBlockSize();
				totalBlocks = stat.getBlockCount();
				totalSize = blockSize * totalBlocks;
			}
			systemDisk = "" + Math.round(totalSize * MB);
		} catch (Exception e) {
			if (mDebug)
				Log.e(TAG, "GetSystemDisk, Exception: " + e);
		}
		return systemDisk;
	}

	public float GetAvailableMemory() {
		try {
			MemoryInfo mi = Util.GetMemoryInfo(mActivity);
			availableMemory = Math.round(mi.availMem * MB);
		} catch (Exception e) {
			if (mDebug)
				Log.e(TAG, "GetAvailableMemory, Exception: " + e);
		}
		return availableMemory;
	}

	/**
	 * Same as GetSystemDisk but counts only the blocks available to the app.
	 */
	@SuppressLint("NewApi")
	public String GetAvailableDisk() {
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = 0;
			long totalBlocks = 0;
			long totalSize = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				totalSize = stat.getAvailableBytes();
			} else {
				blockSize = stat.getBlockSize();
				totalBlocks = stat.getAvailableBlocks();
				totalSize = blockSize * totalBlocks;
			}
			availableDisk = "" + Math.round(totalSize * MB);
		} catch (Exception e) {
			if (mDebug)
				Log.e(TAG, "GetAvailableDisk, Exception: " + e);
		}
		return availableDisk;
	}

	/**
	 * Cached only when non-empty; with no analytics class GetAnalyticsValue returns "", so the
	 * lookup is retried on each call.
	 */
	public String GetNetworkName() {
		if (TextUtils.isEmpty(networkName)) {
			networkName = GetAnalyticsValue("network");
		}
		return networkName;
	}

	public String GetCampaignName() {
		if (TextUtils.isEmpty(campaignName)) {
			campaignName = GetAnalyticsValue("campaign");
		}
		return campaignName;
	}

	public String GetAdGroupName() {
		if (TextUtils.isEmpty(adGroupName)) {
			adGroupName = GetAnalyticsValue("adgroup");
		}
		return adGroupName;
	}

	public String GetCreativeName() {
		if (TextUtils.isEmpty(creativeName)) {
			creativeName = GetAnalyticsValue("creative");
		}
		return creativeName;
	}

	/**
	 * Tries the first class, and on any exception the second. getInstance is invoked as a static
	 * method (its receiver is ignored); if it returns null, the no-argument constructor is used.
	 * When neither class loads, null is returned and the lookup runs again next time.
	 */
	private Object GetAnalyticsObj() {
		if (analyticsObj == null) {
			Method m = null;
			try {
				Class<?> c = Class.forName(ADJUSTCLASS);
				m = c.getDeclaredMethod("getInstance");
				if (m != null)
					analyticsObj = m.invoke(c);
				if (analyticsObj == null) {
					analyticsObj = c.newInstance();
				}
				analyticsClazz = c.getName();
			} catch (Exception e) {
				try {
					Class<?> c = Class.forName(APPSFLYERCLASS);
					m = c.getDeclaredMethod("getInstance");
					if (m != null)
						analyticsObj = m.invoke(c);
					if (analyticsObj == null) {
						analyticsObj = c.newInstance();
					}
					analyticsClazz = c.getName();
				} catch (Exception e1) {
				}
			}
		}
		return analyticsObj;
	}

	/**
	 * Returns "" when no analytics object exists or the call fails; a null from GetReportData
	 * becomes the string "null" through String.valueOf and is then cached by the caller.
	 */
	private String GetAnalyticsValue(String field) {
		String value = "";
		Object obj = GetAnalyticsObj();
		if (obj != null) {
			try {
				if (!TextUtils.isEmpty(analyticsClazz)) {
					Class<?> c = Class.forName(analyticsClazz);
					Method m = c.getMethod("GetReportData", String.class);
					if (m != null) {
						value = String.valueOf(m.invoke(obj, field));
					}
				}
			} catch (Exception e) {
				if (mDebug)
					Log.e(TAG, "GetAnalyticsValue, Exception: " + e);
			}
		}
		return value;
	}

	/**
	 * Each of up to three rounds asks the Play services client first, then the library helper, and
	 * stops at the first non-null value; the tracking flag is then fetched the same way. If every
	 * round fails, both fields stay null.
	 */
	void reloadPlayIds() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Fetch the advertising id, up to 3 attempts
				playAdIdSource = null;
				for (int i = 0; i < 3; i++) {
					try {
						GooglePlayServicesClient.GooglePlayServicesInfo info = GooglePlayServicesClient.getGooglePlayServicesInfo(mContext);
						playAdId = info.getGpsAdid();
						if (playAdId != null) {
							playAdIdSource = "service";
							break;
						}
					} catch (Exception e) {
						if (mDebug)
							Log.e(TAG, "reloadPlayIds, Exception: " + e);
					}

					playAdId = Util.getPlayAdId(mContext);
					if (playAdId != null) {
						playAdIdSource = "library";
						break;
					}
				}

				// Fetch the tracking flag, up to 3 attempts
				for (int i = 0; i < 3; i++) {
					try {
						GooglePlayServicesClient.GooglePlayServicesInfo info = GooglePlayServicesClient.getGooglePlayServicesInfo(mContext);
						isTrackingEnabled = info.isTrackingEnabled();
						if (isTrackingEnabled != null) {
							break;
						}
					} catch (Exception e) {
						if (mDebug)
							Log.e(TAG, "reloadPlayIds, Exception: " + e);
					}
					// Fall back to the library
					isTrackingEnabled = Util.isPlayTrackingEnabled(mContext);
					if (isTrackingEnabled != null)
						break;
				}
			}
		});
		// Thread start
		t.start();
	}
}
