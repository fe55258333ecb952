/*
 * Plain public fields, both null until set.
 */
package com.dalrevex.sdk.bean;

/** The caller's IP address and its country as the server sees them. */
public class UnionIpInfo {
    public String ip;
    public String country;
}
