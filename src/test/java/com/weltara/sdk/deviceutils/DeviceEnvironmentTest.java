/*
 * Robolectric tests for DeviceEnvironment's persistent data folder and its alert dialog. The
 * folder tests check that the external files directory is the default choice and that the chosen
 * base is saved in the DeviceSettings preferences. They also check that a saved base is used only
 * while it still works. The resolved path sits in a static field, so setUp clears it before each
 * test and the second test clears it again partway through.
 */
package com.weltara.sdk.deviceutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceEnvironmentTest {
    /**
     * Preference key under which the base folder, without the muf_sdk suffix, is stored.
     */
    private static final String PATH_KEY = "__x__PersistPath_x__KEY__";
    private Activity activity;

    @Before
    public void setUp() {
        // The resolved path is cached for the process.
        ReflectionHelpers.setStaticField(DeviceEnvironment.class, "mPersistentDataPath", "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void persistentDataFolderIsExternalFilesDirAndRemembered() {
        String external = activity.getExternalFilesDir("").getAbsolutePath();

        String path = DeviceEnvironment.GetPersistentAssetsDataPath(activity);

        // The folder name and a trailing slash are added to the base, so callers can append a file
        // name directly.
        assertEquals(external + "/muf_sdk/", path);
        // Resolving the path also creates the folder.
        assertTrue(new File(path).isDirectory());
        assertEquals(external, activity.getSharedPreferences("DeviceSettings", 0).getString(PATH_KEY, ""));
    }

    @Test
    public void savedPathWinsWhileWritable() {
        SharedPreferences settings = activity.getSharedPreferences("DeviceSettings", 0);
        String saved = activity.getCacheDir().getAbsolutePath();
        // commit writes synchronously, so the next lookup sees the value.
        settings.edit().putString(PATH_KEY, saved).commit();
        // The cache directory exists and is writable, so the saved base is taken over the external
        // one.
        assertEquals(saved + "/muf_sdk/", DeviceEnvironment.GetPersistentAssetsDataPath(activity));

        ReflectionHelpers.setStaticField(DeviceEnvironment.class, "mPersistentDataPath", "");
        // A base that doesn't exist loses to the external files directory again.
        settings.edit().putString(PATH_KEY, saved + "/gone").commit();
        String external = activity.getExternalFilesDir("").getAbsolutePath();
        assertEquals(external + "/muf_sdk/", DeviceEnvironment.GetPersistentAssetsDataPath(activity));
    }

    @Test
    public void alertFromAnotherThreadShowsOnTheUiThread() throws Exception {
        Thread game = new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceEnvironment.ShowAlertDialog("Notice", "Saved");
            }
        });
        game.start();
        // After the join the alert has only been posted; idling the main looper shows it.
        game.join();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        // The single positive button is labelled Confirm.
        assertEquals("Confirm", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
