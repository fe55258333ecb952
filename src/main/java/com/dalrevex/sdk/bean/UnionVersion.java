/*
 * Plain public fields; an unset updateType reads 0, the no-update value.
 */
package com.dalrevex.sdk.bean;

/** The server's answer on app updates: updateType 0 none, 1 optional, 2 forced. */
public class UnionVersion {
    public int updateType;
    public String versionName;
    public String content;
    public String url;
}
