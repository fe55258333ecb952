/*
 * Static helpers over Firebase Messaging and Google Play services. The only state is the last
 * messaging token received.
 */
package com.dalrevex.sdk.firebase.features;

import android.app.Activity;

import com.dalrevex.sdk.Logger;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Cloud messaging token and Play services availability.
 */
public class AdditionalFeatures {

    private static String token = "";

    /**
     * Asks Messaging for the token and answers the latest one known ("" before the first).
     */
    public static String firebaseToken() {
        // The lookup completes later, so this call returns the token from an earlier completion. A
        // failed lookup is only logged and keeps the old token.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                token = task.getResult();
            } else {
                Logger.print("AdditionalFeatures - firebaseToken", task.getException());
            }
        });
        return token;
    }

    public static void makeGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
    }
}
