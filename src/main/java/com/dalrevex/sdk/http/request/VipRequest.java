/*
 * Request body without a constructor: callers assign the four fields directly, and any left
 * unassigned stay null.
 */
package com.dalrevex.sdk.http.request;

/** Asks for a role's VIP status. */
public class VipRequest {
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
}
