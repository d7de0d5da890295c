/*
 * Picks and caches a writable directory for persistent SDK data, and shows simple alert dialogs
 * from any thread. GetPersistentDataPath tries three places in order: a path remembered in the
 * "DeviceSettings" preferences, the app-specific external files directory, and the internal files
 * directory. It probes the first two with IsPathWriteable and keeps the chosen path in a static
 * field and in preferences. GetPersistentAssetsDataPath appends a subfolder to that choice and
 * creates it. Because of the static cache, the first call that picks a path fixes it for the rest
 * of the process.
 */
package com.weltara.sdk.deviceutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.weltara.sdk.tools.ActivityUtil;

import java.io.File;

public class DeviceEnvironment {
    /**
     * Process-wide cache of the chosen directory; empty means no choice has been made yet, which
     * GetPersistentDataPath checks first.
     */
    private static String mPersistentDataPath = "";
    private static boolean checkSDCardStatus()
    {
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * Returns true only when creating and then deleting a probe file inside path raises nothing; a
     * leftover probe is removed first so creation starts clean. Null or empty paths return false
     * without touching the disk.
     */
    private static boolean IsPathWriteable(String path)
    {
        boolean success = false;

        if (path == null || path.isEmpty()) {
            return success;
        }

        try {
            File f = new File(path, "____x_y_z____");
            if (f.exists()) {
                f.delete();
            }

            f.createNewFile();
            f.delete();
            success = true;
        } catch (Throwable t) {
            Log.e("Native", t.toString());
        }

        return success;
    }

    private static void SavePersistentDataPathToSharedPreferences(SharedPreferences settings, String key, String path)
    {
        // Null or empty arguments are ignored, which covers the case where getSharedPreferences
        // failed and settings stayed null.
        if (settings == null || key == null || path == null || key.isEmpty() || path.isEmpty() ) {
            return;
        }

        try {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, path);
            // apply writes asynchronously, so the stored value may land after this method returns.
            editor.apply();
        } catch (Throwable t) {
            Log.e("Native", t.toString());
        }
    }

    private static String GetPersistentDataPath(Activity activity)
    {
        if ( !mPersistentDataPath.isEmpty() ) {
            return mPersistentDataPath;
        }

        SharedPreferences settings = null;

        // ----------------------------------------------------------------
        // -- Try Load From SharedPreferences.
        // ----------------------------------------------------------------
        try {
            String cacheFilePathKey = "__x__PersistPath_x__KEY__";
            settings = activity.getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE);
            String value = settings.getString(cacheFilePathKey, "");
            // A remembered path is reused only while it is still writable; otherwise control falls
            // through to the next option.
            if (!value.isEmpty() && IsPathWriteable(value)) {
                mPersistentDataPath = value;
                return mPersistentDataPath;
            }
        } catch (Throwable t) {
            Log.e("Native", t.toString());
        }

        // ----------------------------------------------------------------
        // -- Try ExternalFilesDir.
        // ----------------------------------------------------------------
        try {
            String cacheFilePathKey = "__x__PersistPath_x__KEY__";
            // getExternalFilesDir can return null when external storage is unavailable; the
            // resulting exception is caught and logged, and control moves on to the internal
            // directory.
            String path = activity.getExternalFilesDir("").getAbsolutePath();
            if (!path.isEmpty() && IsPathWriteable(path)) {
                mPersistentDataPath = path;
                SavePersistentDataPathToSharedPreferences(settings, cacheFilePathKey, mPersistentDataPath);
                return mPersistentDataPath;
            }
        } catch (Throwable t) {
            Log.e("Native", t.toString());
        }

        // ----------------------------------------------------------------
        // -- Whatever, Default FilesDir.
        // ----------------------------------------------------------------
        mPersistentDataPath = activity.getFilesDir().getAbsolutePath();
        SavePersistentDataPathToSharedPreferences(settings, "__x__PersistPath_x__KEY__", mPersistentDataPath);
        return mPersistentDataPath;
    }

    public static String GetPersistentAssetsDataPath(Activity activity) {
        String persistentPath = GetPersistentDataPath(activity);
        // The result always ends with a slash, so callers can append file names directly.
        String persistentAssetsPath = persistentPath + "/muf_sdk/";

        try {
            File file = new File(persistentAssetsPath);
            if (!file.exists()) {
                // A failed mkdirs is not reported; the path is returned either way.
                file.mkdirs();
            }
        } catch (Throwable t) {
            Log.e("Native", t.toString());
        }

        return persistentAssetsPath;
    }

    public static void ShowAlertDialog(final String title, final String content)
    {
        // Posted to the UI thread, where dialogs are built; any failure inside is swallowed and
        // nothing is shown.
        ActivityUtil.runTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(ActivityUtil.getInstance().getCurrentActivity())
                            .setTitle(title)
                            .setMessage(content)
                            .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create()
                            .show();
                }
                catch (Throwable t) {
                }
            }
        });
    }
}
