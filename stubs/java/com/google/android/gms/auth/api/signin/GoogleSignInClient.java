package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import java.util.UUID;

/**
 * Stand-in for Google Sign-In (Play services auth). The sign-in screen is the intent it hands
 * out: started for a result, it answers with the same intent, and the account read from it is the
 * device's Google account for the app's client id.
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_CLIENT_ID = "client_id";
    private final String clientId;

    public GoogleSignInClient(Activity activity, String clientId) {
        this.clientId = clientId;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms").putExtra(EXTRA_CLIENT_ID, clientId);
    }

    /**
     * The account in a sign-in answer, or null when the answer holds none.
     */
    public static Account getSignedInAccountFromIntent(Context context, Intent data) {
        if (data == null || data.getStringExtra(EXTRA_CLIENT_ID) == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Account account = new Account();
        account.id = String.valueOf(UUID.nameUUIDFromBytes(("google" + androidId).getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
        account.email = "user" + account.id + "@gmail.com";
        // A base64 JSON claim set, not a signed three-part JWT as Google issues, so servers
        // verifying signatures reject it.
        account.idToken = Base64.encodeToString(("{\"aud\":\"" + data.getStringExtra(EXTRA_CLIENT_ID) + "\",\"sub\":\"" + account.id + "\"}").getBytes(), Base64.NO_WRAP);
        return account;
    }

    public static class Account {
        public String id;
        public String email;
        public String idToken;
    }
}
