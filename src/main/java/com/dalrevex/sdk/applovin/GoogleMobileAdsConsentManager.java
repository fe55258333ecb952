/*
 * Holds one process-wide UMP ConsentInformation. gatherConsent first asks for a consent info
 * update; on success it loads and shows the consent form only when one is required. The listener
 * gets the form's error (null when none) or the update's error, exactly once either way.
 * canRequestAds and getConsentStatus then read that same ConsentInformation.
 */
package com.dalrevex.sdk.applovin;

import android.app.Activity;
import android.content.Context;

import com.dalrevex.sdk.Logger;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's EU consent through Google UMP: updates the consent information, then shows
 * the consent form when it is required.
 */
public class GoogleMobileAdsConsentManager {

    /**
     * The instance is created lazily under the class lock in getInstance and then reused.
     */
    private static GoogleMobileAdsConsentManager instance;

    private final ConsentInformation consentInformation;

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    private GoogleMobileAdsConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static synchronized GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the long-lived ConsentInformation is not fetched
            // with the first caller's activity.
            instance = new GoogleMobileAdsConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    public void gatherConsent(final Activity activity, final OnConsentGatheringCompleteListener listener) {
        // The parameters are left at their defaults, with no debug settings or age tag.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    // The status is logged after the form step, so it shows what the form left
                    // behind.
                    Logger.print("GoogleMobileAdsConsentManager", "consent form done", getConsentStatus());
                    listener.consentGatheringComplete(formError);
                }),
                listener::consentGatheringComplete);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * @return 0 unknown, 1 not required, 2 required, 3 obtained
     */
    public int getConsentStatus() {
        return consentInformation.getConsentStatus();
    }
}
