/*
 * Gson sends the current password and the new one under these field names.
 */
package com.dalrevex.sdk.http.request;

/** Changes the logged-in account's password. */
public class ChangePassword {
    public String password;
    public String newPassword;

    public ChangePassword(String password, String newPassword) {
        this.password = password;
        this.newPassword = newPassword;
    }
}
