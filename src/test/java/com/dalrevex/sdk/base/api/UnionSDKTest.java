/*
 * Exercises the SDK's main entry points and checks both the callbacks and what BackendServer, the
 * caches and the views recorded. These are init, visitor, token and account login, logout,
 * passwords, pre-order rewards, the doApi bridge, lifecycle forwarding and the network probe.
 * doApi answers arrive through NativeHost, which keeps the last call per method name with its
 * code, message and result JSON. Tests that change BackendServer fields restore them afterwards.
 * Tests that need an uninitialised SDK first set sdk.isInit to false, because the singleton keeps
 * its state from earlier tests.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.channel.ChannelManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.storage.NetDiagStorage;
import com.dalrevex.sdk.pst.Pst;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.view.dialog.UnionUpdateAppDialog;
import com.dalrevex.stub.BackendServer;
import com.dalrevex.stub.NativeHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The core features through UnionSDK.getInstance(), the way a Java game (and a C++ game through
 * doApi) calls them, against the backend stand-in.
 */
public class UnionSDKTest extends SdkTestSupport {

    // Initialization
    @Test
    public void initSdkOnMainThreadFetchesConfigCountsOpensAndOffersUpdate() throws Exception {
        // A latest version code above any installed one, together with update type 2, makes init
        // offer the update dialog.
        BackendServer.latestVersionCode = Integer.MAX_VALUE;
        BackendServer.latestUpdateType = 2;
        try {
            init();
            assertTrue(sdk.isInit);
            assertEquals(1, Cache.getInstance().getFileCache(activity).readInt(UnionConstants.CACHE_KEY_OPENED_TIMES));
            assertTrue(Cache.getInstance().getFileCache(activity).readLong(UnionConstants.CACHE_KEY_FIRST_OPEN_DATE) > 0);
            // The dialog appears after init's callback, so it is polled for.
            await(() -> ShadowDialog.getLatestDialog() instanceof UnionUpdateAppDialog);
        } finally {
            BackendServer.latestVersionCode = 0;
        }
    }

    @Test
    public void initSdkOffMainThreadFailsAndWritesNothing() throws Exception {
        sdk.isInit = false;
        Result<JsonObject> r = new Result<>();
        // initSDK called from a plain thread must fail with -1, without marking the SDK
        // initialised or counting an open.
        Thread t = new Thread(() -> sdk.initSDK(app, activity, r));
        t.start();
        // After join the thread has finished, so the outcome is read directly; the failure is
        // reported on that thread.
        t.join();
        assertEquals("failure -1", r.outcome);
        assertFalse(sdk.isInit);
        assertTrue(Cache.getInstance().getFileCache(activity).readInt(UnionConstants.CACHE_KEY_OPENED_TIMES) <= 0);
    }

    // Visitor and token login
    @Test
    public void signInIsVisitorThenTokenLogin() throws Exception {
        init();
        UnionUser user = visitor();
        assertNotNull(user.getToken());
        // BackendServer maps each token it issues to its user id.
        assertEquals(user.getUserId(), BackendServer.tokens.get(user.getToken()));
        assertEquals(UnionConstants.LOGIN_TYPE_VISITOR, sdk.getSdkInfo(activity, "latest_login_type"));
        assertEquals(user.getToken(), AuthManager.currentLoginUser(activity).getToken());
        // init's login success dispatcher hands the user id on to the plugins.
        assertEquals(user.getUserId(), FirebaseAnalytics.getInstance(activity).userId);

        // The second sign-in reuses the stored token: requests after this mark include the token
        // login path but not the visitor one, and the same user id comes back.
        int asked = BackendServer.paths.size();
        assertEquals(user.getUserId(), visitor().getUserId());
        List<String> asks = BackendServer.paths.stream().skip(asked).collect(Collectors.toList());
        assertTrue(asks.contains("/api/login/token"));
        assertFalse(asks.contains("/api/login/visitor"));
    }

    @Test
    public void signInBeforeInitFails() throws Exception {
        // With isInit false, signIn fails at once with -1 and no await is needed.
        sdk.isInit = false;
        Result<UnionUser> r = new Result<>();
        sdk.signIn(activity, r);
        assertEquals("failure -1", r.outcome);
    }

    // Account login
    @Test
    public void signInWithAccountChecksPassword() throws Exception {
        BackendServer.Account a = new BackendServer.Account();
        // run in the id keeps accounts distinct across tests, since BackendServer.accounts is
        // static.
        a.userId = "acc" + run;
        a.username = a.userId + "@example.com";
        a.password = "secret";
        BackendServer.accounts.put(a.userId, a);

        Result<UnionUser> wrong = new Result<>();
        sdk.signInWithAccount(activity, a.username, "nope", wrong);
        assertEquals("failure 1002", await(wrong));

        // Moves the clock on a second so the second attempt is not held back by the click locker.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Result<UnionUser> right = new Result<>();
        sdk.signInWithAccount(activity, a.username, "secret", right);
        assertEquals("success", await(right));
        assertEquals(a.userId, right.data.getUserId());
        assertEquals(UnionConstants.LOGIN_TYPE_ACCOUNT, sdk.getSdkInfo(activity, "latest_login_type"));
    }

    // Logout and frozen account
    @Test
    public void logoutDropsTokenAndFrozenAccountShowsMessage() throws Exception {
        init();
        int[] logouts = {0};
        // Counts logoutEvent calls so the test can check that logout fires it exactly once.
        sdk.setUnionListener(new UnionListener() {
            public void logoutEvent() {
                logouts[0]++;
            }

            public void cancellationAccountEvent(None none) {
            }

            public void switchAccountEvent(UnionUser user) {
            }

            public void bindAccountEvent(UnionUser user) {
            }
        });
        UnionUser user = visitor();
        Result<None> out = new Result<>();
        sdk.logout(activity, out);
        assertEquals("success", await(out));
        // Logout revokes the token on BackendServer and also removes it from local storage.
        assertFalse(BackendServer.tokens.containsKey(user.getToken()));
        assertFalse(AuthManager.accessTokenIsExist(activity));
        assertEquals(1, logouts[0]);
        // The login float view outlives the session; a tap asks for a login instead of opening the user center.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The float view is the last child added to the content frame.
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertEquals("Sorry, please login again", ShadowToast.getTextOfLatestToast());

        visitor();
        Result<None> frozen = new Result<>();
        // frozenAccount shows the given text as a toast and still reports success.
        sdk.frozenAccount(activity, "Account frozen", frozen);
        assertEquals("success", await(frozen));
        assertEquals("Account frozen", ShadowToast.getTextOfLatestToast());
    }

    // Sandbox corner mark
    @Test
    public void sandboxInitAddsASmallCornerMark() throws Exception {
        // With UNION_ENV set to sandbox, init adds the mark as the last child of the content
        // frame, sized to wrap its text.
        metaValue("UNION_ENV", "sandbox");
        init();
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView mark = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("SANDBOX", mark.getText().toString());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, mark.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, mark.getLayoutParams().height);
    }

    // Passwords
    @Test
    public void passwordsChangeOnServerAndEqualOnesNeedNoRequest() throws Exception {
        BackendServer.Account a = new BackendServer.Account();
        a.userId = "pwd" + run;
        a.username = a.userId + "@example.com";
        a.password = "old";
        BackendServer.accounts.put(a.userId, a);
        // The guard code registered for this username lets forgotPassword set a new password
        // without the old one.
        BackendServer.guardCodes.put(a.username, "123456");

        Result<None> forgot = new Result<>();
        sdk.forgotPassword(activity, a.username, "reset", "123456", forgot);
        assertEquals("success", await(forgot));
        // a is the same object held in BackendServer.accounts, so the server's change shows
        // through it.
        assertEquals("reset", a.password);

        Result<UnionUser> login = new Result<>();
        sdk.signInWithAccount(activity, a.username, "reset", login);
        assertEquals("success", await(login));
        int asked = BackendServer.paths.size();
        Result<None> same = new Result<>();
        // Equal old and new passwords succeed at once without a request: the path count stays the
        // same and no await is needed.
        sdk.changePassword(activity, "reset", "reset", same);
        assertEquals("success", same.outcome);
        assertEquals(asked, BackendServer.paths.size());

        Result<None> change = new Result<>();
        sdk.changePassword(activity, "reset", "newer", change);
        assertEquals("success", await(change));
        assertEquals("newer", a.password);
    }

    // Pre-order reward
    @Test
    public void preOrderRewardComesFromServerOncePerRole() throws Exception {
        init();
        UnionUser user = visitor();
        // Marks this user as pre-registered so the first reward request for the role succeeds.
        BackendServer.preRegistered.add(user.getUserId());
        JsonObject json = new JsonObject();
        json.addProperty("roleId", "r1");
        json.addProperty("serverId", "s1");
        json.addProperty("roleLevel", "3");
        json.addProperty("vipLevel", "0");
        // doApi takes the role fields as JSON, and its answer arrives through NativeHost with code
        // 0 and data.rewarded true.
        sdk.doApi("getPreOrderReward", json.toString());
        await(() -> NativeHost.last("getPreOrderReward") != null);
        NativeHost.Call call = NativeHost.last("getPreOrderReward");
        assertEquals(0, call.code);
        assertTrue(JsonParser.parseString(call.result).getAsJsonObject().getAsJsonObject("data").get("rewarded").getAsBoolean());

        UnionRole role = new UnionRole();
        role.setRoleId("r1");
        role.setServerId("s1");
        Result<JsonObject> again = new Result<>();
        sdk.getPreOrderReward(activity, role, again);
        // A second request for the same role and server fails with 1061, so the reward is paid
        // once per role.
        assertEquals("failure 1061", await(again));
    }

    // The C++ bridge (doApi)
    @Test
    public void doApiAnswersThroughNativeCallBack() throws Exception {
        init();
        // Clears earlier calls so last("signIn") can only be this test's answer.
        NativeHost.CALLS.clear();
        sdk.doApi("signIn", "{}");
        await(() -> NativeHost.last("signIn") != null);
        JsonObject resp = JsonParser.parseString(NativeHost.last("signIn").result).getAsJsonObject();
        assertEquals(0, resp.get("code").getAsInt());
        assertEquals(AuthManager.currentLoginUser(activity).getUserId(), resp.getAsJsonObject("data").get("userId").getAsString());

        // getSdkInfo and isAdReady answer through NativeHost before doApi returns, so they are
        // read without await.
        sdk.doApi("getSdkInfo", "{\"info\":\"sdk_version\"}");
        assertEquals(sdk.getSdkVersion(), JsonParser.parseString(NativeHost.last("getSdkInfo").result).getAsJsonObject()
                .getAsJsonObject("data").get("sdk_version").getAsString());
        sdk.doApi("isAdReady", "{\"identify\":\"reward_video\"}");
        assertFalse(JsonParser.parseString(NativeHost.last("isAdReady").result).getAsJsonObject()
                .getAsJsonObject("data").get("isAdReady").getAsBoolean());

        int sent = BackendServer.events.size();
        sdk.doApi("logEvent", "{\"eventName\":\"level_up\"}");
        // logEvent gives no NativeHost answer; its only visible effect is the uploaded event.
        assertNull(NativeHost.last("logEvent"));
        await(() -> BackendServer.events.size() > sent);
    }

    @Test
    public void doApiRejectsMissingActivityBadJsonAndBadRole() throws Exception {
        init();
        // This role JSON has no serverId and is answered with code -1, as is the malformed JSON
        // "{" below.
        sdk.doApi("trackRole", "{\"roleId\":\"r1\",\"vipLevel\":\"1\"}");
        assertEquals(-1, NativeHost.last("trackRole").code);
        sdk.doApi("getLanguage", "{");
        assertEquals(-1, NativeHost.last("getLanguage").code);

        // Reporting the activity as destroyed leaves no current activity, so doApi answers -1 with
        // "Context is missing".
        LifecycleCallback.CREATE.onActivityDestroyed(activity);
        sdk.doApi("getDeviceId", "{}");
        assertEquals(-1, NativeHost.last("getDeviceId").code);
        assertEquals("Context is missing", NativeHost.last("getDeviceId").message);
    }

    // Lifecycle
    @Test
    public void lifecycleReachesChannelManagerAndPstResultCompletes() throws Exception {
        // ChannelManager stores the name of the latest forwarded lifecycle call in state, so each
        // call is checked right after it is made.
        ChannelManager channel = ChannelManager.getInstance();
        sdk.onStart(activity);
        assertEquals("onStart", channel.state);
        sdk.onResume(activity);
        assertEquals("onResume", channel.state);
        sdk.onPause(activity);
        sdk.onStop(activity);
        assertEquals("onStop", channel.state);
        sdk.onRestart(activity);
        assertEquals("onRestart", channel.state);
        sdk.onDestroy(activity);
        assertEquals("onDestroy", channel.state);
        Intent intent = new Intent("open");
        sdk.onNewIntent(activity, intent);
        assertEquals(intent, channel.latestIntent);
        // onKeyDown returns false for back, leaving the key to the activity, and is still
        // forwarded.
        assertFalse(sdk.onKeyDown(activity, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("onKeyDown", channel.state);

        Result<JsonObject> pst = new Result<>();
        Pst.setDispatcher(pst);
        // With the PST request and result codes, onActivityResult completes the dispatcher given
        // to Pst.setDispatcher and also passes the request code on to ChannelManager.
        sdk.onActivityResult(activity, UnionConstants.REQUEST_CODE_PST, UnionConstants.RESULT_CODE_PST, null);
        assertEquals("success", pst.outcome);
        assertEquals(UnionConstants.REQUEST_CODE_PST, channel.latestRequestCode);
    }

    // Network probe
    @Test
    public void initProbesApiHostAfterOneSecondAndReports() throws Exception {
        // A report URL in the config answer makes the SDK post probe results to BackendServer.
        BackendServer.config.addProperty("network_report_url", BackendServer.URL + "/api/network/report");
        int reports = BackendServer.netReports.size();
        init();
        // The probe runs on a delay, so no results exist right after init.
        assertTrue(NetDiagStorage.getInstance(app).getResults().isEmpty());
        // Idling the main looper for one second runs the delayed probe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !NetDiagStorage.getInstance(app).getResults().isEmpty() && BackendServer.netReports.size() > reports);
        List<TcpDiagResult> results = NetDiagStorage.getInstance(app).getResults();
        TcpDiagResult probe = results.get(0);
        assertEquals("127.0.0.1", probe.getDest());
        assertEquals(BackendServer.PORT, probe.getPort());
        assertEquals(3, probe.getCount());
        assertEquals(0, probe.getLoss());
        BackendServer.config.remove("network_report_url");
    }
}
