/*
 * Singleton AdMob plugin. Every ad call comes from AbsentAdPlugin and fails; only the class name
 * checked for enabling is its own.
 */
package com.dalrevex.sdk.base.plugin;

import android.content.Context;

import com.dalrevex.sdk.common.utils.LifecycleCallback;

/**
 * Plugin for the AdMob ad network, whose module this project does not hold.
 */
public class PluginAdmob extends AbsentAdPlugin {

    private static PluginAdmob INSTANCE;

    private PluginAdmob(Context context) {
        // "AdMob" becomes the start of every failure message this plugin sends.
        super(context, "AdMob");
    }

    public static PluginAdmob getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginAdmob.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginAdmob(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.google.android.gms.ads.MobileAds";
    }
}
