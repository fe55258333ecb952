/*
 * Callbacks for an ad source's setup and loading, each naming the source. Init results carry JSON,
 * and a load either succeeds with a text description or fails with a code and a message.
 */
package com.dalrevex.sdk.common.interfaces;

import com.google.gson.JsonObject;

/**
 * What an ad source reports while it initialises and loads, named by source.
 */
public interface UnionAdLoadListener {
    void onSdkInitSuccess(String sourceName, JsonObject jsonObject);

    void onSdkInitFail(String sourceName, JsonObject jsonObject);

    void onAdLoadStart(String sourceName);

    void onAdLoadSuccess(String sourceName, String sourceAdInfo);

    void onAdLoadFail(String sourceName, int errorCode, String errorMessage);
}
