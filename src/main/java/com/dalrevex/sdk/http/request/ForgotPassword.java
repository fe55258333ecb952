/*
 * Unlike BindWithAccount, the guard code goes under the field name captcha. password is the
 * password being set.
 */
package com.dalrevex.sdk.http.request;

/** Resets an account's password with the guard code sent to it. */
public class ForgotPassword {
    public String username;
    public String password;
    public String captcha;

    public ForgotPassword(String username, String password, String captcha) {
        this.username = username;
        this.password = password;
        this.captcha = captcha;
    }
}
