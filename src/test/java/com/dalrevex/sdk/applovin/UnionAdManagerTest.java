/*
 * Tests UnionAdManager under Robolectric against stubbed ad SDKs and a local BackendServer that
 * records the ad reports it receives. setUp starts the server and uses reflection to wipe the
 * singletons and static maps that would carry state between tests. It then builds an activity and
 * writes the manifest metadata (ad app id, Max key, game id) that the manager reads. Tests drive
 * the main looper through waitFor until a condition holds. They cover preload and a rewarded show
 * with its reports and revenue, the failures for an uninitialised Max and an unknown position, the
 * fallback to Vungle on Max code -1000, and EU consent gathered before Max starts.
 */
package com.dalrevex.sdk.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.dalrevex.sdk.applovin.storage.UnionAdStorage;
import com.dalrevex.sdk.bean.AdPosition;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.stub.BackendServer;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vungle.ads.VungleAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UnionAdManagerTest {
    /**
     * The unit id the stub MaxRewardedAd serves. Load errors are set per unit with setLoadError,
     * and getAdInfo reports this value as ad_unity_id.
     */
    private static final String UNIT = "max-reward-unit";

    private Activity activity;
    private final UnionRole role = new UnionRole();
    /**
     * Every listener call is recorded in order as a short string, so a test can check a whole
     * sequence with a single toString comparison.
     */
    private final List<String> events = new ArrayList<>();
    private final AdListener adListener = new AdListener() {
        public void onAdPlayStart() { events.add("start"); }
        public void onAdPlayEnd() { events.add("end"); }
        public void onAdPlayClose() { events.add("close"); }
        public void onAdPlayClicked() { events.add("clicked"); }
        public void onAdPlayFailed(String error) { events.add("failed:" + error); }
        public void onAdPlayReward(String reward) { events.add("reward:" + reward); }
    };
    private final AdLoadListener loadListener = new AdLoadListener() {
        public void onAdLoadStart() { events.add("loadStart"); }
        public void onAdLoadSuccess(String name) { events.add("loaded:" + name); }
        public void onAdLoadFail(String error) { events.add("loadFail:" + error); }
    };

    @Before
    public void setUp() throws Exception {
        // The server must be running before the manager starts, because init and the reports talk
        // to it.
        BackendServer.start();
        // The SDKs and the manager are process singletons: each test starts them afresh.
        reset(UnionAdManager.class, "instance");
        reset(GoogleMobileAdsConsentManager.class, "instance");
        reset(AppLovinSdk.class, "instance");
        reset(MaxRewardedAd.class, "ADS");
        reset(MaxRewardedAd.class, "LOAD_ERRORS");
        reset(VungleAds.class, "initialized");
        // The activity is built after the resets, and meta needs it to reach the package's
        // application info.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        meta("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-1~2");
        meta("APPLOVIN_MAX_SDK_KEY", "max-key");
        meta("UNION_GAME_ID", "1001");
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel(3);
    }

    @After
    public void tearDown() {
        // Restores the stub defaults: no load error for the unit, and the consent form answer the
        // other tests run with.
        MaxRewardedAd.setLoadError(UNIT, null);
        UserMessagingPlatform.setFormAnswer("1111111111");
    }

    @Test
    public void initPreloadsThenLoadAdToShowPlaysRewardsReportsAndTracksRevenue() {
        UnionAdManager manager = UnionAdManager.getInstance();
        List<String> init = new ArrayList<>();
        // The callback records only the message, so the assertion below expects exactly one
        // message once the preload is done.
        manager.init(activity, (DispatcherSuccess<JsonObject>) (msg, data) -> init.add(msg));
        waitForPreload();
        assertTrue(manager.isAdReadyToLoad(activity, "reward_video"));
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());
        assertEquals("[Applovin Max ConsentInfo Successful]", init.toString());
        assertEquals("reward_video", UnionAdStorage.getFirstKey());

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // The event count before the show, so that only events from this show are searched for
        // revenue.
        int firstEvent = analytics.eventNames.size();
        manager.loadAdToShow(activity, "reward_video", role, adListener);
        AdPosition position = UnionAdStorage.getAdPosition("reward_video");
        // The test waits for three reports as well as for close, because the reports reach the
        // server asynchronously and may arrive after the close event.
        waitFor(() -> events.contains("close") && reportTypes(position.requestId).size() == 3);

        assertEquals("[start, reward:MaxReward{amount=1, label=reward}, close]", events.toString());
        // The request_id inside the position's customData must match its requestId, which is how
        // the server's reports are tied to this show.
        assertEquals(position.requestId, JsonParser.parseString(position.customData).getAsJsonObject().get("request_id").getAsString());
        assertEquals("[open, reward, close]", reportTypes(position.requestId).toString());
        // indexOf runs on the sublist, so firstEvent is added back to get the index in the full
        // list. For example, firstEvent 2 with the revenue event at sublist index 1 gives index 3.
        // eventParams lines up with eventNames by that index.
        int revenue = analytics.eventNames.subList(firstEvent, analytics.eventNames.size()).indexOf("Ad_Impression_Revenue") + firstEvent;
        assertEquals(MaxRewardedAd.REVENUE, analytics.eventParams.get(revenue).getDouble("value"), 0);

        // getAdInfo returns JSON about the ad just shown: its unit, format and revenue.
        JsonObject info = JsonParser.parseString(manager.getAdInfo()).getAsJsonObject();
        assertEquals(UNIT, info.get("ad_unity_id").getAsString());
        assertEquals("Rewarded", info.get("ad_format").getAsString());
        assertEquals(MaxRewardedAd.REVENUE, info.get("ad_revenue").getAsDouble(), 0);
    }

    @Test
    public void unknownPositionAndUninitialisedMaxFailWithTheirMessages() {
        UnionAdManager manager = UnionAdManager.getInstance();
        manager.init(activity, null);
        // This load comes before the preload has had time to run. The assertion follows without
        // waiting, so the not-yet-initialised failure is reported at once.
        manager.loadAd(activity, "reward_video", role, loadListener);
        assertEquals("[loadFail:Failed：Applovin Max has not yet completed initialization. Please try again later.]", events.toString());

        waitForPreload();
        events.clear();
        manager.loadAdToShow(activity, "no_such_place", role, adListener);
        // An unknown position fails through onAdPlayFailed, with its id placed straight before
        // "not exist".
        assertEquals("[failed:Failed：no_such_placenot exist]", events.toString());
    }

    @Test
    public void maxMinus1000FallsBackToVungleWhileOtherCodesReachTheCaller() {
        // Vungle's ids are set only in the tests that expect the fallback.
        meta("VUNGLE_APP_ID", "vungle-app");
        meta("VUNGLE_PLACEMENT_ID", "vungle-placement");
        UnionAdManager manager = UnionAdManager.getInstance();
        manager.init(activity, null);
        waitForPreload();

        MaxRewardedAd.setLoadError(UNIT, 204);
        manager.loadAd(activity, "reward_video", role, loadListener);
        waitFor(() -> !events.isEmpty());
        // Any Max code other than -1000, such as 204, reaches the caller as onAdLoadFail carrying
        // Max's message.
        assertEquals("[loadFail:Ad load failed for max-reward-unit with code 204 - MediatedNetworkErrorCode: 0]", events.toString());

        events.clear();
        MaxRewardedAd.setLoadError(UNIT, -1000);
        manager.loadAd(activity, "reward_video", role, loadListener);
        // Runs main-looper tasks delayed by up to 1.5 s before polling, so that delayed steps of
        // the fallback can happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The position only becomes ready again once the Vungle ad has loaded.
        waitFor(() -> manager.isAdReadyToLoad(activity, "reward_video"));
        assertTrue(VungleAds.isInitialized());
        waitFor(() -> !events.isEmpty());
        assertEquals("[loaded:reward_video]", events.toString());
        events.clear();

        manager.loadAdToShow(activity, "reward_video", role, adListener);
        waitFor(() -> events.contains("close"));
        assertEquals("start", events.get(0));
        // The reward text begins with the Vungle placement, which shows that the fallback ad, not
        // Max, was played.
        assertTrue(events.get(1).startsWith("reward:RewardedAd{placementId=vungle-placement"));
        assertEquals("close", events.get(2));
    }

    @Test
    public void showOfAnUnloadedAdReportsLoadFailuresAndPlaysTheFallbackAd() {
        meta("VUNGLE_APP_ID", "vungle-app");
        meta("VUNGLE_PLACEMENT_ID", "vungle-placement");
        // The error is set before init, so the preload already fails with 204.
        MaxRewardedAd.setLoadError(UNIT, 204);
        UnionAdManager manager = UnionAdManager.getInstance();
        manager.init(activity, null);
        // This waits only for init and the positions, not for isReady, because the preload fails
        // and no Max ad becomes ready.
        waitFor(() -> manager.isMaxInitialized.get() && manager.isAdPositionRequested.get());
        shadowOf(Looper.getMainLooper()).idle();

        // Showing an unloaded ad loads it first, and a load failure arrives as onAdPlayFailed
        // rather than onAdLoadFail.
        manager.loadAdToShow(activity, "reward_video", role, adListener);
        waitFor(() -> !events.isEmpty());
        assertEquals("[failed:Ad load failed for max-reward-unit with code 204 - MediatedNetworkErrorCode: 0]", events.toString());

        events.clear();
        MaxRewardedAd.setLoadError(UNIT, -1000);
        manager.loadAdToShow(activity, "reward_video", role, adListener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The test also stops on a failure, so that a failure shows up in the assertions instead
        // of as a timeout.
        waitFor(() -> events.contains("close") || events.toString().contains("failed"));
        assertEquals("start", events.get(0));
        assertTrue(events.get(1).startsWith("reward:RewardedAd{placementId=vungle-placement"));
    }

    @Test
    public void euUserConsentIsGatheredBeforeMaxStarts() throws Exception {
        // With EU type "1", the manager asks for consent first; Max stays uninitialised until the
        // form is answered.
        meta("UNION_EU_TYPE", "1");
        // The user refuses every purpose on the form.
        UserMessagingPlatform.setFormAnswer("0000000000");
        UnionAdManager manager = UnionAdManager.getInstance();
        manager.init(activity, null);
        GoogleMobileAdsConsentManager consent = GoogleMobileAdsConsentManager.getInstance(activity);
        // The looper runs one task at a time, so the test can catch the point where consent is
        // REQUIRED but Max has not yet started.
        while (consent.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, consent.getConsentStatus());
        assertFalse(AppLovinSdk.getInstance(activity).isInitialized());

        // Once the stub form is answered, init can go on to start Max.
        waitFor(() -> manager.isMaxInitialized.get());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
        assertTrue(consent.canRequestAds());
        // AppLovinPrivacySettings keeps the consent in a private static field, read here by
        // reflection. It must be false because every purpose was refused.
        Field hasUserConsent = AppLovinPrivacySettings.class.getDeclaredField("hasUserConsent");
        hasUserConsent.setAccessible(true);
        assertFalse(hasUserConsent.getBoolean(null));
    }

    /** Waits for Max and the positions, then for the first position's ad (polling nothing that loads). */
    private void waitForPreload() {
        UnionAdManager manager = UnionAdManager.getInstance();
        waitFor(() -> manager.isMaxInitialized.get() && manager.isAdPositionRequested.get()
                && MaxRewardedAd.getInstance(UNIT, activity).isReady());
    }

    /**
     * Collects the types of the server's reports for one request id, in the order they arrived.
     */
    private List<String> reportTypes(String requestId) {
        List<String> types = new ArrayList<>();
        for (JsonObject report : BackendServer.adReports) {
            if (report.get("requestId").getAsString().equals(requestId)) {
                types.add(report.get("type").getAsString());
            }
        }
        return types;
    }

    /**
     * Writes a string into the package's manifest metadata, creating the Bundle first when the
     * package has none.
     */
    private void meta(String key, String value) {
        ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    /**
     * Checks the condition, then idles the main looper and sleeps 20 ms so background threads can
     * progress. It fails with "timed out" once five seconds have passed.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A Map is cleared in place, so holders of the same map see it emptied. A boolean or Boolean
     * field is set to false, and any other field to null.
     */
    private static void reset(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (value instanceof Boolean) {
            field.set(null, false);
        } else {
            field.set(null, null);
        }
    }
}
