/*
 * Reads device values by calling a no-argument method, named at run time, on the ShareDeviceUtils
 * singleton through reflection, and passes the debug flag on to it. The singleton is looked up
 * once and kept in ShareDeviceUtilsObj for later calls.
 */
package com.weltara.sdk.deviceutils;

import android.util.Log;

import java.lang.reflect.Method;

public class DeviceUtilsManager {
    private static final String TAG = "DeviceUtilsManager";
    /**
     * Controls only whether GetValue logs its failures here; setDebug also forwards it.
     */
    private static boolean mDebug = true;
    private static Object ShareDeviceUtilsObj = null;

    public static void setDebug(boolean v) {
        DeviceUtilsManager.mDebug = v;
        ShareDeviceUtils.getInstance().setDebug(DeviceUtilsManager.mDebug);
    }

    public static void Init() {
        ShareDeviceUtils.getInstance();
    }

    public static String GetValue(String funcName) {
        String result = "";

        try {
            Class cls = Class.forName("com.weltara.sdk.deviceutils." + "ShareDeviceUtils");

            if (ShareDeviceUtilsObj == null) {
                Method method = cls.getDeclaredMethod("getInstance");
                if (method != null) {
                    ShareDeviceUtilsObj = method.invoke(cls);
                }

                if (ShareDeviceUtilsObj == null) {
                    ShareDeviceUtilsObj = cls.newInstance();
                }
            }

            if (ShareDeviceUtilsObj != null) {
                Method method = cls.getDeclaredMethod(funcName);
                if (method != null) {
                    // String.valueOf turns a null return into the text "null"; any reflection
                    // failure, such as an unknown funcName, leaves result as the empty string.
                    result = String.valueOf(method.invoke(ShareDeviceUtilsObj));
                }
            }
        } catch (Exception e) {
            if (mDebug) {
                Log.e(TAG, "GetValue funcName " + funcName + ", Exception: " + e);
            }
        }

        return result;
    }
}
