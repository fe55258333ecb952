// Stand-in for Huawei's ads identifier client (com.huawei.hms.ads.identifier.AdvertisingIdClient):
// the OAID, made once and kept in the app's preferences; only with HMS Core (com.huawei.hwid) installed.
package com.huawei.hms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
        } catch (Exception e) {
            throw new IOException("HMS Core is missing");
        }
        SharedPreferences prefs = context.getSharedPreferences("hms_ads_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new Info(id);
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
