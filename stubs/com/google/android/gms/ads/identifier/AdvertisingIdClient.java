/*
 * Stand-in for Google Play services' advertising-id client, an ad service that no registry here
 * serves. It has only what the library reaches by reflection. The id is a random UUID made once
 * for the device and kept in the application's preferences; ad tracking is never limited.
 * Test and example class path only, never the library's.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }

    /**
     * Unlike Play services, this getAdvertisingIdInfo throws no checked exceptions and accepts
     * calls from the main thread, which the real client rejects.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("AdvertisingIdClient", Context.MODE_PRIVATE);
        String id = prefs.getString("id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new Info(id);
    }
}
