/*
 * Request body holding one string field, set by its only constructor.
 */
package com.dalrevex.sdk.http.request;

/** The app's version code, to ask whether an update is out. */
public class UpdateVersion {
    public String versionCode;

    public UpdateVersion(String versionCode) {
        this.versionCode = versionCode;
    }
}
