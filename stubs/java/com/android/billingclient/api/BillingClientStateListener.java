// Plain stand-in for Google Play Billing (a billing service, not rebuilt here): only the members
// UnionSDK calls. The store answers unpaid unless a test sets a purchase paid (BillingClient).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
