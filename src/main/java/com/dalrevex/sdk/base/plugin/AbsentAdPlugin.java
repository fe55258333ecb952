/*
 * Base class for ad plugins that have no working module. It offers the same ad calls as
 * PluginApplovin but keeps no state. Every load or show ends at once in a failure callback
 * carrying the message built in the constructor.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;

import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;

import java.util.List;

/**
 * An ad network whose module this project does not hold: it is never enabled, loads and shows
 * answer the listener with a failure, and the settings do nothing.
 */
abstract class AbsentAdPlugin extends PluginBase {

    private final String notEnabled;

    AbsentAdPlugin(Context context, String network) {
        super(context);
        // For example, network "AdMob" gives the message "AdMob ad network is not enabled".
        notEnabled = network + " ad network is not enabled";
    }

    public void setPreLoadAdList(Activity activity, List<String> list, UnionRole role) {
    }

    public void setMaxPreLoadAdNumber(Activity activity, int number) {
    }

    public void setAutoLoadAd(Activity activity, boolean isAuto) {
    }

    public void loadAd(Activity activity, String fireBaseKey, UnionRole role, AdLoadListener listener) {
        // The listener is called on the caller's thread before loadAd returns.
        listener.onAdLoadFail(notEnabled);
    }

    public void showAd(Activity activity, String fireBaseKey, UnionRole role, AdListener adListener) {
        adListener.onAdPlayFailed(notEnabled);
    }

    public void loadAdToShow(Activity activity, String fireBaseKey, UnionRole role, AdListener adListener) {
        // Routes through showAd, so this call fails with the play-failed callback rather than a
        // load failure.
        showAd(activity, fireBaseKey, role, adListener);
    }

    public boolean isAdReady(Activity activity, String fireBaseKey) {
        return false;
    }
}
