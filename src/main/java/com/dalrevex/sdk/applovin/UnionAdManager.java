/*
 * Spreads ad loading and showing across an ordered list of ad sources. The list always starts with
 * a MaxAdSource and adds a VungleAdSource only when both Vungle metadata values are set. init
 * builds the list, starts the ad-position request and initializes the first source, and whichever
 * of those two finishes second preloads the first stored position. Public load, show and readiness
 * calls check the position with checkAdInfoAvailability, then hand off to the source at
 * sourceIndex. A load failure reported by the Max source with code -1000 moves sourceIndex to the
 * next source and retries, while other failures reset it to 0, so sourceIndex is state shared by
 * every call and callback.
 */
package com.dalrevex.sdk.applovin;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.applovin.event.LogManager;
import com.dalrevex.sdk.applovin.impl.IAdSource;
import com.dalrevex.sdk.applovin.source.MaxAdSource;
import com.dalrevex.sdk.applovin.source.VungleAdSource;
import com.dalrevex.sdk.applovin.storage.UnionAdStorage;
import com.dalrevex.sdk.bean.AdPosition;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.UnionAdListener;
import com.dalrevex.sdk.common.interfaces.UnionAdLoadListener;
import com.dalrevex.sdk.common.utils.MetaData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton reached through getInstance, so every caller shares the same sources,
 * flags and sourceIndex.
 */
public class UnionAdManager {

    /**
     * Tag used by the log lines in checkAdInfoAvailability.
     */
    public static final String TAG = "plugin-applovin-AdManager";

    /**
     * Created lazily on the first getInstance call.
     */
    private static UnionAdManager instance;

    /**
     * Set to true only when the first source's initialize succeeds, and never set back to false
     * here. Until then checkAdInfoAvailability rejects every load and show.
     */
    public AtomicBoolean isMaxInitialized = new AtomicBoolean(false);
    /**
     * Set when the ad-position request succeeds. It is checked together with isMaxInitialized so
     * the preload runs only once both are done.
     */
    public AtomicBoolean isAdPositionRequested = new AtomicBoolean(false);

    /**
     * Ordered by priority: index 0 is initialized in init and tried first. Before init the list is
     * empty, so the exhausted-index guards stop loads, and checkAdInfoAvailability fails first
     * anyway.
     */
    private List<IAdSource> sources = new ArrayList<>();
    /**
     * Index of the source in use, from 0 to sources.size(), where size means every source has been
     * tried. It stays on a fallback source after a successful load until a non-fallback failure
     * resets it.
     */
    private int sourceIndex;

    private UnionAdManager() {
    }

    /**
     * Synchronized so that two threads calling it for the first time cannot create two instances.
     */
    public static synchronized UnionAdManager getInstance() {
        if (instance == null) {
            instance = new UnionAdManager();
        }
        return instance;
    }

    /**
     * If you need to initialize other ad sources, please add them to the sources list, the higher the priority, the more forward
     */
    public void init(Activity activity, Dispatcher<JsonObject> dispatcher) {

        // Replaced rather than cleared, so calling init again drops the earlier sources.
        sources = new ArrayList<>();
        sources.add(new MaxAdSource(activity));

        // Vungle is added as a backup only when both metadata values are non-empty, so the list
        // holds one or two sources.
        String VUNGLE_APP_ID = MetaData.getInstance(activity).getValue("VUNGLE_APP_ID");
        String VUNGLE_PLACEMENT_ID = MetaData.getInstance(activity).getValue("VUNGLE_PLACEMENT_ID");
        if (!TextUtils.isEmpty(VUNGLE_APP_ID) && !TextUtils.isEmpty(VUNGLE_PLACEMENT_ID)) {
            Logger.print("UnionAdManager", "init", "Vungle参数不为空，执行添加到备用");
            sources.add(new VungleAdSource());
        }

        // Started before initialize so that both run at once. Whichever callback finishes second
        // sees the other flag set and starts the preload.
        requestAdPosition(activity);

        // Only the first source is initialized here. Other sources are expected to initialize
        // through initToLoadAd when they are reached.
        sources.get(0).initialize(activity, new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String successTip, JsonObject jsonObject) {

                isMaxInitialized.set(true);

                LogManager.onlyLog(activity, "init_sdk_success", getAdSourceType(), "", "", "0", "");

                DispatcherManager.getInstance().onSuccess(dispatcher, "Applovin Max ConsentInfo Successful", new JsonObject());

                if (isAdPositionRequested.get()){
                    // Preloads the first stored position with a new role and no listener, so the
                    // outcome is only logged.
                    loadAd(activity, UnionAdStorage.getFirstKey(), new UnionRole(), null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Logger.print("UnionAdManager", "onFailure", errorMessage);
                DispatcherManager.getInstance().onFailure(dispatcher, errorCode, errorMessage);
            }

            @Override
            public void onError(Exception e) {
                Logger.print("UnionAdManager", "onError", e);
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        });
        // Points back at the first source for a fresh start.
        sourceIndex = 0;
    }

    /**
     * Also called from checkAdInfoAvailability while data is pending, so the request is retried on
     * demand. Only success is handled, so after a failure the flag stays false.
     */
    private void requestAdPosition(Activity activity) {
        UnionAdStorage.requestAdPosition(activity, new DispatcherSuccess<Set<String>>() {
            @Override
            public void onSuccess(String successTip, Set<String> strings) {
                isAdPositionRequested.set(true);

                if (isMaxInitialized.get()){
                    loadAd(activity, UnionAdStorage.getFirstKey(), new UnionRole(), null);
                }
            }
        });
    }

    /**
     * If every source is exhausted, it resets the index and returns without calling loadListener.
     * A validation failure is logged with code "-1" and its message is passed to loadListener.
     */
    public void loadAd(Activity activity, String identify, UnionRole role, AdLoadListener loadListener) {
        Logger.print("UnionAdManager", "loadAd", activity, identify, role, loadListener);
        if (sourceIndex >= sources.size()) {
            Logger.print("AdManager", "attemptLoadFromSource", "All sources failed");
            sourceIndex = 0;
            return;
        }
        AdPosition adPosition = UnionAdStorage.getAdPosition(identify);

        String errorMessage = checkAdInfoAvailability(activity, adPosition, identify);
        if (!TextUtils.isEmpty(errorMessage)) {
            // The position or its advertise field may be null at this point, so the advertise id
            // falls back to an empty string.
            LogManager.onlyLog(activity, "load_ad_failed", getAdSourceType(), identify, adPosition != null && adPosition.advertise != null ? adPosition.advertise.identify : "", "-1", errorMessage);

            if (loadListener != null) {
                loadListener.onAdLoadFail(errorMessage);
            }
            return;
        }

        internalLoadAd(activity, adPosition, role, "", loadListener);
    }

    /**
     * Tries the source at sourceIndex and recurses on a -1000 Max failure. errorMessage carries
     * the latest failure so the listener receives it once the list is exhausted. Example with
     * [Max, Vungle]: Max fails with -1000, the index becomes 1 and Vungle is tried. If Vungle then
     * fails, the index resets to 0 and Vungle's message is reported. With only [Max], a -1000
     * failure makes the index 1, which is at least size 1, so it resets to 0 and reports Max's
     * message.
     */
    public void internalLoadAd(Activity activity, AdPosition adPosition, UnionRole role, String errorMessage, AdLoadListener loadListener) {
        if (sourceIndex >= sources.size()) {
            Logger.print("AdManager", "attemptLoadFromSource", "All sources failed");
            sourceIndex = 0;
            if (loadListener != null) {
                loadListener.onAdLoadFail(errorMessage);
            }
            return;
        }
        sources.get(sourceIndex).initToLoadAd(activity, adPosition, role, new UnionAdLoadListener() {

            @Override
            public void onSdkInitSuccess(String sourceName, JsonObject jsonObject) {
                // Dereferences adPosition.advertise, which relies on callers having passed
                // checkAdInfoAvailability first.
                LogManager.onlyLog(activity, "init_sdk_success", getAdSourceType(), adPosition.identify, adPosition.advertise.identify, "0", "");
            }

            @Override
            public void onSdkInitFail(String sourceName, JsonObject jsonObject) {
                // Expects the source to put errorCode and errorMessage keys in jsonObject.
                LogManager.onlyLog(activity, "init_sdk_failed", getAdSourceType(), adPosition.identify, adPosition.advertise.identify, jsonObject.get("errorCode").getAsInt() + "", jsonObject.get("errorMessage").getAsString());
            }

            @Override
            public void onAdLoadStart(String sourceName) {

            }

            @Override
            public void onAdLoadSuccess(String sourceName, String sourceAdInfo) {
                if (loadListener != null) {
                    loadListener.onAdLoadSuccess(sourceAdInfo);
                }
            }

            @Override
            public void onAdLoadFail(String sourceName, int errorCode, String errorMessage) {

                LogManager.onlyLog(activity, "load_ad_failed", getAdSourceType(), adPosition.identify, adPosition.advertise.identify, errorCode + "", errorMessage);

                // Max reporting -1000 falls through to the next source
                if (TextUtils.equals(sourceName, UnionAdManager.AdSource.Max) && errorCode == -1000) {
                    // The index is not reset after a later success, so the next calls keep using
                    // the fallback source.
                    sourceIndex++;
                    internalLoadAd(activity, adPosition, role, errorMessage, loadListener);
                } else {
                    sourceIndex = 0;
                    if (loadListener != null) {
                        loadListener.onAdLoadFail(errorMessage);
                    }
                }
            }
        });
        // Logged after the hand-off, so a source that calls back synchronously produces its result
        // logs before this start log.
        LogManager.onlyLog(activity, "load_ad_start", getAdSourceType(), adPosition.identify, adPosition.advertise.identify, "0", "");
    }


    /**
     * @param identify 广告位标识id
     */
    public void showAd(final Activity activity, String identify, final UnionRole role, final AdListener adListener) {
        Logger.print("UnionAdManager", "showAd", activity, identify, role, adListener);
        // Showing always goes through loadAdToShow, which loads first when the ad is not ready.
        loadAdToShow(activity, identify, role, adListener);
    }


    /**
     * @param identify 广告位标识id
     */
    public void loadAdToShow(final Activity activity, String identify, final UnionRole role, final AdListener adListener) {
        Logger.print("AdManager", "loadAdToShow", activity, identify, role, adListener);
        // Returns without calling adListener when every source has been tried.
        if (sourceIndex >= sources.size()) {
            Logger.print("AdManager", "attemptLoadFromSource", "All sources failed");
            sourceIndex = 0;
            return;
        }
        final AdPosition adPosition = UnionAdStorage.getAdPosition(identify);

        String errorMessage = checkAdInfoAvailability(activity, adPosition, identify);
        if (!TextUtils.isEmpty(errorMessage)) {

            // Logged with code "-1" like the load path, but under the show-failure event.
            LogManager.onlyLog(activity, "show_ad_failed", getAdSourceType(), identify, adPosition != null && adPosition.advertise != null ? adPosition.advertise.identify : "", "-1", errorMessage);

            if (adListener != null) {
                adListener.onAdPlayFailed(errorMessage);
            }
            return;
        }

        // When the position is not yet loaded and ready, a load runs first and the show follows on
        // success, on the source that loaded it (a -1000 fallback moves on to the next source).
        final IAdSource source = sources.get(sourceIndex);

        // Both the loaded and ready checks must pass to skip loading.
        if (source.isAdLoad(activity, adPosition) && source.isAdReady(activity, adPosition)) {
            internalShowAd(activity, source, adPosition, role, adListener);
        } else {
            internalLoadAd(activity, adPosition, role, "", new AdLoadListener() {
                @Override
                public void onAdLoadStart() {

                }

                @Override
                public void onAdLoadSuccess(String adInfo) {
                    // Reads sourceIndex again because a -1000 fallback during the load may have
                    // moved it to the next source.
                    internalShowAd(activity, sources.get(sourceIndex), adPosition, role, adListener);
                }

                @Override
                public void onAdLoadFail(String errorMessage) {
                    if (adListener != null) {
                        adListener.onAdPlayFailed(errorMessage);
                    }
                }
            });
        }
    }

    public void internalShowAd(Activity activity, IAdSource adSource, AdPosition adPosition, UnionRole role, AdListener adListener) {
        // Passes the source's callbacks on to adListener and reports open, close, fail and reward
        // events through LogManager.report.
        adSource.showAd(activity, adPosition, role, new UnionAdListener() {
            @Override
            public void onAdLoadStart(String sourceName) {

            }

            @Override
            public void onSdkInitSuccess(String sourceName, JsonObject jsonObject) {
                LogManager.onlyLog(activity, "init_sdk_success", getAdSourceType(), adPosition.identify, adPosition.advertise.identify, "0", "");
            }

            @Override
            public void onSdkInitFail(String sourceName, JsonObject jsonObject) {
                LogManager.onlyLog(activity, "init_sdk_failed", getAdSourceType(), adPosition.identify, adPosition.advertise.identify, jsonObject.get("errorCode").getAsInt() + "", jsonObject.get("errorMessage").getAsString());
            }

            @Override
            public void onAdLoadSuccess(String sourceName, String sourceAdInfo) {

            }

            @Override
            public void onAdLoadFail(String sourceName, int errorCode, String errorMessage) {
                // A -1000 Max failure during showing advances to the next source and starts a load
                // with a null listener. The ad is not shown automatically and adListener is not
                // told. Other load failures are ignored here.
                if (TextUtils.equals(sourceName, UnionAdManager.AdSource.Max) && errorCode == -1000) {
                    sourceIndex++;
                    internalLoadAd(activity, adPosition, role, errorMessage, null);
                }
            }

            @Override
            public void onAdPlayStart(String sourceName, JsonObject jsonObject) {
                // Expects a networkName key in every play-start, close, fail and reward payload.
                LogManager.report(activity, "open", adPosition, adPosition.customData, jsonObject.get("networkName").getAsString(), role);
                if (adListener != null) {
                    adListener.onAdPlayStart();
                }
            }

            @Override
            public void onAdPlayClose(String sourceName, JsonObject jsonObject) {
                LogManager.report(activity, "close", adPosition, adPosition.customData, jsonObject.get("networkName").getAsString(), role);
                if (adListener != null) {
                    adListener.onAdPlayClose();
                }
            }

            @Override
            public void onAdPlayClicked(String sourceName, JsonObject jsonObject) {
                if (adListener != null) {
                    adListener.onAdPlayClicked();
                }
            }

            @Override
            public void onAdPlayFailed(String sourceName, JsonObject jsonObject) {
                LogManager.report(activity, "fail", adPosition, adPosition.customData, jsonObject.get("networkName").getAsString(), role);

                // Uses the source's own errorCode and errorMessage, unlike the "-1" used for
                // validation failures.
                LogManager.onlyLog(activity, "show_ad_failed", getAdSourceType(), adPosition.identify, adPosition.advertise.identify, jsonObject.get("errorCode").getAsInt() + "", jsonObject.get("errorMessage").getAsString());

                if (adListener != null) {
                    adListener.onAdPlayFailed(jsonObject.get("errorMessage").getAsString());
                }
            }

            @Override
            public void onAdPlayReward(String sourceName, JsonObject jsonObject) {
                LogManager.report(activity, "reward", adPosition, adPosition.customData, jsonObject.get("networkName").getAsString(), role);
                if (adListener != null) {
                    // The reward payload must contain rewardContent, and its string is passed to
                    // adListener as-is.
                    adListener.onAdPlayReward(jsonObject.get("rewardContent").getAsString());
                }
            }
        });
        LogManager.onlyLog(activity, "show_ad_start", getAdSourceType(), adPosition.identify, adPosition.advertise.identify, "0", "");
    }

    /**
     * @param identify 广告位标识id
     */
    public boolean isAdReadyToLoad(Activity activity, String identify) {
        // An exhausted index is reset here, but the check continues against the first source.
        Logger.print("AdManager", "isAdReadyToLoad", activity, identify);
        if (sourceIndex >= sources.size()) {
            Logger.print("AdManager", "attemptLoadFromSource", "All sources failed");
            sourceIndex = 0;
        }
        AdPosition adPosition = UnionAdStorage.getAdPosition(identify);
        String errorMessage = checkAdInfoAvailability(activity, adPosition, identify);
        // A position that fails validation is reported as not ready, without logging an event.
        if (!TextUtils.isEmpty(errorMessage)) {
            return false;
        }
        // Readiness is asked only of the current source, not of any fallback.
        return sources.get(sourceIndex).isAdReadyToLoad(activity, adPosition);
    }

    /**
     * Returns the current source's info, or an empty string when the index is out of range.
     */
    public String getAdInfo() {

        if (sources != null && sourceIndex < sources.size()) {
            return sources.get(sourceIndex).getAdInfo();
        }

        return "";
    }

    public void setUserIdentifier(Activity activity, String userId) {
        // The user id goes only to the current source, so a later fallback source does not receive
        // it through this call.
        if (sources != null && sourceIndex < sources.size()) {
            sources.get(sourceIndex).setUserIdentifier(activity, userId);
        }
    }

    /**
     * Returns an empty string when the position is usable, otherwise a message beginning
     * "Failed：". The checks run in a fixed order: initialization, position data, position
     * existence, then advertise id. Because of that order, the position request is retried only
     * after the first source has initialized.
     */
    private String checkAdInfoAvailability(Activity activity, AdPosition adPosition, String identify) {
        if (!isMaxInitialized.get()) {
            Logger.print(TAG, "checkAdInfoAvailability: Applovin Max has not yet completed initialization. Please try again later.");
            return "Failed：Applovin Max has not yet completed initialization. Please try again later.";
        }

        if (!isAdPositionRequested.get()){
            Logger.print(TAG, "checkAdInfoAvailability: Advertising data is currently being prepared. Please try again later.");

            // Each call made while data is pending starts another request.
            requestAdPosition(activity);

            return "Failed：Advertising data is currently being prepared. Please try again later.";
        }
        if (adPosition == null) {
            Logger.print(TAG, "checkAdInfoAvailability:", identify, "not exist");
            // The identify is joined straight to "not exist", with no space between them.
            return "Failed：" + identify + "not exist";
        }
        if (adPosition.advertise == null || TextUtils.isEmpty(adPosition.advertise.identify)) {
            Logger.print(TAG, "checkAdInfoAvailability:", identify, "not exist in service, please concat us!");
            return "Failed：" + identify + "not exist in service, please concat us!";
        }
        return "";
    }

    /**
     * Source-retention constants that are compared as plain strings. Unity is not referenced in
     * this class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdSource {
        String Max = "Max";
        String Vungle = "Vungle";
        String Unity = "Unity";
    }

    /**
     * Maps the index to a name for logging: 1 gives Vungle, and every other value, including 0 and
     * an exhausted index, gives Max.
     */
    private String getAdSourceType() {
        if (sourceIndex == 1) {
            return AdSource.Vungle;
        }
        return AdSource.Max;
    }
}
