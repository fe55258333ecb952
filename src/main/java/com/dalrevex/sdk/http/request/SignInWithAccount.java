/*
 * Gson sends username and password as given; nothing here trims or validates them.
 */
package com.dalrevex.sdk.http.request;

/** Login by account and password. */
public class SignInWithAccount {
    public String username;
    public String password;

    public SignInWithAccount(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
