/*
 * Runs the store's one-time purchases and subscriptions. purchaseDefault and subscribe call buy,
 * which checks the login, posts an order to the server and looks up the product through details
 * and connect. It then stores the flow's activity, type and dispatcher and launches the purchase
 * screen. The BillingClient listener onPurchasesUpdated picks those fields up, and deliver has the
 * server verify the purchase before consuming a one-time product. getOOAPShopList, doOOAPConsume
 * and reissueRewardsSilently run owned, unconsumed purchases through the same deliver. One
 * BillingClient, built lazily in connect, serves every call.
 */
package com.dalrevex.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.base.api.SDKBase;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.event.HeartbeatLogManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.views.ViewManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK a game calls: SDKBase with its version and the features SDKBase leaves to its subclass.
 */
public class UnionSDK extends SDKBase {
    /**
     * The single instance is built at class load. getInstance always returns it, so the billing
     * client and the pay fields are shared by every caller.
     */
    private static final UnionSDK INSTANCE = new UnionSDK();

    public static UnionSDK getInstance() {
        return INSTANCE;
    }

    @Override
    public String getSdkVersion() {
        return "4.1.16";
    }

    /**
     * The server's pre-register reward for the role of the logged-in player.
     */
    @Override
    public void getPreOrderReward(Activity activity, UnionRole role, Dispatcher<JsonObject> iDispatcherCallback) {
        Logger.print("UnionSDK - getPreOrderReward", activity, role);
        // A null role, or one whose role id is empty, fails with -1 before any request is sent.
        if (role == null || TextUtils.isEmpty(role.getRoleId())) {
            DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, "Role is empty, pass in a valid role object");
            return;
        }
        // The anonymous TypeToken subclass keeps the full generic type Resp<JsonObject> at run
        // time, which a plain class literal cannot carry.
        UnionHttpApi.post(activity, "/api/pre-register/reward", role, iDispatcherCallback, new TypeToken<Resp<JsonObject>>() {
        });
    }

    @Override
    public void uploadHbLogs(Activity activity) {
        Logger.print("UnionSDK - uploadHbLogs", activity);
        HeartbeatLogManager.getInstance().upload(activity.getApplicationContext());
    }

    @Override
    public void stopHbLogs(Activity activity) {
        Logger.print("UnionSDK - stopHbLogs", activity);
        HeartbeatLogManager.getInstance().stop(activity.getApplicationContext());
    }

    // ================= store =================
    private BillingClient billing;
    /**
     * payActivity, payType and payDispatcher describe the one purchase flow in progress. buy sets
     * them just before launchBillingFlow, and onPurchasesUpdated reads them. Only one flow is
     * tracked at a time, so a later buy replaces the values of an earlier one.
     */
    private Activity payActivity;
    private String payType;
    private Dispatcher<JsonObject> payDispatcher;
    /**
     * Default ids for getProductIdDetails when the caller passes none. The list is empty until
     * setSkuList is called.
     */
    private List<String> skuList = new ArrayList<>();

    /** An order for unionPay on the server, then the store's flow; onPurchasesUpdated goes on. */
    @Override
    public void purchaseDefault(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> dispatcher) {
        buy(activity, unionPay, BillingClient.ProductType.INAPP, dispatcher);
    }

    /** As purchaseDefault for a subscription, which stays owned (not consumed). */
    @Override
    public void subscribe(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> dispatcher) {
        buy(activity, unionPay, BillingClient.ProductType.SUBS, dispatcher);
    }

    /**
     * The work runs in three asynchronous stages, each started from the previous one's success:
     * the server order post, the store lookup of the one skuId, then the purchase screen. A
     * failure at any stage reaches dispatcher through forward, details or connect, and the chain
     * stops there.
     */
    private void buy(final Activity activity, final UnionPay unionPay, final String type, final Dispatcher<JsonObject> dispatcher) {
        UnionUser user = AuthManager.currentLoginUser(activity);
        // Both a stored user and a non-empty token are required. accessTokenIsExist reads the same
        // stored user again from prefs.
        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Sorry, please login again");
            return;
        }
        // The request body is unionPay's JSON fields plus "type", the store's product type string
        // (INAPP or SUBS).
        JsonObject body = new Gson().toJsonTree(unionPay).getAsJsonObject();
        body.addProperty("type", type);
        UnionHttpApi.post(activity, "/api/pay/order", body, forward(dispatcher, (msg, order) ->
                details(activity, Collections.singletonList(unionPay.getSkuId()), type, dispatcher, (detailsMsg, found) -> {
                    // The list is empty when the store knows no product with that id and type, for
                    // example a subscription id queried as INAPP.
                    if (found.isEmpty()) {
                        DispatcherManager.getInstance().onFailure(dispatcher, -1, "Product not found: " + unionPay.getSkuId());
                        return;
                    }
                    ProductDetails details = found.get(0);
                    BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
                    // Only subscriptions carry subscription offer details. The first offer's token
                    // is used, and the store needs an offer token to buy a subscription.
                    if (details.getSubscriptionOfferDetails() != null) {
                        product.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
                    }
                    // These are stored before the launch because onPurchasesUpdated is called by
                    // the listener set in connect and has no other way to reach the activity, type
                    // and dispatcher.
                    payActivity = activity;
                    payType = type;
                    payDispatcher = dispatcher;
                    BillingResult result = billing.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(product.build()))
                            .setObfuscatedAccountId(user.getUserId())
                            .setObfuscatedProfileId(order.get("orderId").getAsString())
                            .build());
                    // A non-OK launch result means the flow did not start. The stored dispatcher
                    // is cleared and failed here with the store's response code and debug message.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        payDispatcher = null;
                        DispatcherManager.getInstance().onFailure(dispatcher, result.getResponseCode(), result.getDebugMessage());
                    }
                })), new TypeToken<Resp<JsonObject>>() {
        });
    }

    /** The end of a purchase flow: a paid purchase is verified (and consumed unless a subscription). */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The dispatcher is taken and cleared first, so each flow's dispatcher answers once. A
        // listener call that arrives with no flow in progress passes null on.
        Dispatcher<JsonObject> dispatcher = payDispatcher;
        payDispatcher = null;
        // A cancel, a store error, or an OK result with no purchases all fail with the store's
        // response code. In the last case that code is OK itself.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            DispatcherManager.getInstance().onFailure(dispatcher, result.getResponseCode(), result.getDebugMessage());
            return;
        }
        // Only the first purchase is used, because buy launches the flow for a single product.
        Purchase purchase = purchases.get(0);
        // consume is true only for INAPP, so subscriptions are verified but stay owned.
        deliver(payActivity, null, purchase.getOriginalJson(), purchase.getSignature(), purchase.getPurchaseToken(),
                BillingClient.ProductType.INAPP.equals(payType), dispatcher);
    }

    /** The server verifies the purchase (for role when it has no order of ours), then it is consumed. */
    private void deliver(Activity activity, UnionRole role, String json, String signature, final String token,
                         final boolean consume, final Dispatcher<JsonObject> dispatcher) {
        // For a fresh purchase role is null and the body starts empty. For a purchase delivered
        // through doOOAPConsume, the role's JSON fields sit beside the purchase JSON and the
        // signature.
        JsonObject body = role == null ? new JsonObject() : new Gson().toJsonTree(role).getAsJsonObject();
        body.addProperty("purchaseJson", json);
        body.addProperty("signature", signature);
        // The purchase is consumed only after the server answers success. A failed verification
        // therefore leaves it owned, where getOOAPShopList finds it again.
        UnionHttpApi.post(activity, "/api/pay/verify", body, forward(dispatcher, (msg, order) -> {
            if (!consume) {
                DispatcherManager.getInstance().onSuccess(dispatcher, "success", order);
                return;
            }
            // This uses the client that connect set up earlier. deliver does not connect by
            // itself.
            billing.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (consumeResult, consumedToken) -> {
                // On success the dispatcher receives the server's verification reply, not the
                // consume token.
                if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    DispatcherManager.getInstance().onSuccess(dispatcher, "success", order);
                } else {
                    DispatcherManager.getInstance().onFailure(dispatcher, consumeResult.getResponseCode(), consumeResult.getDebugMessage());
                }
            });
        }), new TypeToken<Resp<JsonObject>>() {
        });
    }

    @Override
    public void getProductIdDetails(Activity activity, List<String> skuIds, Dispatcher<Map<String, UnionSku>> dispatcher) {
        // This overload always shows the loading view.
        getProductIdDetails(activity, skuIds, false, dispatcher);
    }

    /** The store's details of skuIds (or of setSkuList's ids when none are given), by id. */
    @Override
    public void getProductIdDetails(Activity activity, List<String> skuIds, boolean disableLoading, final Dispatcher<Map<String, UnionSku>> dispatcher) {
        // A null or empty skuIds falls back to skuList. For example, skuIds null after
        // setSkuList(["a","b"]) queries a and b, and with both empty the call fails with -1.
        List<String> ids = skuIds == null || skuIds.isEmpty() ? skuList : skuIds;
        if (ids.isEmpty()) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "skuList is empty");
            return;
        }
        if (!disableLoading) {
            ViewManager.showLoading(activity);
        }
        // Products are always queried as INAPP here, so subscription ids are not found.
        details(activity, ids, BillingClient.ProductType.INAPP, dispatcher, (msg, found) -> {
            // The loading view is dismissed even when disableLoading kept it from being shown.
            ViewManager.dismissLoading();
            Map<String, UnionSku> map = new HashMap<>();
            for (ProductDetails details : found) {
                UnionSku sku = new UnionSku();
                sku.setSkuId(details.getProductId());
                sku.setType(details.getProductType());
                sku.setTitle(details.getTitle());
                // Every field is read from the one-time purchase offer, which INAPP products
                // carry.
                sku.setPrice(details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                sku.setPriceAmountMicros(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                sku.setCurrency(details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                // The map is keyed by product id. Ids the store did not find are simply missing,
                // so the map can be smaller than ids.
                map.put(details.getProductId(), sku);
            }
            DispatcherManager.getInstance().onSuccess(dispatcher, "success", map);
        });
    }

    @Override
    public void setSkuList(Context context, List<String> skuList) {
        // The list is copied, so later changes to the caller's list have no effect here.
        this.skuList = new ArrayList<>(skuList);
    }

    /** Owned, unconsumed one-time purchases (bought outside the game or not yet delivered). */
    @Override
    public void getOOAPShopList(final Activity activity, final Dispatcher<List<GooglePurchase>> dispatcher) {
        // Only INAPP purchases are queried. The answer list is built from whatever purchases the
        // store returns.
        connect(activity, dispatcher, () -> billing.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> {
            List<GooglePurchase> list = new ArrayList<>();
            for (Purchase purchase : purchases) {
                GooglePurchase googlePurchase = new GooglePurchase();
                googlePurchase.setOrderId(purchase.getOrderId());
                // Only the first product id is kept, so a purchase of several products reports
                // just that one.
                googlePurchase.setProductId(purchase.getProducts().get(0));
                googlePurchase.setPurchaseToken(purchase.getPurchaseToken());
                googlePurchase.setPurchaseTime(purchase.getPurchaseTime());
                googlePurchase.setOriginalJson(purchase.getOriginalJson());
                googlePurchase.setSignature(purchase.getSignature());
                list.add(googlePurchase);
            }
            DispatcherManager.getInstance().onSuccess(dispatcher, "success", list);
        }));
    }

    /** Verifies each purchase for the role and consumes it; answers those delivered. */
    @Override
    public void doOOAPConsume(Activity activity, UnionRole unionRole, List<GooglePurchase> googlePurchaseList, Dispatcher<List<GooglePurchase>> dispatcher) {
        // connect runs first because deliver's consume needs a ready client. The walk starts at
        // index 0 with an empty list of delivered purchases.
        connect(activity, dispatcher, () -> consumeNext(activity, unionRole, googlePurchaseList, 0, new ArrayList<>(), dispatcher));
    }

    /**
     * Each purchase's deliver finishes before the next one starts, so verifications go one at a
     * time in list order. An empty list succeeds at once with an empty result. For example, with
     * three purchases where the second fails, done ends as [first, third].
     */
    private void consumeNext(Activity activity, UnionRole role, List<GooglePurchase> list, int i, List<GooglePurchase> done,
                             Dispatcher<List<GooglePurchase>> dispatcher) {
        if (i >= list.size()) {
            DispatcherManager.getInstance().onSuccess(dispatcher, "success", done);
            return;
        }
        GooglePurchase purchase = list.get(i);
        deliver(activity, role, purchase.getOriginalJson(), purchase.getSignature(), purchase.getPurchaseToken(), true, new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject order) {
                done.add(purchase);
                consumeNext(activity, role, list, i + 1, done, dispatcher);
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.print("UnionSDK - doOOAPConsume", purchase.getPurchaseToken(), code, msg);
                // A failure is logged and skipped, so one bad purchase never stops the rest. The
                // outer dispatcher only ever gets success from this walk.
                consumeNext(activity, role, list, i + 1, done, dispatcher);
            }

            @Override
            public void onError(Exception e) {
                // An exception becomes a -1 failure and takes the same skip path.
                onFailure(-1, e.toString());
            }
        });
    }

    /** Delivers owned, unconsumed purchases to the current role without any screen or answer. */
    @Override
    public void reissueRewardsSilently(final Activity activity) {
        // The cast chooses the success-only lambda, so only a successful listing goes on. The role
        // may be null, and a null dispatcher means the delivered list is passed to no one.
        getOOAPShopList(activity, (DispatcherSuccess<List<GooglePurchase>>) (msg, list) ->
                doOOAPConsume(activity, AuthManager.currentLoginRole(), list, null));
    }

    /** The game's page in the store ("google": Play Store app, else its web page). */
    @Override
    public void startStore(Activity activity, String type, Dispatcher<None> dispatcher) {
        // Any type other than "google" fails with -1 and opens nothing.
        if (!"google".equals(type)) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Unsupported store: " + type);
            return;
        }
        String id = activity.getPackageName();
        // setPackage limits the intent to the Play Store app. Without that app, startActivity
        // throws ActivityNotFoundException and the web page opens instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)).setPackage("com.android.vending");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
        // Success is reported once a page has been started, whichever of the two opened.
        DispatcherManager.getInstance().onSuccess(dispatcher, "success", new None());
    }

    /** The store's subscriptions page, at skuId's subscription when one is given. */
    @Override
    public void openStoreSubscriptions(Activity activity, String skuId) {
        String url = "https://play.google.com/store/account/subscriptions";
        if (!TextUtils.isEmpty(skuId)) {
            // For example, skuId "gold" in package "a.b" yields
            // ...subscriptions?sku=gold&package=a.b.
            url += "?sku=" + skuId + "&package=" + activity.getPackageName();
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Runs body once the store is connected; a failed connection fails the dispatcher. */
    private void connect(Activity activity, Dispatcher<?> dispatcher, Runnable body) {
        // The client is built once, on the first call, with the application context and
        // onPurchasesUpdated as its purchase listener, and every later call reuses it.
        if (billing == null) {
            billing = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this::onPurchasesUpdated).enablePendingPurchases().build();
        }
        if (billing.isReady()) {
            // When the client is already ready, body runs synchronously on the caller's thread.
            body.run();
            return;
        }
        // Otherwise body waits for setup to finish with OK. Each call made while the client is not
        // ready starts its own connection attempt.
        billing.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    body.run();
                } else {
                    DispatcherManager.getInstance().onFailure(dispatcher, result.getResponseCode(), result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged. The next connect call sees isReady false and
                // connects again.
                Logger.print("UnionSDK - billing disconnected");
            }
        });
    }

    /**
     * Builds one product entry per id, all with the same type, connects, then queries the store.
     * then receives whatever list the store returns, while a failed connection goes to dispatcher.
     */
    private void details(Activity activity, List<String> ids, String type, Dispatcher<?> dispatcher, DispatcherSuccess<List<ProductDetails>> then) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        connect(activity, dispatcher, () -> billing.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(products).build(), (result, found) -> then.onSuccess("success", found)));
    }

    /** A server dispatcher whose success goes on to next and whose failure and error reach dispatcher. */
    private static <T> DispatcherCallback<T> forward(Dispatcher<?> dispatcher, DispatcherSuccess<T> next) {
        // The callback passes a server success on to next with the same message and data. Failures
        // and errors reach the outer dispatcher with their own code, message or exception, so a
        // chain of calls reports to one place.
        return new DispatcherCallback<T>() {
            @Override
            public void onSuccess(String msg, T data) {
                next.onSuccess(msg, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        };
    }
}
