// Stand-in for MAX's rewarded ad (com.applovin.mediation.ads.MaxRewardedAd): one ad per unit id; it
// loads once the SDK is initialised, and a show plays it through as a watching user would
// (displayed, revenue paid, rewarded, hidden). Events arrive on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    /** What one impression pays, in USD. */
    public static final double REVENUE = 0.002;

    private static final Map<String, MaxRewardedAd> ADS = new HashMap<>();
    private static final Map<String, Integer> LOAD_ERRORS = new HashMap<>();

    private final String adUnitId;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = ADS.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            ADS.put(adUnitId, ad);
        }
        return ad;
    }

    /** Test control: every load of the unit fails with this code from now on; null lets it load again. */
    public static synchronized void setLoadError(String adUnitId, Integer code) {
        if (code == null) {
            LOAD_ERRORS.remove(adUnitId);
        } else {
            LOAD_ERRORS.put(adUnitId, code);
        }
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(() -> {
            // Loads fail only through setLoadError or an SDK that is not yet initialised, which
            // gives code -1; nothing here ever depends on a network.
            Integer code = LOAD_ERRORS.get(adUnitId);
            if (code == null && !AppLovinSdk.getInstance(activity).isInitialized()) {
                code = -1;
            }
            if (code != null) {
                loaded = null;
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(code, "Ad load failed for " + adUnitId + " with code " + code));
                }
                return;
            }
            loaded = new MaxAd(adUnitId, REVENUE);
            if (listener != null) {
                listener.onAdLoaded(loaded);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd(String placement, String customData) {
        // The ad is taken before posting, so isReady turns false at once, and a second show before
        // the next loadAd fails with code -23.
        final MaxAd ad = loaded;
        loaded = null;
        handler.post(() -> {
            if (ad == null) {
                if (listener != null) {
                    listener.onAdDisplayFailed(new MaxAd(adUnitId, 0), new MaxError(-23, "Ad not ready"));
                }
                return;
            }
            ad.setPlacement(placement);
            // The whole view plays out in one main-looper task with no user: displayed, revenue
            // paid, a reward of 1 labelled "reward", then hidden, where a real ad waits for the
            // user to watch and close it.
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (listener != null) {
                listener.onUserRewarded(ad, new MaxReward("reward", 1));
            }
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }
}
