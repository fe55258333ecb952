/*
 * Serialized as an object with type and value. value is an int flag rather than a boolean.
 */
package com.dalrevex.sdk.http.request;

/** One consent choice: its type (ad_storage, analytics_storage...) and value (1 denied, else granted). */
public class ConsentModeItemRequest {
    public String type;
    public int value;

    public ConsentModeItemRequest(String type, int value) {
        this.type = type;
        this.value = value;
    }
}
