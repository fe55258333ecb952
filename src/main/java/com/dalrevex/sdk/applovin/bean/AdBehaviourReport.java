/*
 * A plain data holder for one ad event report, whose public fields are all set by the constructor.
 */
package com.dalrevex.sdk.applovin.bean;

/** One ad event (open, reward, close, fail) reported to the server with the role that saw it. */
public class AdBehaviourReport {
    public String positionId;
    public String adId;
    public String type;
    public String requestId;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public String ext;
    public String identify;

    /**
     * Arguments are stored in field order without checks, so null strings stay null and roleLevel
     * keeps any int.
     */
    public AdBehaviourReport(String positionId, String adId, String type, String requestId, String serverId, String serverName,
                             String roleId, String roleName, int roleLevel, String ext, String identify) {
        this.positionId = positionId;
        this.adId = adId;
        this.type = type;
        this.requestId = requestId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.ext = ext;
        this.identify = identify;
    }
}
