/*
 * Wraps the AppLovin MAX SDK as a rewarded-video ad source. initialize checks required metadata
 * and, when UNION_EU_TYPE is "1", first runs the Google UMP consent flow and maps the stored TCF
 * purpose string to AppLovin's user-consent flag. It then initializes the SDK and reports success
 * to the dispatcher. loadAd gets a MaxRewardedAd for the position's ad unit id and forwards load
 * results; showAd swaps in playback and revenue listeners and attaches server-side custom data
 * before showing. The current ad object and the last MaxAd seen are fields shared by all methods,
 * so a load must run before showAd.
 */
package com.dalrevex.sdk.applovin.source;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.applovin.GoogleMobileAdsConsentManager;
import com.dalrevex.sdk.applovin.impl.IAdSource;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.AdPosition;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.UnionAdListener;
import com.dalrevex.sdk.common.interfaces.UnionAdLoadListener;
import com.dalrevex.sdk.common.utils.AppUtils;
import com.dalrevex.sdk.common.utils.Clazz;
import com.dalrevex.sdk.common.utils.Crypts;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @desc: Applovin 广告处理
 */
public class MaxAdSource implements IAdSource {

    /**
     * Makes SDK initialization happen at most once per initialize call: the consent callback, the
     * immediate canRequestAds check and the non-EU branch all race through getAndSet(true), and
     * only the first caller gets false and proceeds.
     */
    public AtomicBoolean isAdConsentCalled = new AtomicBoolean(false);

    /**
     * Created in loadAd and read by showAd and the readiness checks; null until the first load, so
     * isAdLoad reports false before then.
     */
    private MaxRewardedAd maxRewardedAd;
    /**
     * Last ad seen by any load or playback callback; getAdInfo serializes it and returns an empty
     * string while it is null.
     */
    private MaxAd maxAdInfo;

    /**
     * Held weakly so this source does not keep a finished Activity alive; initialize replaces the
     * one given to the constructor.
     */
    private WeakReference<Activity> weakReference;

    public MaxAdSource(Activity activity) {
        weakReference = new WeakReference(activity);
    }

    @Override
    public void initialize(final Activity activity, final Dispatcher<JsonObject> dispatcher) {
        // Must be set before enable and the metadata lookups below, which all read the activity
        // through this reference.
        weakReference = new WeakReference(activity);
        // enable returns false when the game id or the Google ads application id metadata is
        // empty, and initialization stops with an exception.
        if (!enable(weakReference.get())) {
            throw new NullPointerException("Applovin App Id or Game Id is missing!");
        }
        String sdkKey = MetaData.getInstance(weakReference.get()).getValue("APPLOVIN_MAX_SDK_KEY");

        String euType = MetaData.getInstance(activity).getValue("UNION_EU_TYPE");
        // Reset so that each call to initialize may reach initializeAdSdk once more.
        isAdConsentCalled.set(false);
        if (!TextUtils.isEmpty(euType) && TextUtils.equals(euType, "1")) {
            Logger.print("MaxAdSource", "initSDK", "to call gatherConsent");
            // Initialize a Google Mobile Ads SDK consent manager.
            final GoogleMobileAdsConsentManager googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(weakReference.get().getApplicationContext());
            // The listener fires when the UMP flow ends. On a form error, or when ads still cannot
            // be requested, the SDK is initialized without touching the consent flag; otherwise
            // setUserConsent sets the flag first.
            googleMobileAdsConsentManager.gatherConsent(activity, new GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener() {
                @Override
                public void consentGatheringComplete(FormError consentError) {
                    if (null != consentError) {
                        Logger.print("MaxAdSource", "consentGatheringComplete error", consentError.getErrorCode(), consentError.getMessage());
                        // The guard is needed because the immediate check below may already have
                        // started initialization.
                        if (!isAdConsentCalled.getAndSet(true)) {
                            initializeAdSdk(activity, sdkKey, dispatcher);
                        }
                        return;
                    }

                    Logger.print("MaxAdSource", "consentGatheringComplete success canRequestAds", googleMobileAdsConsentManager.canRequestAds());
                    if (googleMobileAdsConsentManager.canRequestAds()) {
                        setUserConsent(activity, sdkKey, googleMobileAdsConsentManager, dispatcher);
                    } else if (!isAdConsentCalled.getAndSet(true)) {
                        initializeAdSdk(activity, sdkKey, dispatcher);
                    }
                }
            });

            // Consent from an earlier session can already allow requests before the form callback
            // arrives, so initialization is attempted right away; setUserConsent's own guard stops
            // the later callback from running it a second time.
            if (googleMobileAdsConsentManager.canRequestAds()) {
                setUserConsent(activity, sdkKey, googleMobileAdsConsentManager, dispatcher);
            }
        } else {
            Logger.print("MaxAdSource", "initSDK", "skip ump");
            // Outside the EU flow no consent flag is set and the SDK starts directly.
            if (!isAdConsentCalled.getAndSet(true)) {
                initializeAdSdk(activity, sdkKey, dispatcher);
            }
        }
    }

    @Override
    public void initToLoadAd(Activity activity, AdPosition adPosition, UnionRole unionRole, UnionAdLoadListener listener) {
        // No separate init step is taken here; this behaves exactly like loadAd.
        loadAd(activity, adPosition, unionRole, listener);
    }

    @Override
    public void loadAd(final Activity activity, final AdPosition adPosition, final UnionRole unionRole, final UnionAdLoadListener listener) {
        if (listener != null) {
            // Load start is reported before the initialization check, so a listener sees start
            // followed by onSdkInitFail when the SDK is not ready.
            listener.onAdLoadStart("Max");
        }
        // 未初始化完成且有监听方时，回调初始化失败
        if (!isInitialized(activity) && listener != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("errorCode", -1);
            jsonObject.addProperty("errorMessage", "Applovin Max has not yet completed initialization. Please try again later.");
            listener.onSdkInitFail("Max", jsonObject);
            return;
        }
        maxRewardedAd = null;
        // The instance is keyed by the position's ad unit id; the listener set next replaces any
        // listener installed earlier by showAd.
        maxRewardedAd = MaxRewardedAd.getInstance(adPosition.advertise.identify, activity);
        // Only load outcomes are forwarded here; playback callbacks are left empty because showAd
        // installs its own listener before showing.
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Logger.print("MaxAdSource", "onAdLoaded:", ad.getAdUnitId());
                maxAdInfo = ad;
                if (listener != null) {
                    Logger.print("MaxAdSource", "onAdLoaded: 正常成功");
                    listener.onAdLoadSuccess("Max", adPosition.identify);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Logger.print("MaxAdSource", "onAdLoadFailed:", error.getMessage());
                if (listener != null) {
                    // The mediated network's error code is appended to the message so the caller
                    // can see which network failed.
                    listener.onAdLoadFail("Max", error.getCode(), error.getMessage() + " - MediatedNetworkErrorCode: " + error.getMediatedNetworkErrorCode());
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
            }
        });
        maxRewardedAd.loadAd();
    }

    @Override
    public void showAd(final Activity activity, final AdPosition adPosition, final UnionRole unionRole, final UnionAdListener listener) {
        // Assumes a load has already created maxRewardedAd. The revenue listener is reinstalled on
        // every show so the report carries this call's activity and position.
        maxRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                Logger.print("MaxAdSource", "onAdRevenuePaid", ad);
                try {
                    // 通过反射上报广告收益
                    if (Clazz.isDependency("com.dalrevex.sdk.base.event.SDKTrackManager")) {
                        Class cls = Class.forName("com.dalrevex.sdk.base.event.SDKTrackManager");
                        Method getInstance = cls.getMethod("getInstance");
                        // getInstance is static, so the receiver passed to invoke is ignored.
                        Object trackManager = getInstance.invoke(cls);
                        Method trackAdPaidEvent = cls.getMethod("trackAdPaidEvent", Context.class, String.class, Double.class, HashMap.class, HashMap.class);

                        // The same revenue value is sent in both maps below, always labelled as
                        // USD.
                        double revenue = ad.getRevenue();
                        HashMap<String, Object> gameAnalyticsMap = new HashMap<String, Object>();
                        gameAnalyticsMap.put("firebase_analytic_value", revenue);
                        gameAnalyticsMap.put("firebase_analytic_currency", "USD");
                        gameAnalyticsMap.put("firebase_analytic_ad_unit_name", ad.getAdUnitId());
                        gameAnalyticsMap.put("firebase_analytic_ad_format", ad.getFormat().getDisplayName());
                        gameAnalyticsMap.put("firebase_analytic_ad_source", ad.getNetworkName());
                        gameAnalyticsMap.put("firebase_analytic_ad_platform", "appLovin");

                        HashMap<String, Object> appsflyerAnalyticsMap = new HashMap<String, Object>();
                        appsflyerAnalyticsMap.put("ad_platform", "max");
                        appsflyerAnalyticsMap.put("ad_revenue", revenue);
                        appsflyerAnalyticsMap.put("ad_currency", "USD");
                        appsflyerAnalyticsMap.put("ad_gt_identify", adPosition.identify);
                        appsflyerAnalyticsMap.put("ad_unit_id", adPosition.advertise.identify);
                        appsflyerAnalyticsMap.put("ad_country_code", AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode());
                        appsflyerAnalyticsMap.put("ad_network_name", ad.getNetworkName());
                        appsflyerAnalyticsMap.put("ad_format", ad.getFormat().getDisplayName());

                        // The double revenue is boxed to Double to match the Double.class
                        // parameter looked up above; any reflection failure is caught and only
                        // logged.
                        trackAdPaidEvent.invoke(cls.cast(trackManager), activity, "Ad_Impression_Revenue", revenue, gameAnalyticsMap, appsflyerAnalyticsMap);
                    }
                } catch (Exception e) {
                    Logger.print("MaxAdSource", "trackAdPaidEvent error", e);
                }
            }
        });
        // Replaces the load listener from loadAd, so load callbacks during playback only log.
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Logger.print("MaxAdSource", "onAdLoaded:", ad.getAdUnitId());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Logger.print("MaxAdSource", "onAdDisplayed:", ad.getAdUnitId());
                maxAdInfo = ad;
                if (listener != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("networkName", ad.getNetworkName());
                    listener.onAdPlayStart("Max", jsonObject);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Logger.print("MaxAdSource", "onAdHidden:", ad.getAdUnitId());
                maxAdInfo = ad;
                if (listener != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("networkName", ad.getNetworkName());
                    listener.onAdPlayClose("Max", jsonObject);
                }
                Logger.print("MaxAdSource", "onAdHidden:", "begin to load the next ad.");
                // 加载下一条广告
                loadAd(activity, adPosition, unionRole, listener);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Logger.print("MaxAdSource", "onAdClicked:", ad.getAdUnitId());
                maxAdInfo = ad;
                if (listener != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("networkName", ad.getNetworkName());
                    listener.onAdPlayClicked("Max", jsonObject);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Logger.print("MaxAdSource", "onAdDisplayFailed:", ad.getAdUnitId(), error.getMessage());
                maxAdInfo = ad;
                if (listener != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("networkName", ad.getNetworkName());
                    jsonObject.addProperty("errorCode", error.getCode());
                    jsonObject.addProperty("errorMessage", error.getMessage());
                    listener.onAdPlayFailed("Max", jsonObject);
                }
                Logger.print("MaxAdSource", "onAdDisplayFailed:", "begin to load the next ad.");
                // 加载下一条广告
                loadAd(activity, adPosition, unionRole, listener);
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                Logger.print("MaxAdSource", "onUserRewarded:", ad.getAdUnitId(), reward.getAmount());
                maxAdInfo = ad;
                if (listener != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("networkName", ad.getNetworkName());
                    jsonObject.addProperty("rewardContent", reward.toString());
                    listener.onAdPlayReward("Max", jsonObject);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
            }
        });
        if (maxRewardedAd.isReady()) {
            // The position's identify is passed as the MAX placement, and the custom data carries
            // a fresh request id created by generateS2SData.
            maxRewardedAd.showAd(adPosition.identify, generateS2SData(activity, adPosition, unionRole));
        } else {
            // When no ad is ready the listener gets onAdPlayFailed with code -1 and an empty
            // network name, and no load is started.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("networkName", "");
            jsonObject.addProperty("errorCode", -1);
            jsonObject.addProperty("errorMessage", "The ad is not ready yet. Please try again later.");
            listener.onAdPlayFailed("Max", jsonObject);
        }
    }

    @Override
    public void setUserIdentifier(Activity activity, String userId) {
        // Overrides the device-id based identifier set during initializeAdSdk.
        AppLovinSdk.getInstance(activity).getSettings().setUserIdentifier(userId);
    }

    @Override
    public boolean isAdReadyToLoad(Activity activity, AdPosition adPosition) {
        boolean ready;
        // Initialized but never loaded: a load starts with an empty role and no listener, and this
        // call still returns false; later calls report the ad's real readiness.
        if (isInitialized(activity) && maxRewardedAd == null) {
            // 已初始化但尚未创建广告时，先发起加载
            loadAd(activity, adPosition, new UnionRole(), null);
            ready = false;
        } else {
            ready = maxRewardedAd != null && maxRewardedAd.isReady();
        }
        return ready;
    }

    @Override
    public boolean isAdReady(Activity activity, AdPosition adPosition) {
        return maxRewardedAd != null && maxRewardedAd.isReady();
    }

    @Override
    public boolean isAdLoad(Activity activity, AdPosition adPosition) {
        // True once any load has started, even if it failed or the ad was already shown.
        return maxRewardedAd != null;
    }

    /**
     * 判断 Applovin 是否初始化完成
     *
     * @param activity 当前环境上下文
     * @return true = 初始化完成，false = 初始化未完成
     */
    @Override
    public boolean isInitialized(Activity activity) {
        return AppLovinSdk.getInstance(activity).isInitialized();
    }

    @Override
    public String getAdInfo() {
        if (maxAdInfo != null) {
            Logger.print("UnionApplovin", "getAdInfo", maxAdInfo.toString());
            JsonObject result = new JsonObject();
            // The key is spelled "ad_unity_id" as written; readers of this JSON depend on that
            // exact key.
            result.addProperty("ad_unity_id", maxAdInfo.getAdUnitId());
            result.addProperty("ad_format", maxAdInfo.getFormat().getDisplayName());
            result.addProperty("ad_network_name", maxAdInfo.getNetworkName());
            result.addProperty("ad_network_placement", maxAdInfo.getNetworkPlacement());
            result.addProperty("ad_placement", maxAdInfo.getPlacement());
            result.addProperty("ad_revenue_precision", maxAdInfo.getRevenuePrecision());
            result.addProperty("ad_revenue", maxAdInfo.getRevenue());
            Logger.print("UnionApplovin", "getAdInfo", result.toString());
            return result.toString();
        } else {
            return "";
        }
    }

    @Override
    public String generateS2SData(Activity activity, AdPosition adPosition, UnionRole unionRole) {

        String gameId = MetaData.getInstance(activity).getGameId();
        String appId = MetaData.getInstance(activity).getValue("UNION_APP_ID");
        if (TextUtils.isEmpty(appId)) {
            appId = activity.getPackageName();
        }
        String platform = MetaData.getInstance(activity).getValue("UNION_PLATFORM");
        // On the huawei platform, an empty Device.get(3) value falls back to Device.get(8).
        String gaid = Device.get(3);
        if ("huawei".equalsIgnoreCase(platform) && TextUtils.isEmpty(gaid)) {
            gaid = Device.get(8);
        }
        // com.stgl.goat.huawei 强制使用 Device.get(8) 的值生成 customId
        if (appId.equals("com.stgl.goat.huawei")) {
            gaid = Device.get(8);
            if (TextUtils.isEmpty(gaid)) {
                gaid = Device.get(2);
            }
        }
        // A missing login user contributes an empty string to the hash and leaves user_id out of
        // the JSON below.
        String userId = AuthManager.currentLoginUser(activity) != null ? AuthManager.currentLoginUser(activity).getUserId() : "";
        // The current time and a random number from 1 to 1000 enter the hash, so each call yields
        // a different request id even for the same user, role and ad unit.
        String customId = Crypts.md5(Device.get(4)
                + gaid
                + gameId + appId
                + userId + unionRole.getServerId() + unionRole.getRoleId()
                + System.currentTimeMillis()
                + Device.get(5)
                + (new Random().nextInt(1000) + 1)
                + "Applovin"
                + adPosition.advertise.identify);
        Logger.print("MaxAdSource", "identify: " + adPosition.identify + " - placementId: " + adPosition.advertise.identify + " - customId: " + customId);

        JsonObject result = new JsonObject();
        // Integer.valueOf throws NumberFormatException if the game id metadata is not a number.
        result.addProperty("game_id", Integer.valueOf(MetaData.getInstance(activity).getGameId()));
        result.addProperty("app_id", appId);
        result.addProperty("request_id", customId);
        result.addProperty("server_id", unionRole.getServerId());
        result.addProperty("role_id", unionRole.getRoleId());
        if (AuthManager.currentLoginUser(activity) != null && !TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getUserId())) {
            result.addProperty("user_id", AuthManager.currentLoginUser(activity).getUserId());
        }
        // The request id and JSON are also written onto the position, so callers can read them
        // after the show.
        adPosition.requestId = customId;
        adPosition.customData = result.toString();
        return result.toString();
    }

    public static boolean enable(Context context) {
        // >=Android P的适配方案
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = AppUtils.getProcessName(context);
            String packageName = context.getPackageName();
            if (!packageName.equals(processName)) {
                // 设置多进程下的webview data目录
                WebView.setDataDirectorySuffix(processName);
            }
        }
        String gameId = MetaData.getInstance(context).getGameId();
        // The Google ads application id is read here, not the AppLovin SDK key; an empty SDK key
        // does not make enable fail.
        String appId = MetaData.getInstance(context).getValue("com.google.android.gms.ads.APPLICATION_ID");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId)) {
            return false;
        }
        return true;
    }

    /**
     * 设置欧盟合规用户同意数据
     */
    private void setUserConsent(final Activity activity, final String sdkKey, final GoogleMobileAdsConsentManager googleMobileAdsConsentManager, final Dispatcher<JsonObject> dispatcher) {
        // getAndSet both tests and claims the single initialization, so a second call from the
        // consent callback returns here.
        if (isAdConsentCalled.getAndSet(true)) {
            // 避免重复调用
            return;
        }

        // 同意状态为 3 时根据 IABTCF_PurposeConsents 设置用户同意
        if (googleMobileAdsConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // 仅当 PurposeConsents 全是 "0"（拒绝全部目的）时才设置 setHasUserConsent = false
            final String consent = sharedPref.getString("IABTCF_PurposeConsents", "-1");
            // The default "-1" and an empty string do not match, so they count as consent; for
            // example "0000" means all denied (false), while "0101" gives true.
            boolean allPurposesDenied = consent.matches("0+");
            Logger.print("MaxAdSource", "initializeMobileAdsSdk", allPurposesDenied);
            if (allPurposesDenied) {
                AppLovinPrivacySettings.setHasUserConsent(false);
            } else {
                AppLovinPrivacySettings.setHasUserConsent(true);
            }
        }

        initializeAdSdk(activity, sdkKey, dispatcher);
    }

    /**
     * 初始化 SDK
     */
    private void initializeAdSdk(final Activity mainActivity, final String sdkKey, final Dispatcher<JsonObject> dispatcher) {
        AppLovinSdkInitializationConfiguration.Builder initConfigBuilder = AppLovinSdkInitializationConfiguration.builder(sdkKey);
        initConfigBuilder.setMediationProvider("max");
        // Sandbox builds turn on verbose logging and register this device as a test device.
        if (MetaData.getInstance(mainActivity).isSandbox()) {
            AppLovinSdk.getInstance(mainActivity).getSettings().setVerboseLogging(true);
            // 子线程中获取 AdvertisingId 并添加到 setTestDeviceAdvertisingIds 列表中
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainActivity);
                        final String id = adInfo.getId();
                        if (id != null) {
                            initConfigBuilder.setTestDeviceAdvertisingIds(Collections.singletonList(id));
                        }
                    } catch (final Throwable th) {
                        Logger.print("MaxAdSource", "initSDK: Throwable ", th);
                    }
                }
            }).start();
        }
        // Defaults the user identifier to the device id; setUserIdentifier can replace it later.
        AppLovinSdk.getInstance(mainActivity).getSettings().setUserIdentifier(Device.getDeviceId(mainActivity));
        // Only the success callback reports to the dispatcher, with an empty JSON payload; loadAd
        // reads isInitialized to learn whether this step has finished.
        AppLovinSdk.getInstance(mainActivity).initialize(initConfigBuilder.build(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration config) {
                // AppLovin SDK is initialized
                Logger.print("MaxAdSource", "onSdkInitialized:", config.isTestModeEnabled());
                DispatcherManager.getInstance().onSuccess(dispatcher, "Applovin Max ConsentInfo Successful", new JsonObject());
            }
        });
        Logger.print("GT_VERSION", "com.dalrevex.sdk.applovin", "3.4.16", "SDK_VERSION", AppLovinSdk.VERSION);
    }
}
