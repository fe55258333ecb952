/*
 * Adds the showing phase to the load callbacks: start, close, click, failure and reward. Each
 * callback names the ad source and carries its details as a JSON object.
 */
package com.dalrevex.sdk.common.interfaces;

import com.google.gson.JsonObject;

/**
 * What an ad source reports while it shows an ad, named by source.
 */
public interface UnionAdListener extends UnionAdLoadListener {
    void onAdPlayStart(String sourceName, JsonObject jsonObject);

    void onAdPlayClose(String sourceName, JsonObject jsonObject);

    void onAdPlayClicked(String sourceName, JsonObject jsonObject);

    void onAdPlayFailed(String sourceName, JsonObject jsonObject);

    void onAdPlayReward(String sourceName, JsonObject jsonObject);
}
