// Stand-in for Huawei's ads identifier client (com.huawei.hms.ads.identifier.AdvertisingIdClient):
// the OAID, made once and kept in the app's preferences; only with HMS Core (com.huawei.hwid) installed.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import com.dalrevex.stub.KeptId;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info(KeptId.get(context, "com.huawei.hwid", "hms_ads_id"));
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
