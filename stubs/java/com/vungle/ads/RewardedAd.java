// Stand-in for Vungle's rewarded ad (com.vungle.ads.RewardedAd): loads once the SDK is up; play runs
// it through as a watching user would (start, impression, rewarded, end). Events on the main looper.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedAd extends BaseAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedAdListener listener;
    private String userId;
    private boolean loaded;

    /**
     * adConfig is not kept.
     */
    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId);
    }

    public void setAdListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * adMarkup is ignored, though Vungle uses it to load bidding ads.
     */
    public void load(String adMarkup) {
        handler.post(() -> {
            if (!VungleAds.isInitialized() || TextUtils.isEmpty(placementId)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(this, new VungleError(VungleError.SDK_NOT_INITIALIZED, "Ad load failed for " + placementId));
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean canPlayAd() {
        return loaded;
    }

    /**
     * Shows no ad and always grants the reward, though Vungle plays a full-screen ad and rewards
     * only a finished view.
     */
    public void play(Context context) {
        final boolean ready = loaded;
        loaded = false;
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!ready) {
                listener.onAdFailedToPlay(this, new VungleError(VungleError.AD_NOT_LOADED, "Ad not loaded"));
                return;
            }
            listener.onAdStart(this);
            listener.onAdImpression(this);
            listener.onAdRewarded(this);
            listener.onAdEnd(this);
        });
    }

    @Override
    public String toString() {
        return "RewardedAd{placementId=" + placementId + ", userId=" + userId + "}";
    }
}
