/*
 * Holds one store product as a bean. price has a setter only, so outside code reads the amount
 * through priceAmountMicros, a long that reads 0 until set. The other fields have paired getters
 * and setters and stay null until set.
 */
package com.dalrevex.sdk.bean;

/** A store product as the store describes it (getProductIdDetails). */
public class UnionSku {
    private String skuId;
    private String type;
    private String title;
    private String price;
    private long priceAmountMicros;
    private String currency;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
