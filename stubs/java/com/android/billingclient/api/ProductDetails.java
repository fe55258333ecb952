// Plain stand-in for Google Play Billing (a billing service, not rebuilt here): only the members
// UnionSDK calls. The store answers unpaid unless a test sets a purchase paid (BillingClient).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> offers = new ArrayList<>();

    /**
     * Every subscription gets exactly one offer, whose token is the product id plus ":base"; the
     * real class reads its offers from the store's response.
     */
    ProductDetails(String productId, String productType, String title, long priceMicros, String currency) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            oneTime = null;
            offers.add(new SubscriptionOfferDetails(productId + ":base"));
        } else {
            oneTime = new OneTimePurchaseOfferDetails(priceMicros, currency);
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTime;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return oneTime == null ? offers : null;
    }

    public static class OneTimePurchaseOfferDetails {
        private final long priceMicros;
        private final String currency;

        OneTimePurchaseOfferDetails(long priceMicros, String currency) {
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }

        public String getFormattedPrice() {
            // The result is the currency code, a space and two decimals, e.g. 1990000 micros in
            // USD gives "USD 1.99"; Play Billing returns the price string the store formatted.
            return String.format(Locale.US, "%s %.2f", currency, priceMicros / 1e6);
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
