package com.facebook.login;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager: signs in the device's Facebook user for the app
 * id given; the user id is derived from the device.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Activity activity, String applicationId, FacebookCallback<AccessToken> callback) {
        if (TextUtils.isEmpty(applicationId)) {
            callback.onError("Facebook application id is missing");
            return;
        }
        // No login screen and an immediate answer; the Facebook SDK opens a login dialog and
        // answers through a CallbackManager.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String userId = String.valueOf(UUID.nameUUIDFromBytes(("facebook" + androidId).getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
        AccessToken token = new AccessToken(UUID.nameUUIDFromBytes((applicationId + userId).getBytes()).toString(), applicationId, userId);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(token);
    }
}
