/*
 * Holds a role as a bean of private fields. Only server, role id and name, level and ext have
 * getters. vipLevel, createTime, enterType, the party fields, power, gold and charge have setters
 * only, so outside code can read them back only through reflection. Unset numbers read 0 and unset
 * Strings null.
 */
package com.dalrevex.sdk.bean;

/** A game role: its server, ids, level and the extras a game reports with it. */
public class UnionRole {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * An int here, unlike the String roleLevel in UnionPay.
     */
    private int roleLevel;
    private int vipLevel;
    private String ext;
    /**
     * A long, unlike the String createTime in UnionPay.
     */
    private long createTime;
    private int enterType;
    private String partyId;
    private String partyName;
    /**
     * rolePower and roleGold are Strings, while roleCharge is a double.
     */
    private String rolePower;
    private String roleGold;
    private double roleCharge;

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

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public void setRoleGold(String roleGold) {
        this.roleGold = roleGold;
    }

    public void setRoleCharge(double roleCharge) {
        this.roleCharge = roleCharge;
    }
}
