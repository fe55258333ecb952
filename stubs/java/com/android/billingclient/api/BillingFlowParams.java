// Plain stand-in for Google Play Billing (a billing service, not rebuilt here): only the members
// UnionSDK calls. The store answers unpaid unless a test sets a purchase paid (BillingClient).
package com.android.billingclient.api;

import java.util.List;

/**
 * Only the first ProductDetailsParams is kept, and only its product details; Play Billing's
 * builder keeps the whole list.
 */
public class BillingFlowParams {
    final ProductDetails details;
    final String accountId;
    final String profileId;

    private BillingFlowParams(ProductDetails details, String accountId, String profileId) {
        this.details = details;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> list;
        private String accountId = "";
        private String profileId = "";

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            this.list = list;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public BillingFlowParams build() {
            // A null or empty list does not fail here; it gives a flow with null details.
            return new BillingFlowParams(list == null || list.isEmpty() ? null : list.get(0).details, accountId, profileId);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails details;

        private ProductDetailsParams(ProductDetails details) {
            this.details = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails details) {
                this.details = details;
                return this;
            }

            /**
             * The offer token is dropped, while Play Billing passes it on with the product.
             */
            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(details);
            }
        }
    }
}
