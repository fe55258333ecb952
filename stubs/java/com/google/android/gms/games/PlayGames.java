package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Play Games Services v2's entry points: the SDK is initialised once per app, and a
 * sign-in client is bound to an activity.
 */
public class PlayGames {
    static boolean initialized;
    static boolean authenticated;

    /**
     * Play Games Services v2 does this in PlayGamesSdk.initialize.
     */
    public static void initialize(Context context) {
        initialized = true;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }
}
