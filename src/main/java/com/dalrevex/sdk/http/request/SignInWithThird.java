/*
 * type names the third party, and UnionHttpApi also stores it as the login type when the login
 * succeeds.
 */
package com.dalrevex.sdk.http.request;

/** Login by a third party's open id and user info. */
public class SignInWithThird {
    public String type;
    public String openId;
    public String openUserInfo;

    public SignInWithThird(String type, String openId, String openUserInfo) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
    }
}
