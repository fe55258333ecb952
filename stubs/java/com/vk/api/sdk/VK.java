/*
 * Calls back at once without a sign-in screen, which the VK SDK shows.
 */
package com.vk.api.sdk;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the VK SDK's sign-in: signs in the device's VK user for the app id given; the user
 * id is derived from the device.
 */
public class VK {

    public interface AuthCallback {
        void onLogin(String userId, String accessToken);

        void onLoginFailed(String error);
    }

    public static void login(Activity activity, String appId, AuthCallback callback) {
        if (TextUtils.isEmpty(appId)) {
            callback.onLoginFailed("VK app id is missing");
            return;
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        long userId = UUID.nameUUIDFromBytes(("vk" + androidId).getBytes()).getMostSignificantBits() & 0x7fffffffL;
        callback.onLogin(String.valueOf(userId), UUID.nameUUIDFromBytes((appId + userId).getBytes()).toString());
    }
}
