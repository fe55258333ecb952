/*
 * Plain public fields filled by the caller; unset, roleLevel reads 0 and standard false.
 */
package com.dalrevex.sdk.bean;

/** Role fields sent with a game event; standard and fbAliasName steer the Facebook mapping. */
public class UnionEventParams {
    public String roleId;
    public String roleName;
    public int roleLevel;
    public String serverId;
    public String serverName;
    public boolean standard;
    public String fbAliasName;
}
