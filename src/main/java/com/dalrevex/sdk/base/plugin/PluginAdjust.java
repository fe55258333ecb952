/*
 * Singleton plugin whose enabled state depends on the class named by clazzName. It adds only empty
 * onResume and onPause hooks, so apart from the PluginBase defaults it does no work.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;

import com.dalrevex.sdk.common.utils.LifecycleCallback;

/**
 * Plugin for the Adjust SDK, which this project does not hold: it is never enabled and its
 * lifecycle hooks do nothing.
 */
public class PluginAdjust extends PluginBase {

    private static PluginAdjust INSTANCE;

    private PluginAdjust(Context context) {
        super(context);
    }

    public static PluginAdjust getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginAdjust.class) {
                if (INSTANCE == null) {
                    // Created lazily with a double check, from the application context held by
                    // LifecycleCallback.CREATE, so that context has to be available on first use.
                    INSTANCE = new PluginAdjust(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.adjust.sdk.Adjust";
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
