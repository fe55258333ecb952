// Plain stand-in for Google Play Billing (a billing service, not rebuilt here): only the members
// UnionSDK calls. The store answers unpaid unless a test sets a purchase paid (BillingClient).
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
