/*
 * Callbacks for loading an ad: start, then success or failure.
 */
package com.dalrevex.sdk.common.interfaces;

public interface AdLoadListener {
    void onAdLoadStart();

    void onAdLoadSuccess(String name);

    void onAdLoadFail(String error);
}
