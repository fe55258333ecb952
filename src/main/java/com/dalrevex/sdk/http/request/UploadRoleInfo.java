/*
 * Request body of six public strings set by a single constructor. Every argument is a String, so
 * callers must keep the order exactly: serverId, serverName, roleId, roleName, uiVersion, userId.
 */
package com.dalrevex.sdk.http.request;

/** The role a game reports for the logged-in user. */
public class UploadRoleInfo {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String uiVersion;
    public String userId;

    public UploadRoleInfo(String serverId, String serverName, String roleId, String roleName, String uiVersion, String userId) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.uiVersion = uiVersion;
        this.userId = userId;
    }
}
