/*
 * Robolectric tests that ask DeviceUtilsManager.GetValue for values by name and compare each
 * answer with what the shadowed device was given. Before each test they clear the shared
 * ShareDeviceUtils object with its static context and activity, set ANDROID_ID to a1b2c3, and
 * build a resumed Activity. Several expected values are built from the id AdvertisingIdClient
 * returns in the test environment. One test holds that client's class lock to control when the
 * background lookup can finish.
 */
package com.weltara.sdk.deviceutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.weltara.sdk.analytics.adjust.ShareAdjust;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsManagerTest {
    /**
     * Kept so the preferences test can take the first activity through pause, stop and destroy.
     */
    private ActivityController<Activity> controller;

    /** ShareDeviceUtils and DeviceUtilsManager keep the shared object across tests in one run. */
    static void resetSharedState() {
        ReflectionHelpers.setStaticField(ShareDeviceUtils.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DeviceUtilsManager.class, "ShareDeviceUtilsObj", null);
        ShareDeviceUtils.mContext = null;
        ShareDeviceUtils.mActivity = null;
    }

    @Before
    public void setUp() {
        resetSharedState();
        // Set before the activity is built; a1b2c3 appears again in GetAndroidId, GetDeviceId and
        // the unique identifier.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        controller = Robolectric.buildActivity(Activity.class).setup();
    }

    private static String adId() {
        // Expected values use the id this client returns rather than a fixed string.
        return AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
    }

    @Test
    public void appAndDeviceFactsByName() {
        assertEquals("MUF SDK", DeviceUtilsManager.GetValue("GetAppName"));
        assertEquals("1.0", DeviceUtilsManager.GetValue("GetVersionCode"));
        assertEquals(Locale.getDefault().getCountry(), DeviceUtilsManager.GetValue("GetCountry"));
        assertEquals(Locale.getDefault().getLanguage(), DeviceUtilsManager.GetValue("GetLanguage"));
        assertEquals(Build.MODEL, DeviceUtilsManager.GetValue("GetDeviceName"));
        assertEquals("phone", DeviceUtilsManager.GetValue("GetDeviceType"));
        assertEquals(Build.VERSION.RELEASE, DeviceUtilsManager.GetValue("GetOsVersion"));
        assertEquals(Build.SUPPORTED_ABIS[0], DeviceUtilsManager.GetValue("GetCpuType"));
        long now = System.currentTimeMillis() / 1000;
        // GetEventTime is in whole seconds; the one-second tolerance covers a tick between the two
        // reads.
        assertTrue(Math.abs(Long.parseLong(DeviceUtilsManager.GetValue("GetEventTime")) - now) <= 1);
        assertEquals("2", DeviceUtilsManager.GetValue("GetOsType"));
        assertEquals("android", DeviceUtilsManager.GetValue("GetOsName"));
        assertEquals("", DeviceUtilsManager.GetValue("GetIdfa"));
        assertEquals("", DeviceUtilsManager.GetValue("GetIdfv"));
        // An unknown name also gives the empty string, like GetIdfa and GetIdfv.
        assertEquals("", DeviceUtilsManager.GetValue("GetNoSuchValue"));

        // The shared object is dropped before the +large qualifier is applied, so a fresh one
        // reads the new screen size.
        resetSharedState();
        RuntimeEnvironment.setQualifiers("+large");
        assertEquals("tablet", DeviceUtilsManager.GetValue("GetDeviceType"));
    }

    @Test
    public void memoryAndDiskInMebibytes() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Both figures are in bytes; they come back as MiB with a decimal, 4096.0 and 1536.0,
        // while disk figures come back as whole numbers.
        mi.totalMem = 4096L * 1024 * 1024;
        mi.availMem = 1536L * 1024 * 1024;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(mi);
        // 4096-byte blocks: 262144 of them are 1024 MiB, 65536 are 256 MiB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 98304, 65536);

        assertEquals("4096.0", DeviceUtilsManager.GetValue("GetSystemMemory"));
        assertEquals("1536.0", DeviceUtilsManager.GetValue("GetAvailableMemory"));
        // GetAvailableDisk follows the third count, the available blocks, and not the second: the
        // 98304 free blocks would have given 384 MiB.
        assertEquals("1024", DeviceUtilsManager.GetValue("GetSystemDisk"));
        assertEquals("256", DeviceUtilsManager.GetValue("GetAvailableDisk"));
    }

    @Test
    public void deviceIds() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A WifiInfo has to be installed before its MAC can be set.
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(wm.getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");

        assertEquals("a1b2c3", DeviceUtilsManager.GetValue("GetAndroidId"));
        // Expects a fixed 32-character lower-case hex value for that address.
        assertEquals("d6ce01d2e191f83c4396ee41eed4e076", DeviceUtilsManager.GetValue("GetMacMD5"));
    }

    @Test
    public void advertisingIdFromStartUpAndDebugSwitch() throws Exception {
        // While this lock is held, the background lookup started by Init can't finish, so
        // GetDeviceId is still the bare ANDROID_ID.
        synchronized (AdvertisingIdClient.class) {
            // The lookup waits for the client here: no advertising id yet, and none is cached.
            DeviceUtilsManager.Init();
            assertEquals("a1b2c3", DeviceUtilsManager.GetValue("GetDeviceId"));
        }
        ShareDeviceUtils utils = ReflectionHelpers.getStaticField(ShareDeviceUtils.class, "mInstance");
        // Waits up to 100 rounds of 50 ms for the lookup to record where the id came from.
        for (int i = 0; i < 100 && utils.playAdIdSource == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("library", utils.playAdIdSource);
        assertEquals(adId(), DeviceUtilsManager.GetValue("GetGPSAdId"));
        // Once the id has arrived, GetDeviceId becomes the ANDROID_ID with the advertising id
        // appended.
        assertEquals("a1b2c3" + adId(), DeviceUtilsManager.GetValue("GetDeviceId"));

        // With debug off, an unknown name logs nothing under DeviceUtilsManager; the finally turns
        // debug back on so later tests log as before.
        try {
            DeviceUtilsManager.setDebug(false);
            assertFalse(utils.mDebug);
            DeviceUtilsManager.GetValue("GetNoSuchValue");
            assertTrue(ShadowLog.getLogsForTag("DeviceUtilsManager").isEmpty());
        } finally {
            DeviceUtilsManager.setDebug(true);
        }
        assertTrue(utils.mDebug);
        DeviceUtilsManager.GetValue("GetNoSuchValue");
        // With debug back on, the same call adds exactly one log entry, taking the count from 0 to
        // 1.
        assertEquals(1, ShadowLog.getLogsForTag("DeviceUtilsManager").size());
    }

    @Test
    public void deviceUniqueIdentifierIsKeptInTheActivitysPreferences() {
        // The device id can only be read with this permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("123");

        // Expected value: a fixed hex prefix, then the ANDROID_ID, then the advertising id.
        String expected = "202cb962ac59075b964b07152d234b70" + "a1b2c3" + adId();
        assertEquals(expected, DeviceUtilsManager.GetValue("GetDeviceUniqueIdentifier"));

        // A later start on another activity of the same class reads the kept value back.
        controller.pause().stop().destroy();
        resetSharedState();
        // The telephony id changes to 456, yet the kept value comes back unchanged, so it is read
        // back rather than built again.
        shadowOf(tm).setDeviceId("456");
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(second);
        assertEquals(expected, DeviceUtilsManager.GetValue("GetDeviceUniqueIdentifier"));
    }

    @Test
    public void attributionFromTheAnalyticsModule() {
        // Arguments go in the order network, campaign, ad group, creative, matching the four names
        // read below.
        ShareAdjust.getInstance().setAttribution("Organic", "spring", "group-a", "banner-1");

        assertEquals("Organic", DeviceUtilsManager.GetValue("GetNetworkName"));
        assertEquals("spring", DeviceUtilsManager.GetValue("GetCampaignName"));
        assertEquals("group-a", DeviceUtilsManager.GetValue("GetAdGroupName"));
        assertEquals("banner-1", DeviceUtilsManager.GetValue("GetCreativeName"));
    }
}
