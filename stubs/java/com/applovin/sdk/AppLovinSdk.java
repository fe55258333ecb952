// Stand-in for the AppLovin MAX SDK entry point (com.applovin.sdk.AppLovinSdk): one SDK per app;
// initialize answers its listener on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class AppLovinSdk {
    public static final String VERSION = "13.0.0-stand-in";

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkConfiguration configuration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The country comes from the device's default locale, and test mode is on whenever any
            // test device id was given, rather than coming from AppLovin's servers.
            configuration = new AppLovinSdkConfiguration(Locale.getDefault().getCountry(),
                    !config.testDeviceAdvertisingIds.isEmpty());
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }
}
