/*
 * Adapts the Vungle rewarded-video SDK to the IAdSource contract by turning SDK callbacks into
 * UnionAdLoadListener and UnionAdListener events tagged "Vungle". The usual path starts at
 * initToLoadAd, which initializes the SDK when needed and then calls loadAd. loadAd builds a fresh
 * RewardedAd. showAd checks readiness, attaches data from generateS2SData and plays. The
 * rewardedAd and placementId fields are shared by all methods, so every load replaces the ad that
 * isAdReady, isAdLoad and showAd inspect. After a play ends, or fails while a listener is set,
 * showAd calls loadAd again so a next ad gets prepared.
 */
package com.dalrevex.sdk.applovin.source;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.applovin.impl.IAdSource;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.AdPosition;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.UnionAdListener;
import com.dalrevex.sdk.common.interfaces.UnionAdLoadListener;
import com.dalrevex.sdk.common.utils.Crypts;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.Random;

/**
 * vungle video ad source
 */
public class VungleAdSource implements IAdSource {

    /**
     * The Rewarded ad.
     */
    private RewardedAd rewardedAd;

    /**
     * The Placement id.
     */
    private String placementId;

    /**
     * Starts the SDK with the app id read from metadata key VUNGLE_APP_ID and reports through
     * DispatcherManager: success carries an empty JsonObject, failure carries the SDK error code
     * and message.
     */
    @Override
    public void initialize(final Activity activity, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("VungleAdSource", "initialize", activity, dispatcher);

        VungleAds.init(activity, MetaData.getInstance(activity).getValue("VUNGLE_APP_ID"), new InitializationListener() {
            @Override
            public void onSuccess() {
                Logger.print("VungleAdSource", "init onSuccess");
                DispatcherManager.getInstance().onSuccess(dispatcher, "VungleAds init Successful", new JsonObject());
            }

            @Override
            public void onError(VungleError error) {
                Logger.print("VungleAdSource", "init onError", error);
                DispatcherManager.getInstance().onFailure(dispatcher, error.getCode(), error.getErrorMessage());
            }
        });
    }

    /**
     * Loads straight away when the SDK is already initialized. Otherwise it initializes first with
     * a callback that, on success, reports onSdkInitSuccess and schedules loadAd, and on failure
     * reports the failure to the listener.
     */
    @Override
    public void initToLoadAd(Activity activity, AdPosition position, UnionRole role, UnionAdLoadListener listener) {
        Logger.print("VungleAdSource", "initToLoadAd", activity, position, role, listener);
        if (!VungleAds.isInitialized()) {
            initialize(activity, new DispatcherCallback<JsonObject>() {
                @Override
                public void onSuccess(String message, JsonObject data) {
                    Logger.print("VungleAdSource", "initialize onSuccess");
                    if (listener != null) listener.onSdkInitSuccess("Vungle", new JsonObject());
                    // The Handler binds to the looper of the thread running this callback, so
                    // loadAd runs on that thread 1500 ms after init success rather than inside the
                    // callback itself.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(activity, position, role, listener);
                        }
                    }, 1500);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    Logger.print("VungleAdSource", "initialize onFailure", errCode, errMsg);
                    // An init failure is reported twice: first as onSdkInitFail with errorCode and
                    // errorMessage in a JsonObject, then as onAdLoadFail with the same values, so
                    // load-level handling also sees it.
                    if (listener != null) {
                        JsonObject errorData = new JsonObject();
                        errorData.addProperty("errorCode", errCode);
                        errorData.addProperty("errorMessage", errMsg);
                        listener.onSdkInitFail("Vungle", errorData);
                    }
                    if (listener != null) {
                        listener.onAdLoadFail("Vungle", errCode, errMsg);
                    }
                }

                @Override
                public void onError(Exception error) {
                    Logger.print("VungleAdSource", "initialize onError", error);
                    // A thrown exception skips onSdkInitFail and reports only a load failure with
                    // code -1 and the exception's message.
                    if (listener != null) listener.onAdLoadFail("Vungle", -1, error.getMessage());
                }
            });
        } else {
            loadAd(activity, position, role, listener);
        }
    }

    /**
     * Emits onAdLoadStart, then creates a new RewardedAd for the cached placement and starts
     * loading. The result arrives through the listener set here, as onAdLoadSuccess with
     * position.identify or onAdLoadFail with the SDK error. Other load-phase events are only
     * logged.
     */
    @Override
    public void loadAd(Activity activity, AdPosition position, UnionRole role, UnionAdLoadListener listener) {
        Logger.print("VungleAdSource", "loadAd", activity, position, role, listener);
        if (listener != null) listener.onAdLoadStart("Vungle");
        // The placement is read from VUNGLE_PLACEMENT_ID on the first load and kept in the field,
        // so later loads reuse it without reading metadata again.
        if (TextUtils.isEmpty(placementId)) {
            placementId = MetaData.getInstance(activity).getValue("VUNGLE_PLACEMENT_ID");
        }
        rewardedAd = null;
        // Each load discards the previous ad object, so isAdReady, isAdLoad and showAd afterwards
        // look at this new ad.
        rewardedAd = new RewardedAd(activity, placementId, new AdConfig());
        rewardedAd.setAdListener(new RewardedAdListener() {
            @Override
            public void onAdLoaded(BaseAd baseAd) {
                Logger.print("VungleAdSource", "onAdLoaded", baseAd);
                if (listener != null) listener.onAdLoadSuccess("Vungle", position.identify);
            }

            @Override
            public void onAdStart(BaseAd baseAd) {
                Logger.print("VungleAdSource", "onAdStart", baseAd);
            }

            @Override
            public void onAdImpression(BaseAd baseAd) {
                Logger.print("VungleAdSource", "onAdImpression", baseAd);
            }

            @Override
            public void onAdEnd(BaseAd baseAd) {
                Logger.print("VungleAdSource", "onAdEnd", baseAd);
            }

            @Override
            public void onAdClicked(BaseAd baseAd) {
                Logger.print("VungleAdSource", "onAdClicked", baseAd);
            }

            @Override
            public void onAdLeftApplication(BaseAd baseAd) {
                Logger.print("VungleAdSource", "onAdLeftApplication", baseAd);
            }

            @Override
            public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
                Logger.print("VungleAdSource", "onAdFailedToLoad", baseAd, vungleError);
                if (listener != null) listener.onAdLoadFail("Vungle", vungleError.getCode(), vungleError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {
                Logger.print("VungleAdSource", "onAdFailedToPlay", baseAd, vungleError);
            }

            @Override
            public void onAdRewarded(BaseAd baseAd) {
                Logger.print("VungleAdSource", "onAdRewarded", baseAd);
            }
        });
        rewardedAd.load("");
    }

    /**
     * Plays only when isAdReady is true. Before playing, it stamps the ad with the S2S JSON as its
     * user id. It then swaps the load listener for one that forwards start, click, reward, close
     * and play-failure events, each with networkName "Vungle".
     */
    @Override
    public void showAd(final Activity activity, final AdPosition position, final UnionRole role, final UnionAdListener listener) {
        Logger.print("VungleAdSource", "showAd", activity, position, role, listener);
        if (isAdReady(activity, position)) {
            rewardedAd.setUserId(generateS2SData(activity, position, role));
            rewardedAd.setAdListener(new RewardedAdListener() {
                @Override
                public void onAdLoaded(BaseAd baseAd) {
                    Logger.print("VungleAdSource", "onAdLoaded", baseAd);
                }

                @Override
                public void onAdStart(BaseAd baseAd) {
                    Logger.print("VungleAdSource", "onAdStart", baseAd);
                    if (listener != null) {
                        JsonObject advertiseData = new JsonObject();
                        advertiseData.addProperty("networkName", "Vungle");
                        listener.onAdPlayStart("Vungle", advertiseData);
                    }
                }

                @Override
                public void onAdImpression(BaseAd baseAd) {
                    Logger.print("VungleAdSource", "onAdImpression", baseAd);
                }

                @Override
                public void onAdEnd(BaseAd baseAd) {
                    Logger.print("VungleAdSource", "onAdEnd", baseAd);
                    if (listener != null) {
                        JsonObject advertiseData = new JsonObject();
                        advertiseData.addProperty("networkName", "Vungle");
                        listener.onAdPlayClose("Vungle", advertiseData);
                    }
                    Logger.print("VungleAdSource", "onAdHidden:", "begin to load the next ad.");
                    // Reloading right after close replaces rewardedAd with a new ad, so the next
                    // showAd checks the new ad's readiness rather than the one just played.
                    loadAd(activity, position, role, listener);
                }

                @Override
                public void onAdClicked(BaseAd baseAd) {
                    Logger.print("VungleAdSource", "onAdClicked", baseAd);
                    if (listener != null) {
                        JsonObject advertiseData = new JsonObject();
                        advertiseData.addProperty("networkName", "Vungle");
                        listener.onAdPlayClicked("Vungle", advertiseData);
                    }
                }

                @Override
                public void onAdLeftApplication(BaseAd baseAd) {
                    Logger.print("VungleAdSource", "onAdLeftApplication", baseAd);
                }

                @Override
                public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
                    Logger.print("VungleAdSource", "onAdFailedToLoad", baseAd, vungleError);
                }

                @Override
                public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {
                    Logger.print("VungleAdSource", "onAdFailedToPlay", baseAd, vungleError);
                    if (listener != null) {
                        JsonObject advertiseData = new JsonObject();
                        advertiseData.addProperty("networkName", "Vungle");
                        advertiseData.addProperty("errorCode", vungleError.getCode());
                        advertiseData.addProperty("errorMessage", vungleError.getMessage());
                        listener.onAdPlayFailed("Vungle", advertiseData);
                        Logger.print("VungleAdSource", "onAdDisplayFailed:", "begin to load the next ad.");
                        // On a play failure the same reload runs, but only inside the null check,
                        // so with a null listener no new ad is requested from here.
                        loadAd(activity, position, role, listener);
                    }
                }

                @Override
                public void onAdRewarded(BaseAd baseAd) {
                    Logger.print("VungleAdSource", "onAdRewarded", baseAd);
                    if (listener != null) {
                        JsonObject advertiseData = new JsonObject();
                        advertiseData.addProperty("networkName", "Vungle");
                        // rewardContent is the BaseAd's toString output, not a parsed reward
                        // amount.
                        advertiseData.addProperty("rewardContent", baseAd.toString());
                        listener.onAdPlayReward("Vungle", advertiseData);
                    }
                }
            });
            rewardedAd.play(activity);
        } else {
            // When the ad isn't ready, the listener gets onAdPlayFailed with errorCode -1 and a
            // retry message; this branch starts no load.
            JsonObject errorData = new JsonObject();
            errorData.addProperty("networkName", "Vungle");
            errorData.addProperty("errorCode", -1);
            errorData.addProperty("errorMessage", "The ad is not ready yet. Please try again later.");
            listener.onAdPlayFailed("Vungle", errorData);
        }
    }

    /**
     * Does nothing; the user id handed to the ad is built by generateS2SData during showAd
     * instead.
     */
    @Override
    public void setUserIdentifier(Activity activity, String identifier) {
    }

    /**
     * Besides answering, this check can start a load: when the SDK is initialized and no ad object
     * exists yet, it calls loadAd with an empty UnionRole and no listener and returns false. For
     * example, the first call after init returns false and creates the ad, and later calls return
     * canPlayAd of that ad.
     */
    @Override
    public boolean isAdReadyToLoad(Activity activity, AdPosition position) {
        if (isInitialized(activity) && rewardedAd == null) {
            loadAd(activity, position, new UnionRole(), null);
            return false;
        }
        return rewardedAd != null && rewardedAd.canPlayAd();
    }

    @Override
    public boolean isAdReady(Activity activity, AdPosition position) {
        return rewardedAd != null && rewardedAd.canPlayAd();
    }

    /**
     * True as soon as any load has created the ad object, even while it is still loading or after
     * its load failed.
     */
    @Override
    public boolean isAdLoad(Activity activity, AdPosition position) {
        return rewardedAd != null;
    }

    @Override
    public boolean isInitialized(Activity activity) {
        return VungleAds.isInitialized();
    }

    @Override
    public String getAdInfo() {
        return "";
    }

    /**
     * Builds the server-to-server JSON that showAd sets as the ad's user id. It also records that
     * JSON on position as customData and its request_id as requestId, so the returned string
     * equals position.customData.
     */
    @Override
    public String generateS2SData(Activity activity, AdPosition position, UnionRole role) {
        String gameId = MetaData.getInstance(activity).getGameId();
        String appId = MetaData.getInstance(activity).getValue("UNION_APP_ID");
        if (TextUtils.isEmpty(appId)) appId = activity.getPackageName();
        String platform = MetaData.getInstance(activity).getValue("UNION_PLATFORM");
        String gaid = Device.get(3);
        // gaid comes from Device.get(3); only for platform "huawei", matched in any case, and an
        // empty value does it fall back to Device.get(8).
        if ("huawei".equalsIgnoreCase(platform) && TextUtils.isEmpty(gaid)) {
            gaid = Device.get(8);
        }
        // For this one package, Device.get(8) always replaces gaid, with Device.get(2) as the
        // fallback when it is empty.
        if (appId.equals("com.stgl.goat.huawei")) {
            gaid = Device.get(8);
            if (TextUtils.isEmpty(gaid)) {
                gaid = Device.get(2);
            }
        }
        // The request id is an MD5 over device values, game and app ids, the logged-in user id
        // (empty when none), role ids, the current time in ms and a random number from 1 to 1000,
        // so two calls normally yield different ids even for the same user and position.
        String customId = Crypts.md5(Device.get(4) + gaid + gameId + appId +
                (AuthManager.currentLoginUser(activity) != null ? AuthManager.currentLoginUser(activity).getUserId() : "") +
                role.getServerId() + role.getRoleId() + System.currentTimeMillis() + Device.get(5) + (new Random().nextInt(1000) + 1) +
                "Vungle" + position.advertise.identify);
        Logger.print("VungleAdSource", "identify: " + position.identify + " - placementId: " + position.advertise.identify + " - customId: " + customId);
        JsonObject extendData = new JsonObject();
        // Integer.valueOf throws NumberFormatException if the game id isn't a decimal integer,
        // which ends the call before position is updated.
        extendData.addProperty("game_id", Integer.valueOf(MetaData.getInstance(activity).getGameId()));
        extendData.addProperty("app_id", appId);
        extendData.addProperty("request_id", customId);
        extendData.addProperty("server_id", role.getServerId());
        extendData.addProperty("role_id", role.getRoleId());
        // user_id is added only when a user is logged in with a non-empty id, so without one the
        // JSON is sent without that key.
        if (AuthManager.currentLoginUser(activity) != null && !TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getUserId())) {
            extendData.addProperty("user_id", AuthManager.currentLoginUser(activity).getUserId());
        }
        position.requestId = customId;
        position.customData = extendData.toString();
        return extendData.toString();
    }
}
