/*
 * roleId defaults to an empty string, so the one-argument constructor still sends the field
 * instead of leaving it null.
 */
package com.dalrevex.sdk.http.request;

/** Asks for the share texts and link of a share name, for a role. */
public class ShareConfigData {
    public String shareName;
    public String roleId = "";

    public ShareConfigData(String shareName) {
        this.shareName = shareName;
    }

    public ShareConfigData(String shareName, String roleId) {
        this.shareName = shareName;
        this.roleId = roleId;
    }
}
