/*
 * Declares what an ad source provides. It covers initialization with a JsonObject dispatcher and
 * boolean readiness and load checks for each AdPosition. It also covers loading through a
 * UnionAdLoadListener, showing through a UnionAdListener, and producing S2S data and ad info
 * strings. Every per-ad method takes the calling Activity.
 */
package com.dalrevex.sdk.applovin.impl;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.bean.AdPosition;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.UnionAdListener;
import com.dalrevex.sdk.common.interfaces.UnionAdLoadListener;

public interface IAdSource {
    String generateS2SData( Activity activity,  AdPosition adPosition,  UnionRole unionRole);
    void initialize(Activity activity,  Dispatcher<JsonObject> bridge);
    boolean isInitialized(Activity activity);
    boolean isAdReady( Activity activity,  AdPosition adPosition);
    boolean isAdReadyToLoad( Activity activity,  AdPosition adPosition);
    boolean isAdLoad(Activity activity, AdPosition adPosition);
    /**
     * initToLoadAd and loadAd take the same arguments. This interface does not fix which one a
     * caller uses or in what order.
     */
    void initToLoadAd( Activity activity,  AdPosition adPosition, UnionRole role, UnionAdLoadListener listener);
    void loadAd( Activity activity,  AdPosition adPosition,  UnionRole role,  UnionAdLoadListener listener);
    void showAd( Activity activity,  AdPosition adPosition,  UnionRole unionRole,  UnionAdListener listener);


    void setUserIdentifier( Activity activity,  String identify);
    String getAdInfo();
}
