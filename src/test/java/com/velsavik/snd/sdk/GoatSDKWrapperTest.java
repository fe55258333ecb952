/*
 * Tests the static GoatSDKWrapper entry points a Unity game calls, once GameActivity has started
 * the SDK against BackendServer. Every callback goes to one dynamic proxy that records it as a
 * Name[args] string, so tests either compare whole call lists or take the first match with next.
 * start clears sdkInitCompleted before building the activity, because the flag is static and
 * survives from one test to the next. It then waits for init and requires code "0".
 * PurchaseTest.unlock runs before and after every test.
 */
package com.velsavik.snd.sdk;

import static com.dalrevex.sdk.base.api.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.base.api.SdkTestSupport;
import com.dalrevex.sdk.base.api.PurchaseTest;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.stub.BackendServer;
import com.dalrevex.stub.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What GoatSDKWrapper adds, as a Unity game calls it after the start activity has run. */
@RunWith(RobolectricTestRunner.class)
public class GoatSDKWrapperTest {
    /**
     * Callbacks can arrive off the test thread while next removes entries, hence a copy-on-write
     * list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /** Records every callback as Name[args], the way Unity's proxy receives them. */
    private final SDKCallback cb = (SDKCallback) Proxy.newProxyInstance(SDKCallback.class.getClassLoader(),
            new Class<?>[]{SDKCallback.class}, (proxy, method, args) -> {
                calls.add(method.getName() + Arrays.toString(args == null ? new Object[0] : args));
                return null;
            });
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        PurchaseTest.unlock();
    }

    @After
    public void tearDown() throws Exception {
        PurchaseTest.unlock();
    }

    private void start() throws InterruptedException {
        GoatSDKWrapper.sdkInitCompleted = false;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        await(() -> GoatSDKWrapper.sdkInitCompleted);
        assertEquals("0", GoatSDKWrapper.sdkInitCode);
    }

    /**
     * Waits until a call starting with name is recorded, then removes and returns the first one,
     * so a later next for the same name sees the following call. The match is by prefix, so
     * "OnRecharge" also finds OnRechargeFailure.
     */
    private String next(String name) throws InterruptedException {
        await(() -> calls.stream().anyMatch(c -> c.startsWith(name)));
        String call = calls.stream().filter(c -> c.startsWith(name)).findFirst().get();
        calls.remove(call);
        return call;
    }

    @Test
    public void setupListenerLogsAndSpoiltToken() throws Exception {
        start();
        GoatSDKWrapper.InitLog(cb);
        GoatSDKWrapper.addListener = true;
        GoatSDKWrapper.InitCallback(cb);
        GoatSDKWrapper.SDKWrapInit();
        GoatSDKWrapper.Log(LogType.Error, "boom");
        // InitLog and InitCallback each log at level 0, and LogType.Error arrives as level 1.
        assertEquals("[OnLog[0, Android InitApplication], OnLog[0, Android InitCallback], OnLog[1, boom]]", calls.toString());

        calls.clear();
        UnionUser user = new UnionUser();
        user.setUserId("42");
        // Events raised through DispatcherManager are forwarded to the callback, with users as
        // JSON. The bind event carries an empty first argument before the user.
        DispatcherManager.getInstance().logoutEvent();
        DispatcherManager.getInstance().cancellationAccountEvent();
        DispatcherManager.getInstance().switchAccountEvent(user);
        DispatcherManager.getInstance().bindAccountEvent(user);
        assertEquals("[OnLogoutSuccess[], OnAccountRevokeSuccess[], OnChangeAccount[{\"userId\":\"42\",\"create\":false}], "
                + "OnBindSuccess[, {\"userId\":\"42\",\"create\":false}]]", calls.toString());

        // An account login, a spoilt token, then QuickLogin: the server refuses the token.
        BackendServer.Account account = new BackendServer.Account();
        // nanoTime keeps the user id unique, because BackendServer's accounts map is static and
        // shared by every test.
        account.userId = "h2-" + System.nanoTime();
        account.username = account.userId + "@example.com";
        account.password = "secret";
        BackendServer.accounts.put(account.userId, account);
        PurchaseTest.Result<UnionUser> login = new PurchaseTest.Result<>();
        UnionSDK.getInstance().signInWithAccount(activity, account.username, "secret", login);
        assertEquals("success", await(login));
        // TestOutTimeToken spoils the saved token, so QuickLogin's server check fails. It answers
        // code 101 with the server's message and an empty user.
        GoatSDKWrapper.TestOutTimeToken();
        GoatSDKWrapper.QuickLogin(cb);
        assertEquals("OnLoginResult[101, token invalid, please login again, ]", next("OnLoginResult"));
    }

    @Test
    public void threeWayAnswers() throws Exception {
        start();
        GoatSDKWrapper.QuickLogin(cb);
        String login = next("OnLoginResult");
        // With a valid session, QuickLogin answers code 0 with the user's JSON.
        assertTrue(login, login.startsWith("OnLoginResult[0, ") && login.contains("\"userId\":"));

        // BillingClient's store is static, so it is emptied before the product is added.
        BillingClient.reset();
        BillingClient.addProduct("gem", BillingClient.ProductType.INAPP, "Gems", 990000, "USD");
        int orders = BackendServer.orders.size();
        try {
            // A price that is not a number throws NumberFormatException straight out of Recharge,
            // and no order reaches the server.
            GoatSDKWrapper.Recharge("gem", "abc", "USD", "s1", "S1", "r1", "Hero", "cp-1", "", 10, "3", "0", cb);
            fail("no exception");
        } catch (NumberFormatException e) {
            assertEquals(orders, BackendServer.orders.size());
        }
        GoatSDKWrapper.Recharge("gem", "0.99", "USD", "s1", "S1", "r1", "Hero", "cp-1", "", 10, "3", "0", cb);
        // The flow ends unpaid because setPaid was not called. It is reported as OnRechargeFailure
        // with the billing USER_CANCELED code 1 and the store's message.
        assertEquals("OnRechargeFailure[1, Not paid]", next("OnRecharge"));

        GoatSDKWrapper.GetProductIdDetails(cb, "gem");
        String details = next("OnGetProductIdDetailsResult");
        // The details come back as a JSON object keyed by product id.
        assertTrue(details, details.startsWith("OnGetProductIdDetailsResult[0, {\"gem\":{\"skuId\":\"gem\""));
    }

    @Test
    public void loginByGoatAnswersTheLoginFromTheSwitchScreen() throws Exception {
        start();
        // LoginByGoat shows a switch screen. The test searches the newest dialog for a view with
        // the text Guest, and clicking it answers the login.
        GoatSDKWrapper.LoginByGoat(cb);
        ArrayList<View> guest = new ArrayList<>();
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                dialog.getWindow().getDecorView().findViewsWithText(guest, "Guest", View.FIND_VIEWS_WITH_TEXT);
            }
            return !guest.isEmpty();
        });
        guest.get(0).performClick();
        String login = next("OnLoginResult");
        assertTrue(login, login.startsWith("OnLoginResult[0, ") && login.contains("\"userId\":"));
    }

    @Test
    public void adEventsAreNumberedAndInfoAnswersZero() throws Exception {
        // The ad and game keys go into the app's metadata before start, so they are present when
        // the SDK initialises.
        meta("APPLOVIN_MAX_SDK_KEY", "max-key");
        meta("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-1~2");
        meta("UNION_GAME_ID", "1001");
        start();
        SdkTestSupport.awaitFirstAd(activity);
        GoatSDKWrapper.LoadAdToShow("reward_video", "", "S1", "s1", "Hero", "r1", 3, "", cb);
        // Exactly three callbacks are expected: start, reward and close, numbered 0, 1 and 2 in
        // order. The reward's name carries a suffix that the test does not fix.
        await(() -> calls.size() == 3);
        assertTrue(calls.toString(), calls.get(0).equals("OnGenericCallback[0, onAdPlayStart, reward_video]")
                && calls.get(1).startsWith("OnGenericCallback[1, onAdPlayReward_")
                && calls.get(2).equals("OnGenericCallback[2, onAdPlayClose, reward_video]"));

        GoatSDKWrapper.GetSDKInfo("sdk_version", cb);
        // GetSDKInfo answers code 0, the value, and an empty third argument.
        assertEquals("OnGetSDKInfoCallback[0, 4.1.16, ]", next("OnGetSDKInfoCallback"));
    }

    @Test
    public void deviceStaticsGiveTheDevicesValues() throws Exception {
        // With activity contexts created, getDisplay works on the activity. The property is
        // cleared at once so that later tests are unaffected.
        System.setProperty("robolectric.createActivityContexts", "true"); // an activity with a display
        try {
            start();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
        assertTrue(GoatSDKWrapper.GetCPUModel().endsWith("&" + Build.HARDWARE));
        // Debug.getPss reports kilobytes and GetPss reports bytes, hence the factor of 1024.
        assertEquals(Debug.getPss() * 1024, GoatSDKWrapper.GetPss());
        File files = activity.getFilesDir();
        assertEquals(files.getUsableSpace(), GoatSDKWrapper.GetUsableSpace(files.getPath()));
        assertEquals(Environment.getDataDirectory().getTotalSpace(), GoatSDKWrapper.GetStorageSize());
        float rate = activity.getDisplay().getRefreshRate();
        assertEquals(rate, GoatSDKWrapper.GetRefreshRate(), 0);

        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                new Display.Mode(1, 1080, 1920, 60f), new Display.Mode(2, 1080, 1920, 90f));
        GoatSDKWrapper.InitLog(cb);
        GoatSDKWrapper.SetFrameRate(90);
        GoatSDKWrapper.SetFrameRate(1000);
        assertEquals("[OnLog[0, Android InitApplication], OnLog[0, set frame success], OnLog[0, set frame failed]]", calls.toString());
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        assertEquals(2, attrs.preferredDisplayModeId);
    }

    /**
     * Writes into the installed package's ApplicationInfo metadata, creating the Bundle if it is
     * absent, as a manifest meta-data entry would.
     */
    private static void meta(String key, String value) {
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }
}
