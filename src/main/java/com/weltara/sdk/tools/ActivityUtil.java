/*
 * Uses reflection on Android's private ActivityThread to find the resumed activity when no
 * reference is passed in, and offers a helper that runs work on the main thread.
 * getCurrentActivity reads the thread's activity records and each activity's mResumed flag, and
 * returns the first resumed one. Any reflective failure ends in null.
 */
package com.weltara.sdk.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Finds the activity in the foreground without being handed one, from the activity records that
 * ActivityThread keeps (the same object ContextUtil reaches), and runs tasks on the main thread.
 */
public class ActivityUtil {
    /**
     * Created lazily by getInstance; it holds no state, so any instance behaves the same.
     */
    private static ActivityUtil mInstance = null;

    public static ActivityUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityUtil();
        }
        return mInstance;
    }

    /**
     * The recorded activity that is resumed, or null when there is none or a reflective step
     * fails.
     */
    public Activity getCurrentActivity() {
        try {
            Class<?> oActivityThread = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, hence the null receiver.
            Object oActivityThreadObj = oActivityThread.getMethod("currentActivityThread").invoke(null);
            Field oActivitiesField = oActivityThread.getDeclaredField("mActivities");
            oActivitiesField.setAccessible(true);
            // Resolved once on Activity itself, because the flag is declared there and not on
            // subclasses.
            Field oResumedField = Activity.class.getDeclaredField("mResumed");
            oResumedField.setAccessible(true);
            Map<?, ?> oActivities = (Map<?, ?>) oActivitiesField.get(oActivityThreadObj);
            // When more than one record is resumed, the map's order decides which comes back,
            // since the first match wins.
            for (Object oRecord : oActivities.values()) {
                Field oActivityField = oRecord.getClass().getDeclaredField("activity");
                oActivityField.setAccessible(true);
                Activity oActivity = (Activity) oActivityField.get(oRecord);
                if (oResumedField.getBoolean(oActivity)) {
                    return oActivity;
                }
            }
        } catch (Throwable e) {
            Log.e("ActivityUtil", "getCurrentActivity, Throwable: " + e.toString());
        }
        return null;
    }

    /**
     * Runs the task at once when called on the main thread, else posts it to the main looper.
     */
    public static void runTaskOnUIThread(Runnable task) {
        // Comparing loopers tells whether this is the main thread; there the task finishes before
        // this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // On any other thread the task is queued behind work already posted, so it runs later.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
