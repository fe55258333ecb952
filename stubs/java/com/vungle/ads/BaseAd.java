// Stand-in for Vungle's ad base (com.vungle.ads.BaseAd): an ad for one placement.
package com.vungle.ads;

import android.content.Context;

public abstract class BaseAd {
    protected final Context context;
    protected final String placementId;

    protected BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }
}
