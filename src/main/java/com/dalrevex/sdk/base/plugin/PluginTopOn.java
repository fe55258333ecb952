package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;

import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.utils.LifecycleCallback;

import java.util.List;

/**
 * Plugin for the TopOn ad network, whose module this project does not hold: it is never enabled,
 * loads and shows answer the listener with a failure, and the settings do nothing.
 */
public class PluginTopOn extends PluginBase {

    private static final String NOT_ENABLED = "TopOn ad network is not enabled";
    private static PluginTopOn INSTANCE;

    private PluginTopOn(Context context) {
        super(context);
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

    public void setPreLoadAdList(Activity activity, List<String> list, UnionRole role) {
    }

    public void setMaxPreLoadAdNumber(Activity activity, int number) {
    }

    public void setAutoLoadAd(Activity activity, boolean isAuto) {
    }

    public void loadAd(Activity activity, String fireBaseKey, UnionRole role, AdLoadListener listener) {
        listener.onAdLoadFail(NOT_ENABLED);
    }

    public void showAd(Activity activity, String fireBaseKey, UnionRole role, AdListener adListener) {
        adListener.onAdPlayFailed(NOT_ENABLED);
    }

    public void loadAdToShow(Activity activity, String fireBaseKey, UnionRole role, AdListener adListener) {
        showAd(activity, fireBaseKey, role, adListener);
    }

    public boolean isAdReady(Activity activity, String fireBaseKey) {
        return false;
    }
}
