/*
 * The three-argument constructor sets code to an empty string, never null, so Gson still writes
 * the field into the JSON. The four-argument constructor takes any code.
 */
package com.dalrevex.sdk.http.request;

/** Binds a third party to the logged-in user: its open id and info, or (Play Games) its code. */
public class OnlyBindThird {
    public String type;
    public String openId;
    public String openUserInfo;
    public String code;

    public OnlyBindThird(String type, String openId, String openUserInfo) {
        this(type, openId, openUserInfo, "");
    }

    public OnlyBindThird(String type, String openId, String openUserInfo, String code) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
        this.code = code;
    }
}
