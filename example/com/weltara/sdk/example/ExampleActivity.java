/*
 * Acts as a game's activity: every resume starts the library and schedules play() on the main
 * looper one second later. play() stores an attribution answer and reads every name in VALUE_NAMES
 * through DeviceUtilsManager.GetValue. It then appends a line to log.txt in the library's
 * persistent folder and opens the log viewer on that file and a welcome alert.
 */
package com.weltara.sdk.example;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.weltara.sdk.analytics.adjust.ShareAdjust;
import com.weltara.sdk.deviceutils.DeviceEnvironment;
import com.weltara.sdk.deviceutils.DeviceUtilsManager;
import com.weltara.sdk.deviceutils.DroidDialog;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The game's activity: it starts the library once it is in the foreground, and a second later the
 * game calls it by name, as an engine would.
 */
public class ExampleActivity extends Activity {
    /**
     * The names GetValue is asked for, in print order; a name the library doesn't know comes back
     * as an empty string rather than failing.
     */
    static final String[] VALUE_NAMES = {
            "GetAppName", "GetVersionCode", "GetCountry", "GetLanguage", "GetDeviceName", "GetDeviceType",
            "GetOsVersion", "GetCpuType", "GetEventTime", "GetOsType", "GetOsName", "GetIdfa", "GetIdfv",
            "GetSystemMemory", "GetAvailableMemory", "GetSystemDisk", "GetAvailableDisk",
            "GetAndroidId", "GetMacMD5", "GetDeviceId", "GetGPSAdId", "GetDeviceUniqueIdentifier",
            "GetNetworkName", "GetCampaignName", "GetAdGroupName", "GetCreativeName" };

    @Override
    protected void onResume() {
        super.onResume();
        DeviceUtilsManager.Init();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, 1000);
    }

    private void play() {
        // The attribution service's answer, as the attribution module would hold it.
        ShareAdjust.getInstance().setAttribution("Organic", "launch", "players", "banner");
        // Runs after setAttribution, so the last four names read back the values just stored.
        for (String name : VALUE_NAMES) {
            System.out.println(name + " = " + DeviceUtilsManager.GetValue(name));
        }

        // The folder path already ends in a slash, so the file name is appended directly.
        String logPath = DeviceEnvironment.GetPersistentAssetsDataPath(this) + "log.txt";
        try {
            // Opened in append mode, so each run adds one more line instead of replacing the file.
            FileWriter writer = new FileWriter(logPath, true);
            writer.write("level 1 started\n");
            writer.close();
        } catch (IOException e) {
            // A write failure is only printed; the viewer below still opens and shows its read
            // error instead.
            System.out.println("log.txt: " + e);
        }
        new DroidDialog.Builder(this).readFile(logPath).show();
        DeviceEnvironment.ShowAlertDialog("Welcome", "The log is at " + logPath);
    }
}
