package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Analytics: keeps what it is handed (events with their bundles, consent,
 * user id and properties) in fields a test can read.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final String appInstanceId;
    public final List<String> eventNames = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();
    public final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    public final Map<String, String> userProperties = new HashMap<>();
    public String userId;

    public enum ConsentType {AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION}

    public enum ConsentStatus {GRANTED, DENIED}

    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String AD_FORMAT = "ad_format";
    }

    public static class Event {
        public static final String AD_IMPRESSION = "ad_impression";
    }

    private FirebaseAnalytics(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Stable across reinstalls, being derived from the package and ANDROID_ID; Firebase's app
        // instance id is random and resets on reinstall or data clearing.
        appInstanceId = UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes()).toString().replace("-", "");
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Task<String> getAppInstanceId() {
        return new Task<>(appInstanceId, null);
    }

    public void logEvent(String name, Bundle params) {
        // Unchecked; Firebase drops events with invalid or reserved names.
        eventNames.add(name);
        eventParams.add(params);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
