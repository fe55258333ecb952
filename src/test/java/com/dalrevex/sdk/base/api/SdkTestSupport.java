/*
 * Gives every SDK test a fresh activity, a cleared login and a clock moved on, plus helpers that
 * idle the Robolectric main looper until asynchronous SDK work has finished. Tests share one
 * UnionSDK singleton and static BackendServer state, so setUp starts the server, moves the shadow
 * clock on and clears AuthManager before each test. Result stores DispatcherCallback answers in
 * fields that the await overloads poll. init and visitor build on it to bring the SDK, in that
 * order, to a configured and then logged-in state.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.applovin.UnionAdManager;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.stub.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up for tests that drive UnionSDK.getInstance() against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    // Grows each test: the clock jumps past every earlier click, so the shared locker lets calls in.
    protected static int run;
    /**
     * The same instance serves every test, so flags such as isInit persist unless a test resets
     * them.
     */
    protected final UnionSDK sdk = UnionSDK.getInstance();
    protected Application app;
    protected Activity activity;

    /**
     * Keeps the latest callback. outcome stays null until one arrives, which lets tests tell "no
     * callback" apart from a failure. For example, onFailure(1002, msg) gives "failure 1002".
     */
    public static class Result<T> implements DispatcherCallback<T> {
        /**
         * Both fields are volatile, so a value written on a callback thread is seen by the test
         * thread that polls it.
         */
        public volatile String outcome;
        public volatile T data;

        public void onSuccess(String msg, T d) {
            data = d;
            outcome = "success";
        }

        public void onFailure(int code, String msg) {
            outcome = "failure " + code;
        }

        public void onError(Exception e) {
            outcome = "error " + e;
        }
    }

    @Before
    public void setUp() {
        BackendServer.start();
        // Test one moves the clock 1 day, test two a further 2 days, and so on, so each test
        // starts past every earlier timestamp.
        ShadowSystemClock.advanceBy(Duration.ofDays(++run));
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Removes any saved login so each test starts signed out.
        AuthManager.clear(app);
    }

    /** Idles the main looper until done (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Uses wall-clock time because the shadow clock does not move on its own. Idling the main
        // looper runs posted tasks, and the sleep gives background threads time to post their
        // results.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The check is repeated after the loop, so a condition that becomes true at the deadline
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Waits for Max and the ad positions, then for the first ad. Asking isAdReady before the
     * positions are in requests them again, and each late answer preloads anew over a listener.
     */
    public static void awaitFirstAd(Activity activity) throws InterruptedException {
        UnionAdManager ads = UnionAdManager.getInstance();
        await(() -> ads.isMaxInitialized.get() && ads.isAdPositionRequested.get());
        await(() -> ads.isAdReadyToLoad(activity, "reward_video"));
    }

    public static <T> String await(Result<T> r) throws InterruptedException {
        await(() -> r.outcome != null);
        return r.outcome;
    }

    /** initSDK on the main thread, with a config answer unique to this test. */
    protected void init() throws InterruptedException {
        // run makes the URL differ per test, so the wait below ends only once this test's config
        // answer is stored, not an earlier one.
        String gameUrl = BackendServer.URL + "/game?run=" + run;
        BackendServer.config.addProperty("game_url", gameUrl);
        Result<JsonObject> r = new Result<>();
        sdk.initSDK(app, activity, r);
        assertEquals("success", await(r));
        await(() -> ConfigStorage.getCfg() != null && gameUrl.equals(ConfigStorage.getCfg().getGameUrl()));
    }

    /** Visitor login; the clock moves on a second so the next click passes the locker. */
    protected UnionUser visitor() throws InterruptedException {
        Result<UnionUser> r = new Result<>();
        sdk.signIn(activity, r);
        assertEquals("success", await(r));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return r.data;
    }

    protected static UnionRole role(String roleId, String serverId) {
        UnionRole role = new UnionRole();
        role.setRoleId(roleId);
        role.setServerId(serverId);
        role.setRoleName("Red Dragon");
        role.setServerName("S " + serverId);
        return role;
    }

    /** Sets a manifest meta-data value (a game's setting) for this test. */
    protected void metaValue(String key, String value) {
        // Edits the installed package info in place, so later meta-data reads by the app see the
        // value.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    /** The URL the web view of the latest web page dialog loaded; null when none was shown. */
    protected static String loadedUrl() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, so the most recently shown dialog whose content frame
        // starts with a WebView wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            ViewGroup content = dialogs.get(i).findViewById(android.R.id.content);
            if (content != null && content.getChildAt(0) instanceof WebView) {
                return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
            }
        }
        return null;
    }
}
