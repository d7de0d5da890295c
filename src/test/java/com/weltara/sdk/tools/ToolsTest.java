/*
 * Robolectric tests for the tools package. They cover ActivityUtil's resumed-activity lookup and
 * main-thread runner, ContextUtil's application and storage queries, and ZLib compression. They
 * also cover HEX encoding and JsonUtil's conversions between JSON and Java maps and lists. Each
 * test stands alone and shares no state beyond the Robolectric environment.
 */
package com.weltara.sdk.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void currentActivityIsTheResumedOne() {
        // Before any activity is built there is no record, so the lookup gives null.
        assertNull(ActivityUtil.getInstance().getCurrentActivity());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), ActivityUtil.getInstance().getCurrentActivity());

        // Pausing the first activity leaves the second as the only resumed one, so the lookup has
        // to move to it.
        first.pause();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(second, ActivityUtil.getInstance().getCurrentActivity());
    }

    @Test
    public void uiTaskRunsAtOnceOnTheMainThread() {
        // From another thread the task is posted: DeviceEnvironmentTest's alert goes that way.
        final Thread[] ranOn = new Thread[1];
        // A one-element array lets the anonymous task record its thread; the test itself runs on
        // the main looper thread, so the task ran before the call returned.
        ActivityUtil.runTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                ranOn[0] = Thread.currentThread();
            }
        });
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void applicationAndStorage() {
        assertSame(RuntimeEnvironment.getApplication(), ContextUtil.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), ContextUtil.getApplicationContext());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), ContextUtil.getExternalStoragePath());
        // Both paths are the Environment directories as absolute strings.
        assertEquals(Environment.getDownloadCacheDirectory().getAbsolutePath(), ContextUtil.getDownloadCachePath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(ContextUtil.isExternalStorageAvailable());
        assertFalse(ContextUtil.isExternalStorageReadOnly());

        // Read-only media counts as not available, yet reports read-only true.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(ContextUtil.isExternalStorageAvailable());
        assertTrue(ContextUtil.isExternalStorageReadOnly());
    }

    @Test
    public void zlibRoundTripsAnyBytes() {
        byte[] data = new byte[5000];
        // The fixed seed makes the random half the same on every run; the second half, 2500 'x'
        // bytes, makes the data compressible, so the packed form must come out shorter.
        new Random(7).nextBytes(data);
        Arrays.fill(data, 2500, 5000, (byte) 'x');

        byte[] packed = ZLib.compress(data);
        assertTrue(packed.length < data.length);
        assertArrayEquals(data, ZLib.uncompress(packed));
        // The stream overloads must round-trip too, with the compressed stream fed straight into
        // the stream decompressor.
        assertArrayEquals(data, ZLib.uncompress(new ByteArrayInputStream(ZLib.compress(new ByteArrayInputStream(data)))));
    }

    @Test
    public void zlibGivesNullForDataThatIsNotRawDeflate() {
        // A final block of the reserved type 3.
        assertNull(ZLib.uncompress(new byte[] { (byte) 0xff, 0x00 }));
    }

    @Test
    public void hexIsLowerCaseAndReadsBack() {
        byte[] bytes = { 0, 10, (byte) 0xff, 0x7f };
        // 0xff prints as ff, not as a sign-extended ffffffff, and 10 prints as 0a with its leading
        // zero.
        assertEquals("000aff7f", HEX.byte2Hex(bytes));
        assertArrayEquals(bytes, HEX.hex2Byte("000aff7f"));
    }

    @Test
    public void hexDropsAnOddCharacterAndStopsAtABadPair() {
        // With an odd length the last character is dropped, so abc becomes the single byte 0xab.
        assertArrayEquals(new byte[] { (byte) 0xab }, HEX.hex2Byte("abc"));
        // The result is sized from the text length, three bytes here; decoding stops at zz, so the
        // last two bytes stay zero and 11 is never read.
        assertArrayEquals(new byte[] { 0x0a, 0, 0 }, HEX.hex2Byte("0azz11"));
        assertNull(HEX.hex2Byte(null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jsonBecomesNestedMapsAndLists() throws Exception {
        // Covers a string, an int, a JSON null, an array nested inside an array, an object inside
        // an array and a nested object.
        JSONObject json = new JSONObject("{\"name\":\"hero\",\"level\":3,\"none\":null,"
                + "\"bag\":[1,[\"a\"],{\"gold\":9}],\"pos\":{\"x\":1.5}}");

        HashMap<String, Object> map = JsonUtil.jsonToHashMap(json);
        assertEquals("hero", map.get("name"));
        assertEquals(3, map.get("level"));
        // JSON null stays JSONObject.NULL rather than becoming Java null.
        assertSame(JSONObject.NULL, map.get("none"));
        // Numbers keep their JSON types, Integer 3 and Double 1.5.
        assertEquals(1.5, ((Map<String, Object>) map.get("pos")).get("x"));
        List<Object> bag = (List<Object>) map.get("bag");
        assertEquals(Arrays.asList("a"), bag.get(1));
        assertEquals(9, ((Map<String, Object>) bag.get(2)).get("gold"));

        assertEquals(Arrays.asList(1, "b"), JsonUtil.jsonToList(new JSONArray("[1,\"b\"]")));
    }

    @Test
    public void mapBecomesAJsonObjectOfStrings() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", "hero");
        map.put("missing", null);

        JSONObject json = new JSONObject(JsonUtil.MapToJson(map));
        assertEquals("hero", json.get("name"));
        // A null value is written as the string null, so every value in the object is a string.
        assertEquals("null", json.get("missing"));
        assertEquals(2, json.length());
        // An empty map gives an empty string, not {}.
        assertEquals("", JsonUtil.MapToJson(new HashMap<String, String>()));
    }
}
