/*
 * The body of the bind-account call. The account name, password and guard code are sent as JSON
 * fields with exactly these names.
 */
package com.dalrevex.sdk.http.request;

/** Binds an e-mail account (with the guard code sent to it) to the logged-in user. */
public class BindWithAccount {
    public String username;
    public String password;
    public String guardCode;

    public BindWithAccount(String username, String password, String guardCode) {
        this.username = username;
        this.password = password;
        this.guardCode = guardCode;
    }
}
