/*
 * Runs one Google sign-in at a time through the activity-result flow. login stores the callback
 * and a weak reference to the activity, then starts the sign-in intent under REQUEST_CODE_SIGN_IN.
 * The host must forward its onActivityResult here, so the account can be read and the stored
 * callback answered once. The weak reference lets the activity be collected while the sign-in
 * screen is up. A new login replaces any callback still pending.
 */
package com.dalrevex.sdk.firebase.authentication;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.lang.ref.WeakReference;

/**
 * Google sign-in: login starts the sign-in screen for a result, onActivityResult reads the account
 * and answers the callback of that login.
 */
public class GoogleSignIn {
    public static final int REQUEST_CODE_SIGN_IN = 9001;
    private static GoogleSignIn INSTANCE;
    private SignInCallback callback;
    private WeakReference<Activity> activityWeak;

    public interface SignInCallback {
        /**
         * userInfo is the account as JSON (id, email, idToken).
         */
        void onSuccess(String openId, String userInfo);

        void onFailure(int code, String msg);
    }

    public static synchronized GoogleSignIn getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GoogleSignIn();
        }
        return INSTANCE;
    }

    public void login(Activity activity, String clientId, SignInCallback callback) {
        this.callback = callback;
        this.activityWeak = new WeakReference<>(activity);
        activity.startActivityForResult(new GoogleSignInClient(activity, clientId).getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or arriving when no login is pending, pass through
        // untouched.
        if (requestCode != REQUEST_CODE_SIGN_IN || callback == null) {
            return;
        }
        SignInCallback cb = callback;
        // The callback is cleared before it is answered, so a second delivery of the same result
        // finds none and returns early.
        callback = null;
        Activity activity = activityWeak.get();
        // A result other than RESULT_OK, or an activity already collected, counts as a failure
        // without reading the intent.
        GoogleSignInClient.Account account = resultCode == Activity.RESULT_OK && activity != null
                ? GoogleSignInClient.getSignedInAccountFromIntent(activity, data) : null;
        Logger.print("GoogleSignIn - onActivityResult", resultCode, account == null ? null : account.id);
        if (account == null) {
            cb.onFailure(-1, "Google sign in canceled or failed");
            return;
        }
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("id", account.id);
        userInfo.addProperty("email", account.email);
        userInfo.addProperty("idToken", account.idToken);
        cb.onSuccess(account.id, userInfo.toString());
    }
}
