/*
 * Runs ExampleActivity on a Robolectric device and prints what the player would see. It first
 * gives the device memory, disk and ANDROID_ID figures. It then builds the activity so onResume
 * starts the library, and waits for the background advertising-id lookup. Last, it moves the main
 * looper's clock on one second so the delayed play() runs, and reads both dialogs back.
 */
package com.weltara.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.weltara.sdk.deviceutils.DeviceUtilsManager;
import com.weltara.sdk.deviceutils.DroidDialog;
import com.weltara.sdk.mufsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/**
 * Starts ExampleActivity with Robolectric as the phone, lets the advertising-id lookup finish,
 * lets the game run its first second, and prints what the two dialogs show.
 * Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** The phone's own figures, which a Robolectric device leaves at zero or unset. */
    private static void giveThePhoneItsFigures() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 6L << 30 bytes is 6 GiB total and 2L << 30 is 2 GiB free; the long literal keeps the
        // shift from overflowing an int.
        mi.totalMem = 6L << 30;
        mi.availMem = 2L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // Block counts are 16 << 20 total, 8 << 20 free and 7 << 20 available; at 4096-byte blocks
        // the available count comes to 28672 MiB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 << 20, 8 << 20, 7 << 20);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @Test
    public void run() throws Exception {
        giveThePhoneItsFigures();
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // Polls every 50 ms for at most 100 rounds, about 5 seconds, while GetGPSAdId still gives
        // the text "null"; if the id never arrives the loop just ends without failing.
        for (int i = 0; i < 100 && DeviceUtilsManager.GetValue("GetGPSAdId").equals("null"); i++) {
            Thread.sleep(50);
        }
        // play() was posted with a 1000 ms delay, so the paused main looper has to be moved
        // forward a full second before it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // DroidDialog keeps the dialog it last showed in a static field, which is how the log
        // viewer opened inside play() is reached from here.
        TextView log = DroidDialog.mStaticCurrentDialog.findViewById(R.id.txtContent);
        System.out.println("log viewer shows: " + log.getText().toString().trim());
        // The latest alert is the welcome one that play() opens last.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("alert shows: " + shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
    }
}
