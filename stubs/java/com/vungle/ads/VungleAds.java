// Stand-in for the Vungle SDK entry point (com.vungle.ads.VungleAds): init answers on the main looper.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class VungleAds {
    private static boolean initialized;

    /**
     * Accepts any non-empty app id with no network call, though Vungle checks it with its servers.
     */
    public static void init(Context context, String appId, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onError(new VungleError(VungleError.INVALID_APP_ID, "App id is missing"));
                return;
            }
            initialized = true;
            listener.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
