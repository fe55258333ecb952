// Plain stand-in for Google Play Billing (a billing service, not rebuilt here): only the members
// UnionSDK calls. The store answers unpaid unless a test sets a purchase paid (BillingClient).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // The store's state: products on sale, products whose next flow is paid, owned purchases.
    private static final Map<String, ProductDetails> PRODUCTS = new HashMap<>();
    private static final Set<String> PAID = new HashSet<>();
    private static final List<Purchase> OWNED = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** A test's call: puts a product on sale. */
    public static void addProduct(String productId, String type, String title, long priceMicros, String currency) {
        PRODUCTS.put(productId, new ProductDetails(productId, type, title, priceMicros, currency));
    }

    /** A test's call: the next purchase flow for this product ends paid. */
    public static void setPaid(String productId) {
        PAID.add(productId);
    }

    /** A test's call: an owned purchase made outside the app (no order of ours). */
    public static Purchase addOwned(Context context, String productId) {
        return own(context, productId, "", "");
    }

    /** A test's call: empties the store. */
    public static void reset() {
        PRODUCTS.clear();
        PAID.clear();
        OWNED.clear();
    }

    private static Purchase own(Context context, String productId, String accountId, String profileId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", accountId)
                    .put("obfuscatedProfileId", profileId);
            Purchase purchase = new Purchase(json.toString(), "");
            OWNED.add(purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // ready turns true before the setup callback runs, and setup always ends OK. In the
        // library, isReady stays false until the service connection is made, and setup can end
        // with an error code.
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            ProductDetails details = PRODUCTS.get(p.productId);
            if (details != null && details.getProductType().equals(p.productType)) {
                found.add(details);
            }
        }
        post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready || params.details == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Client not ready or no product");
        }
        String productId = params.details.getProductId();
        if (!PRODUCTS.containsKey(productId)) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable");
        }
        // No purchase screen is shown here: the outcome is posted to the main looper and depends
        // only on setPaid. The library opens the Play purchase flow and reports what the user did.
        post(() -> {
            if (PAID.remove(productId)) {
                Purchase purchase = own(context, productId, params.accountId, params.profileId);
                List<Purchase> list = new ArrayList<>();
                list.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list);
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Not paid"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : OWNED) {
            ProductDetails details = PRODUCTS.get(p.getProducts().get(0));
            String type = details == null ? ProductType.INAPP : details.getProductType();
            if (type.equals(params.productType)) {
                found.add(p);
            }
        }
        post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase owned = null;
        for (Purchase p : OWNED) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                owned = p;
            }
        }
        boolean consumed = owned != null && OWNED.remove(owned);
        BillingResult result = consumed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        post(() -> l.onConsumeResponse(result, params.purchaseToken));
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build checks nothing. The library's build throws when pending purchases were not
         * enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
