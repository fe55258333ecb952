/*
 * Drives permissions, ads, Crashlytics, Huawei analytics, touch logs, attribution,
 * pre-registration, push tokens and EU consent through the SdkTestSupport fixture against
 * BackendServer. Events is a list that turns every ad and permission callback into a string, so a
 * whole sequence can be compared in one assertion. callBackTypes reads NativeHost.CALLS, where
 * answers to doApi calls are recorded. maxEnabled must run before init so MAX starts again.
 * Positive results are awaited, while checks that nothing happened sleep and then idle the main
 * looper.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;

import com.applovin.sdk.AppLovinSdk;
import com.dalrevex.sdk.applovin.GoogleMobileAdsConsentManager;
import com.dalrevex.sdk.applovin.UnionAdManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.permission.Permissions;
import com.dalrevex.stub.BackendServer;
import com.dalrevex.stub.NativeHost;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hms.analytics.HiAnalyticsInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Permissions, ads, Crashlytics, Huawei analytics, touch logs, attribution, pre-registration, the cloud
 * messaging token and EU consent through UnionSDK.getInstance(), as a Java game (or a C++ one through
 * doApi) calls them.
 */
public class GameServicesTest extends SdkTestSupport {

    /** Records every ad and permission callback by name. */
    static class Events extends ArrayList<String> implements AdListener, AdLoadListener, Permissions.PermissionCallbacks {
        public void onAdPlayStart() { add("start"); }
        public void onAdPlayEnd() { add("end"); }
        public void onAdPlayClose() { add("close"); }
        public void onAdPlayClicked() { add("clicked"); }
        public void onAdPlayFailed(String error) { add("failed"); }
        public void onAdPlayReward(String reward) { add("reward"); }
        public void onAdLoadStart() { add("loadStart"); }
        public void onAdLoadSuccess(String name) { add("loaded"); }
        public void onAdLoadFail(String error) { add("loadFail"); }
        /**
         * The permission list is part of the entry, so a denial of the camera reads "denied
         * [android.permission.CAMERA]".
         */
        public void onPermissionsGranted(List<String> perms) { add("granted " + perms); }
        public void onPermissionsDenied(List<String> perms) { add("denied " + perms); }
    }

    /** The manifest ids that enable AppLovin MAX; init then starts the ads afresh (flags left by earlier tests reset). */
    private void maxEnabled() {
        // These manifest values are what the SDK reads to enable MAX; they are opaque test values.
        metaValue("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-1~2");
        metaValue("APPLOVIN_MAX_SDK_KEY", "max-key");
        metaValue("UNION_GAME_ID", "1001");
        // UnionAdManager is a singleton. If an earlier test left these flags set, the next init
        // would skip starting MAX and requesting ad positions.
        UnionAdManager.getInstance().isMaxInitialized.set(false);
        UnionAdManager.getInstance().isAdPositionRequested.set(false);
    }

    /**
     * Builds "code callBackType" for each recorded answer to the API, in order, for example "0
     * onAdPlayStart". It iterates over a copy because answers may still be added while it runs.
     */
    private static String callBackTypes(String apiName) {
        List<String> types = new ArrayList<>();
        for (NativeHost.Call call : new ArrayList<>(NativeHost.CALLS)) {
            if (call.apiName.equals(apiName)) {
                types.add(call.code + " " + JsonParser.parseString(call.result).getAsJsonObject().get("callBackType").getAsString());
            }
        }
        return types.toString();
    }

    // Permissions
    @Test
    public void permissionsAskTheSystemAndSettingsRoundTripRechecks() throws Exception {
        String camera = Manifest.permission.CAMERA;
        List<String> perms = Collections.singletonList(camera);
        Events events = new Events();
        // Nothing is granted at first.
        assertFalse(sdk.hasPermission(activity, camera));
        // Without a rationale flag, an ungranted permission counts as permanently denied. Setting
        // shouldShowRequestPermissionRationale to true flips the answer to false.
        assertTrue(sdk.somePermissionPermanentlyDenied(activity, perms));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
        assertFalse(sdk.somePermissionPermanentlyDenied(activity, perms));

        // The SDK asks the system with REQUEST_CODE_PERMISSION. The result is fed back by hand
        // through onRequestPermissionsResult, as the game's activity would forward it.
        sdk.requestPermissions(activity, perms, events);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(UnionConstants.REQUEST_CODE_PERMISSION, asked.requestCode);
        // Consumes the permission screen so the next lookup below returns the settings screen.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission screen
        sdk.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[denied " + perms + "]", events.toString());

        // The dialog is posted to the main looper, so idle runs before it is looked up. Its
        // positive button opens the application details settings.
        sdk.showAppSettingDialog(activity, "The camera takes your avatar", perms, events);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The permission is granted while "in settings", and the activity result comes back as
        // RESULT_CANCELED. The SDK still reports granted, so it checks the permission again
        // instead of using the result code.
        shadowOf(app).grantPermissions(camera);
        sdk.onActivityResult(activity, settings.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("granted " + perms, events.get(1));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The permission is already granted, so the callback fires at once. The last requested
        // permission is unchanged, which shows that no new system request was made.
        sdk.requestPermissions(activity, perms, events);
        assertEquals("granted " + perms, events.get(2));
        assertEquals(asked, shadowOf(activity).getLastRequestedPermission());
    }

    // Ads (and init reporting success once while MAX starts too)
    @Test
    public void adsLoadAndShowThroughTheSdkAfterOneInitSuccess() throws Exception {
        maxEnabled();
        List<String> inits = new ArrayList<>();
        // Counts init success messages. MAX starting alongside init must not produce a second
        // success.
        sdk.initSDK(app, activity, (DispatcherSuccess<JsonObject>) (msg, data) -> inits.add(msg));
        awaitFirstAd(activity);
        assertEquals(1, inits.size());

        UnionRole role = role("r1", "s1");
        Events events = new Events();
        // The placement is preloaded, and loadAd must then report "loaded" before showAd is
        // called.
        sdk.setPreAdList(activity, Collections.singletonList("reward_video"), role);
        sdk.loadAd(activity, "reward_video", role, events);
        await(() -> events.contains("loaded"));
        sdk.showAd(activity, "reward_video", role, events);
        await(() -> events.contains("close"));
        sdk.loadAdToShow(activity, "reward_video", role, events);
        // loadAdToShow loads and plays in one call. The wait ends once a second "close" follows
        // the first.
        await(() -> events.lastIndexOf("close") > events.indexOf("close"));
        // From the first "start" on, two complete plays must appear: start, reward, close, twice.
        assertEquals("[start, reward, close, start, reward, close]", events.subList(events.indexOf("start"), events.size()).toString());
        // ad_info describes the ad last shown, here one with format "Rewarded".
        assertEquals("Rewarded", JsonParser.parseString(sdk.getSdkInfo(activity, "ad_info")).getAsJsonObject().get("ad_format").getAsString());
    }

    @Test
    public void doApiShowAdAnswersEachCallBackType() throws Exception {
        maxEnabled();
        init();
        awaitFirstAd(activity);
        NativeHost.CALLS.clear();
        // The shared tail of the doApi JSON, with every role field as a string. It is appended
        // after the identify field.
        String role = "\"roleId\":\"r1\",\"serverId\":\"s1\",\"roleLevel\":\"3\",\"vipLevel\":\"0\"}";
        sdk.doApi("showAd", "{\"identify\":\"reward_video\"," + role);
        // A known placement answers three times with code 0, for start, reward and close.
        await(() -> NativeHost.CALLS.size() == 3);
        sdk.doApi("showAd", "{\"identify\":\"no_such_place\"," + role);
        // The unknown placement answers once with -1 onAdPlayFailed, and it does so without any
        // wait.
        assertEquals("[0 onAdPlayStart, 0 onAdPlayReward, 0 onAdPlayClose, -1 onAdPlayFailed]", callBackTypes("showAd"));
    }

    // Crashlytics
    @Test
    public void crashlyticsGetsUserKeyAndLog() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // The run suffix keeps values apart between tests, since FirebaseCrashlytics.getInstance()
        // returns one shared instance.
        sdk.setFirebaseCrashlyticsUserId("u-" + run);
        sdk.setFirebaseCrashlyticsCustomKey("stage", "boss-" + run);
        sdk.setFirebaseCrashlyticsLog("entered level " + run);
        assertEquals("u-" + run, crashlytics.userId);
        assertEquals("boss-" + run, crashlytics.customKeys.get("stage"));
        assertEquals("entered level " + run, crashlytics.logs.get(crashlytics.logs.size() - 1));
    }

    // Huawei analytics
    @Test
    public void loginSuccessReachesHmsAndStartsKeepAlive() throws Exception {
        init();
        // HMS event names pile up across tests, so only the two entries added after this point are
        // compared.
        List<String> hms = HiAnalyticsInstance.getInstance(app).eventNames;
        int before = hms.size();
        visitor();
        // A visitor login adds LOGIN_IN and then KEEP_ALIVE, asynchronously.
        await(() -> hms.size() >= before + 2);
        assertEquals("[LOGIN_IN, KEEP_ALIVE]", hms.subList(before, before + 2).toString());
    }

    // Touch logs
    @Test
    public void touchesReachTheServerUntilStopped() throws Exception {
        int installs = BackendServer.installLogs.size();
        init();
        // init uploads an install log. Waiting for it means the touch-log count read next already
        // includes init's effects.
        await(() -> BackendServer.installLogs.size() > installs);
        int sent = BackendServer.hbLogs.size();
        // A touch at (12, 34). One upload then sends it as a single batch, whose first entry has y
        // = 34.
        sdk.dispatchTouchEvent(activity, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        sdk.uploadHbLogs(activity);
        await(() -> BackendServer.hbLogs.size() == sent + 1);
        assertEquals(34f, BackendServer.hbLogs.get(sent).getAsJsonArray("logs").get(0).getAsJsonObject().get("y").getAsFloat(), 0f);

        // After stopHbLogs, touches are no longer sent, and closeHBLogs also stops the heartbeat.
        sdk.stopHbLogs(activity);
        sdk.dispatchTouchEvent(activity, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0));
        sdk.uploadHbLogs(activity);
        sdk.closeHBLogs(activity);
        int beats = BackendServer.heartbeats.size();
        // A newly resumed activity would normally beat at once. Its absence after the sleep and
        // idle proves the heartbeat is closed.
        Robolectric.buildActivity(Activity.class).setup(); // a resumed game screen would beat at once
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent + 1, BackendServer.hbLogs.size());
        assertEquals(beats, BackendServer.heartbeats.size());
    }

    // Attribution
    @Test
    public void attributionRewardNeedsARoleAndSendsConversionData() throws Exception {
        init();
        visitor();
        Result<None> none = new Result<>();
        sdk.attributionReward(activity, none); // the saved role, and none is saved
        // The overload without a role reads the saved role. With no role saved, it fails at once
        // with -1, and there is no await.
        assertEquals("failure -1", none.outcome);

        Result<String> conversion = new Result<>();
        sdk.getConversionData(activity, conversion);
        assertEquals("success", await(conversion));
        // The conversion data comes back as JSON whose af_status is "Organic".
        assertEquals("Organic", JsonParser.parseString(conversion.data).getAsJsonObject().get("af_status").getAsString());

        Result<None> reward = new Result<>();
        // Passing a role explicitly bypasses the saved-role check. The run suffix gives each run
        // its own role id.
        sdk.attributionReward(activity, role("r" + run, "s1"), reward);
        assertEquals("success", await(reward));
    }

    // Pre-registration (getPreOrderReward through doApi is in UnionSDKTest)
    @Test
    public void preRegisterWithoutRoleFails() throws Exception {
        init();
        visitor();
        Result<JsonObject> r = new Result<>();
        sdk.preRegister(activity, r);
        // preRegister likewise needs a saved role and fails with -1 when none exists.
        assertEquals("failure -1", await(r));
    }

    // Cloud messaging token
    @Test
    public void cloudMessageTokenNeedsLoginThenReachesServer() throws Exception {
        init();
        Result<None> out = new Result<>();
        // Not logged in, the upload stops at a toast. The same Result is reused after login, and
        // its outcome is overwritten.
        sdk.uploadCloudMessageToken(activity, out);
        assertEquals("Sorry, please login again", ShadowToast.getTextOfLatestToast());
        String userId = visitor().getUserId();
        sdk.uploadCloudMessageToken(activity, out);
        assertEquals("success", await(out));
        // The token the server stored under this user must not be empty.
        assertFalse(BackendServer.pushTokens.get(userId).isEmpty());
    }

    // EU consent
    @Test
    public void euConsentComesBeforeTheAdsStart() throws Exception {
        maxEnabled();
        metaValue("UNION_EU_TYPE", "1");
        // EU type 1, with ad storage not yet granted, so MAX must wait for consent.
        Device.setIsGrantedAdStorage(false);
        Result<JsonObject> r = new Result<>();
        sdk.initSDK(app, activity, r);
        // initSDK reports success synchronously, before consent is settled.
        assertEquals("success", r.outcome);
        // Right after init, storage is still denied and MAX has not started. Both change only once
        // consent completes asynchronously.
        assertFalse(Device.isGrantedAdStorage());
        assertFalse(UnionAdManager.getInstance().isMaxInitialized.get());
        await(() -> UnionAdManager.getInstance().isMaxInitialized.get());
        assertTrue(GoogleMobileAdsConsentManager.getInstance(app).canRequestAds());
        assertTrue(Device.isGrantedAdStorage());
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());
    }
}
