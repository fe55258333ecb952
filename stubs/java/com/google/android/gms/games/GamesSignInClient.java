package com.google.android.gms.games;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for Play Games Services v2's GamesSignInClient: signs in the device's player (once the
 * SDK is initialised) and hands out a server auth code naming the player and the server client id.
 */
public class GamesSignInClient {
    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers a Boolean; Play Games Services v2 answers with an AuthenticationResult.
     */
    public Task<Boolean> signIn() {
        if (!PlayGames.initialized) {
            return new Task<>(false, new IllegalStateException("Play Games SDK is not initialized"));
        }
        PlayGames.authenticated = true;
        return new Task<>(true, null);
    }

    public Task<Boolean> isAuthenticated() {
        return new Task<>(PlayGames.authenticated, null);
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!PlayGames.authenticated || TextUtils.isEmpty(serverClientId)) {
            return new Task<>(null, new IllegalStateException("Not signed in or no server client id"));
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String playerId = "g" + (UUID.nameUUIDFromBytes(("pgs" + androidId).getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
        // A made-up code that Google's token endpoint will not exchange.
        return new Task<>("4/" + Base64.encodeToString((playerId + ":" + serverClientId).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE), null);
    }
}
