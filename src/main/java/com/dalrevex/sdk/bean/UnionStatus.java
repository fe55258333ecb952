/*
 * vipStatus has only a getter; outside code can set it only through reflection, and unset it reads
 * 0.
 */
package com.dalrevex.sdk.bean;

/** A role's status on the server. */
public class UnionStatus {
    private int vipStatus;

    public int getVipStatus() {
        return vipStatus;
    }
}
