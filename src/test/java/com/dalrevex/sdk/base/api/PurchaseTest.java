/*
 * Runs payment through UnionSDK against BackendServer and BillingClient. setUp clears the shared
 * click locker and gives the config a gt_url unique to this run. It registers a gem product and a
 * vip subscription, builds a GameActivity whose start runs initSDK through GoatSDKWrapper, waits
 * for both init and this run's config, and signs a visitor in. Each purchase call first advances
 * the clock one second so the locker allows it. The Result subclass keeps the failure message, and
 * reflection reaches the locker's map and the server's routes.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dalrevex.sdk.base.api.SdkTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.ClickLocker;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.pst.ui.PstActivity;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.stub.BackendServer;
import com.dalrevex.stub.GameActivity;
import com.google.gson.JsonObject;
import com.velsavik.snd.sdk.GoatSDKWrapper;
import com.velsavik.snd.sdk.SDKCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Payment through UnionSDK.getInstance(), over the billing and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Increments once per test. It makes the gt_url unique so the config wait in setUp cannot
     * match a config left by an earlier test.
     */
    private static int run;
    private final UnionSDK sdk = UnionSDK.getInstance();
    private Activity activity;
    private String gtUrl;

    /** Keeps the failure's message too. */
    public static class Result<T> extends SdkTestSupport.Result<T> {
        @Override
        public void onFailure(int code, String msg) {
            // Stores "code msg", for example "1 Not paid", so assertions check the message as well
            // as the code.
            outcome = code + " " + msg;
        }
    }

    /** The start activity runs initSDK (a config unique to this test); then a visitor logs in. */
    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        unlock();
        gtUrl = BackendServer.URL + "/web-pay?run=" + (++run);
        BackendServer.config.addProperty("gt_url", gtUrl);
        BillingClient.reset();
        BillingClient.addProduct("gem", BillingClient.ProductType.INAPP, "Gems", 990000, "USD");
        BillingClient.addProduct("vip", BillingClient.ProductType.SUBS, "VIP", 4990000, "USD");
        // The flag is reset before the activity is built, so the wait below sees this test's init
        // and not an earlier one.
        GoatSDKWrapper.sdkInitCompleted = false;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        await(() -> GoatSDKWrapper.sdkInitCompleted);
        // The init code "0" means that init succeeded.
        assertEquals("0", GoatSDKWrapper.sdkInitCode);
        await(() -> ConfigStorage.getCfg() != null && gtUrl.equals(ConfigStorage.getCfg().getGtUrl()));
        Result<UnionUser> login = new Result<>();
        sdk.signIn(activity, login);
        assertEquals("success", await(login));
    }

    @After
    public void tearDown() throws Exception {
        unlock();
    }

    /** Forgets the shared click locker's earlier calls (the clock restarts with each test). */
    public static void unlock() throws Exception {
        // SDKBase holds the locker, and ClickLocker keeps the last allowed call in lastAllowed.
        // Clearing that map keeps an earlier test's entries from refusing this test's first calls.
        Field f = SDKBase.class.getDeclaredField("locker");
        f.setAccessible(true);
        Field last = ClickLocker.class.getDeclaredField("lastAllowed");
        last.setAccessible(true);
        ((Map<?, ?>) last.get(f.get(UnionSDK.getInstance()))).clear();
    }

    /**
     * A fixed order for the given sku. The role name contains "&", and the URL checks below expect
     * it encoded as "+%26+".
     */
    private static UnionPay pay(String skuId) {
        UnionPay pay = new UnionPay();
        pay.setSkuId(skuId);
        pay.setSkuDesc("A bag of gems");
        pay.setAmount(0.99);
        pay.setCurrency("USD");
        pay.setServerId("s1");
        pay.setServerName("Server 1");
        pay.setRoleId("r1");
        pay.setRoleName("Hero & Co");
        pay.setRoleLevel("3");
        pay.setCpOrderId("cp-1");
        pay.setExt("x");
        return pay;
    }

    private Result<JsonObject> purchase() throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the click locker
        Result<JsonObject> r = new Result<>();
        sdk.purchase(activity, pay("gem"), r);
        return r;
    }

    private void packageType(String type) throws Exception {
        Bundle meta = new Bundle();
        meta.putString("UNION_PACKAGE_TYPE", type);
        // The new meta-data Bundle holds only UNION_PACKAGE_TYPE, so it replaces any other
        // meta-data the app had.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
    }

    @Test
    public void defaultRouteFailsUnpaidAndDeliversAPaidPurchase() throws Exception {
        // By default the purchase goes through billing, and an unpaid product fails with code 1.
        assertEquals("1 Not paid", await(purchase()));

        BillingClient.setPaid("gem");
        Result<JsonObject> r = purchase();
        assertEquals("success", await(r));
        String orderId = r.data.get("orderId").getAsString();
        // The server marks the order paid, and cpOrderId comes back unchanged in the result.
        assertEquals("paid", BackendServer.orders.get(orderId).get("status").getAsString());
        assertEquals("cp-1", r.data.get("cpOrderId").getAsString());
        Result<List<GooglePurchase>> owned = new Result<>();
        sdk.getOOAPShopList(activity, owned);
        await(owned);
        // No owned purchases remain afterwards, because the paid gem was consumed.
        assertTrue("consumed", owned.data.isEmpty());
    }

    @Test
    public void packageTypeOneRoutesByTheServersAnswer() throws Exception {
        // With package type "1", the route depends on the server's psts answer. Answer "2" opens
        // gtUrl in a WebView dialog, with the pay fields appended as query parameters.
        packageType("1");
        BackendServer.psts = "2";
        purchase();
        await(() -> webView() != null);
        String url = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(gtUrl + "&userId="));
        assertTrue(url, url.contains("&skuId=gem&skuDesc=&appId=") && url.endsWith("&roleName=Hero+%26+Co"));
        // Clears the shown dialogs so webView() below only finds pages opened later.
        ShadowDialog.reset();

        // A pay field the game left out: the error alone, no page.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        UnionPay noExt = pay("gem");
        noExt.setExt(null);
        Result<JsonObject> failed = new Result<>();
        sdk.purchase(activity, noExt, failed);
        // The purchase fails before any dialog opens, so no WebView is found.
        assertTrue(await(failed).startsWith("error java.lang.NullPointerException"));
        assertNull(webView());

        // The PST route from Unity: the page's return completes the recharge with an empty JSON object.
        BackendServer.psts = "3";
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        List<String> unity = new CopyOnWriteArrayList<>();
        // A dynamic Proxy implements SDKCallback and records each callback as its method name plus
        // its arguments.
        GoatSDKWrapper.Recharge("gem", "0.99", "USD", "s1", "S1", "r1", "Hero", "cp-1", "", 10, "3", "0",
                (SDKCallback) Proxy.newProxyInstance(SDKCallback.class.getClassLoader(), new Class<?>[]{SDKCallback.class},
                        (proxy, method, args) -> unity.add(method.getName() + Arrays.toString(args))));
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PstActivity.class.getName(), started.getComponent().getClassName());
        // Handing back RESULT_CODE_PST as the activity result completes the recharge, and Unity
        // receives OnRechargeSuccess with "{}".
        shadowOf(activity).receiveResult(started, UnionConstants.RESULT_CODE_PST, null);
        assertEquals("[OnRechargeSuccess[{}]]", unity.toString());

        Map<String, BackendServer.Handler> routes = routes();
        BackendServer.Handler check = routes.get("/api/pst/check");
        // Replaces the /api/pst/check handler with one that fails with 500. The purchase then
        // falls back to the billing route and fails as unpaid.
        BackendServer.route("/api/pst/check", c -> {
            throw new BackendServer.Fail(500, "check is down");
        });
        try {
            assertEquals("1 Not paid", await(purchase())); // the default route: billing, unpaid
        } finally {
            // ROUTES and psts are static, so the original handler and the default answer are
            // restored even if the assertion fails.
            BackendServer.route("/api/pst/check", check);
            BackendServer.psts = "1";
        }
    }

    /**
     * Returns the first shown dialog whose content view's first child is a WebView, or null when
     * no such dialog is showing.
     */
    private static WebView webView() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            if (v instanceof WebView) {
                return (WebView) v;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BackendServer.Handler> routes() throws Exception {
        // Reads the static ROUTES map by reflection; the map is changed in place by
        // BackendServer.route.
        Field f = BackendServer.class.getDeclaredField("ROUTES");
        f.setAccessible(true);
        return (Map<String, BackendServer.Handler>) f.get(null);
    }

    @Test
    public void ageDialogCancelFailsThePurchase() throws Exception {
        await(() -> UIDataStorage.getCfg() != null);
        // Both the config flag and CommonStorage.isNeedAge are set, so the purchase shows the age
        // dialog first.
        ConfigStorage.getCfg().setIsNeedJpAgePopup(true);
        CommonStorage.isNeedAge = true;
        Result<JsonObject> r = purchase();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the dialog fails the purchase with -1 "Age not selected".
        dialog.findViewById(Resource.getId(activity, "btn_cancel")).performClick();
        assertEquals("-1 Age not selected", await(r));
    }

    @Test
    public void pageHelperOpensThePageOnlyWithRechargeOn() throws Exception {
        // Called with a null callback, the helper still opens the page. The URL carries m=1 and
        // the form-encoded sku fields, with amount 0.99.
        sdk.pageHelper(activity, pay("gem"), null);
        String url = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(url, url.contains("&m=1&") && url.contains("&sku_id=gem&sku_name=A+bag+of+gems&currency=USD&amount=0.99"));
        ShadowDialog.reset();

        // A name the game left out: the failure alone, no page.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        UnionPay noDesc = pay("gem");
        noDesc.setSkuDesc(null);
        Result<None> failed = new Result<>();
        sdk.pageHelper(activity, noDesc, failed);
        // A missing sku description fails with code -1, and no page opens.
        assertTrue(await(failed).startsWith("-1 "));
        assertNull(webView());

        // With recharge turned off in the config, pageHelper opens nothing.
        ConfigStorage.getCfg().setCanRecharge(false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        sdk.pageHelper(activity, pay("gem"), null);
        assertNull(webView());
    }

    @Test
    public void storeExtras() throws Exception {
        BillingClient.setPaid("vip");
        Result<JsonObject> sub = new Result<>();
        sdk.subscribe(activity, pay("vip"), sub);
        // With vip marked paid, the subscription succeeds and its result names the sku.
        assertEquals("success", await(sub));
        assertEquals("vip", sub.data.get("skuId").getAsString());

        Result<Map<String, UnionSku>> details = new Result<>();
        sdk.getProductIdDetails(activity, Collections.singletonList("gem"), details);
        await(details);
        // Prices are in micros: 0.99 USD × 1,000,000 = 990000. Only the requested id comes back.
        assertEquals(990000, details.data.get("gem").getPriceAmountMicros());
        assertEquals(1, details.data.size());

        // bought outside the game: listed, then delivered to the role and consumed
        String token = BillingClient.addOwned(activity, "gem").getPurchaseToken();
        Result<List<GooglePurchase>> list = new Result<>();
        sdk.getOOAPShopList(activity, list);
        await(list);
        assertEquals(token, list.data.get(0).getPurchaseToken());
        UnionRole role = new UnionRole();
        role.setRoleId("r2");
        role.setServerId("s2");
        Result<List<GooglePurchase>> consumed = new Result<>();
        sdk.doOOAPConsume(activity, role, list.data, consumed);
        await(consumed);
        assertEquals(1, consumed.data.size());
        // Consuming it for role r2 delivers it, and the server records r2 as the role of that
        // token's paid order.
        assertEquals("r2", BackendServer.paidOrders.get(token).get("roleId").getAsString());

        // reissue: the same without any answer, for the logged-in role
        String silent = BillingClient.addOwned(activity, "gem").getPurchaseToken();
        // reissueRewardsSilently uses the persisted role and has no callback, so the test waits
        // for the server to record the new token.
        AuthManager.persistedUnionRole(activity, role);
        sdk.reissueRewardsSilently(activity);
        await(() -> BackendServer.paidOrders.containsKey(silent));

        Result<None> store = new Result<>();
        sdk.startStore(activity, "google", store);
        // startStore with "google" answers success synchronously and starts a market intent for
        // the app's package.
        assertEquals("success", store.outcome);
        assertEquals("market://details?id=com.dalrevex.sdk", shadowOf(activity).getNextStartedActivity().getDataString());
        // openStoreSubscriptions starts the Play subscriptions page, with the sku and the package
        // as query parameters.
        sdk.openStoreSubscriptions(activity, "vip");
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip&package=com.dalrevex.sdk",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
