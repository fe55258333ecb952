/*
 * Holds one purchase request as a bean with getters and setters; stone and createTime have setters
 * only. Every field is a String or a primitive, so Java serialization can write the whole object.
 * A field of a non-serializable type would break that. With no serialVersionUID declared, any
 * change to the fields also changes the computed one.
 */
package com.dalrevex.sdk.bean;

import java.io.Serializable;

/** A purchase a game asks for: product, price and the role that buys. */
public class UnionPay implements Serializable {
    private String skuId;
    private String skuDesc;
    /**
     * Unset, amount reads 0.0 and stone 0; the String fields read null.
     */
    private double amount;
    private String currency;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * roleLevel is held as a String here, while UnionRole holds it as an int.
     */
    private String roleLevel;
    private String cpOrderId;
    private String ext;
    private int stone;
    private String createTime;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuDesc() {
        return skuDesc;
    }

    public void setSkuDesc(String skuDesc) {
        this.skuDesc = skuDesc;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setStone(int stone) {
        this.stone = stone;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
