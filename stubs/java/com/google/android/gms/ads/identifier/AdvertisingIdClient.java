// Stand-in for Play services' advertising id client (com.google.android.gms.ads.identifier.AdvertisingIdClient):
// the device's advertising id, made once and kept in the app's preferences; only with Play services installed.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.dalrevex.stub.KeptId;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // Kept per app; Play services gives one advertising id for the whole device.
        return new Info(KeptId.get(context, "com.google.android.gms", "gms_ads_id"));
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
