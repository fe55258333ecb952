package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;

import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.utils.LifecycleCallback;

import java.util.List;

/**
 * Plugin for the AdMob ad network, whose module this project does not hold: it is never enabled,
 * loads and shows answer the listener with a failure, and the settings do nothing.
 */
public class PluginAdmob extends PluginBase {

    private static final String NOT_ENABLED = "AdMob ad network is not enabled";
    private static PluginAdmob INSTANCE;

    private PluginAdmob(Context context) {
        super(context);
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
