/*
 * Records events in memory only, for the life of the process, and never reports them, which Huawei
 * Analytics does.
 */
package com.huawei.hms.analytics;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Huawei Analytics: keeps the events it is handed (names and bundles) and the debug
 * switch in fields a test can read; the AAID is derived from the app and device.
 */
public class HiAnalyticsInstance {
    private static HiAnalyticsInstance instance;
    private final String aaid;
    public boolean debugMode;
    public final List<String> eventNames = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();

    private HiAnalyticsInstance(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        aaid = UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes()).toString();
    }

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance(context.getApplicationContext());
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void onEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParams.add(params);
    }

    public String getAAID() {
        return aaid;
    }
}
