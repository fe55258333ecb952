/*
 * Carries the purchase together with the server and role making it. Gson sends each field under
 * its own name. amount is a double, so a value like 0.99 travels as a JSON number, not as text.
 */
package com.dalrevex.sdk.http.request;

/** Asks which payment route (psts) and channels the server offers for a purchase. */
public class CheckPstRequest {
    public String skuId;
    public double amount;
    public String currency;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;

    public CheckPstRequest(String skuId, double amount, String currency, String serverId, String serverName, String roleId, String roleName) {
        this.skuId = skuId;
        this.amount = amount;
        this.currency = currency;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
    }
}
