/*
 * purpose is text passed to the server as it is; nothing here checks it.
 */
package com.dalrevex.sdk.http.request;

/** Asks the server to send a guard code to an e-mail for a purpose. */
public class SendGuardCode {
    public String email;
    public String purpose;

    public SendGuardCode(String email, String purpose) {
        this.email = email;
        this.purpose = purpose;
    }
}
