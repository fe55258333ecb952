/*
 * Holds one Google Play purchase as a plain bean with paired getters and setters. Nothing is
 * checked on set, so each field holds exactly what the caller stored; the Strings stay null until
 * set.
 */
package com.dalrevex.sdk.bean;

/** A Google Play purchase (out-of-app purchases, reissue): what consuming and verifying it need. */
public class GooglePurchase {
    private String orderId;
    private String productId;
    private String purchaseToken;
    /**
     * A long, 0 until set.
     */
    private long purchaseTime;
    private String originalJson;
    private String signature;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
