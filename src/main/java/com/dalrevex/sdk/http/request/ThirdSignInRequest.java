/*
 * Request body pairing a third-party type with its open id, both set once by the constructor.
 */
package com.dalrevex.sdk.http.request;

/** Binds a third party's open id to the logged-in user. */
public class ThirdSignInRequest {
    public String type;
    public String openId;

    public ThirdSignInRequest(String type, String openId) {
        this.type = type;
        this.openId = openId;
    }
}
