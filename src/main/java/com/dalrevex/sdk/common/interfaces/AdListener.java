/*
 * Callbacks for one ad showing, from its start to close, click, failure or reward.
 */
package com.dalrevex.sdk.common.interfaces;

public interface AdListener {
    void onAdPlayStart();

    void onAdPlayEnd();

    void onAdPlayClose();

    void onAdPlayClicked();

    void onAdPlayFailed(String error);

    void onAdPlayReward(String rewardEvent);
}
