/*
 * Gives static access to the running Application and its Context without a Context being passed
 * in, and reports external storage state and paths. Each method catches any Throwable, logs it
 * under the tag ContextUtil and returns a fallback: null for the objects, false for the checks and
 * an empty string for the paths. getApplicationContext builds on getApplication, so a failed
 * reflective lookup reaches its caller as null.
 */
package com.weltara.sdk.tools;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.lang.reflect.Method;

public class ContextUtil {

    @SuppressWarnings("unused")
    public static Application getApplication() {
        // Stays null if any reflective step fails, so callers must check the result.
        Application oApplication = null;
        try {
            @SuppressWarnings("rawtypes")
            Class oActivityThread = Class.forName("android.app.ActivityThread");
            @SuppressWarnings("unchecked")
            Method oCurrentActivityThreadMethod = oActivityThread.getMethod("currentActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver; the object
            // it returns is then the receiver for getApplication below.
            Object oActivityThreadObj = oCurrentActivityThreadMethod.invoke(null);
            @SuppressWarnings("unchecked")
            Method oGetApplicationMethod = oActivityThread.getMethod("getApplication");
            oApplication = (Application) oGetApplicationMethod.invoke(oActivityThreadObj);
        } catch (Throwable e) {
            Log.e("ContextUtil", "getApplication, Throwable: " + e.toString());
        }
        return oApplication;
    }

    @SuppressWarnings("unused")
    public static Context getApplicationContext() {
        try {
            // When getApplication returned null this call throws NullPointerException, which the
            // catch turns into a null return.
            return ContextUtil.getApplication().getApplicationContext();
        } catch (Throwable e) {
            Log.e("ContextUtil", "getApplicationContext, Throwable: " + e.toString());
        }
        return null;
    }


    public static boolean isExternalStorageReadOnly() {
        try {
            String extStorageState = Environment.getExternalStorageState();
            // Only the read-only mounted state gives true; an unmounted or removed volume returns
            // false, the same value as a failure.
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            Log.e("ContextUtil", "isExternalStorageReadOnly, Throwable: " + e.toString());
        }
        return false;
    }

    @SuppressWarnings("unused")
    public static boolean isExternalStorageAvailable() {
        try {
            String extStorageState = Environment.getExternalStorageState();
            // A read-only mount is a different state, so it reports false here.
            if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            Log.e("ContextUtil", "isExternalStorageAvailable, Throwable: " + e.toString());
        }
        return false;
    }

    @SuppressWarnings("unused")
    public static String getExternalStoragePath() {
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Throwable e) {
            Log.e("ContextUtil", "isExternalStorageAvailable, Throwable: " + e.toString());
        }
        // An empty string, not null, marks failure.
        return "";
    }

    @SuppressWarnings({ "deprecation", "unused" })
    public static String getDownloadCachePath() {
        try {
            return Environment.getDownloadCacheDirectory().getAbsolutePath();
        } catch (Throwable e) {
            Log.e("ContextUtil", "isExternalStorageAvailable, Throwable: " + e.toString());
        }
        return "";
    }
}
