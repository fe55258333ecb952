package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp: an app exists once initializeApp found the app's Firebase
 * id, the string resource google_app_id the app ships.
 */
public class FirebaseApp {
    private static FirebaseApp instance;
    private final String appId;

    private FirebaseApp(String appId) {
        this.appId = appId;
    }

    /**
     * Null when the app ships no google_app_id.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        int id = app.getResources().getIdentifier("google_app_id", "string", app.getPackageName());
        if (id == 0) {
            return null;
        }
        if (instance == null) {
            instance = new FirebaseApp(app.getString(id));
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }
}
