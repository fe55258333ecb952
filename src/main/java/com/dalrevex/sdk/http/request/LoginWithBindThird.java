/*
 * type is also the login type that UnionHttpApi stores after a successful login.
 */
package com.dalrevex.sdk.http.request;

/** Login by a third party whose data (a small JSON text) the server checks itself. */
public class LoginWithBindThird {
    public String type;
    public String data;

    public LoginWithBindThird(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
