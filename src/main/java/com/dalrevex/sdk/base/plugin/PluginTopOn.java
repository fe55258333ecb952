/*
 * A lazy singleton built on the application context from LifecycleCallback.CREATE. It hands
 * AbsentAdPlugin the label TopOn and gives com.anythink.core.api.ATSDK as its clazzName, so all
 * its behaviour comes from AbsentAdPlugin.
 */
package com.dalrevex.sdk.base.plugin;

import android.content.Context;

import com.dalrevex.sdk.common.utils.LifecycleCallback;

/**
 * Plugin for the TopOn ad network, whose module this project does not hold.
 */
public class PluginTopOn extends AbsentAdPlugin {

    private static PluginTopOn INSTANCE;

    private PluginTopOn(Context context) {
        super(context, "TopOn");
    }

    public static PluginTopOn getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginTopOn.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginTopOn(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.anythink.core.api.ATSDK";
    }
}
