/*
 * data is an opaque string, and any structure inside it is up to the game.
 */
package com.dalrevex.sdk.http.request;

/** The game's own data kept on the server for the user. */
public class SetCloudCustomData {
    public String data;

    public SetCloudCustomData(String data) {
        this.data = data;
    }
}
