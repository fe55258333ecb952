/*
 * Runs the EU consent step before ads start. The consent manager gathers consent, and its callback
 * decides one granted flag. That flag sets both Device storage grants and the four consent-mode
 * entries sent to Firebase, and the ad plugins start afterwards.
 */
package com.dalrevex.sdk.base.storage;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.applovin.GoogleMobileAdsConsentManager;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.firebase.UnionFirebase;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.dalrevex.sdk.storage.CommonStorage;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The EU consent flow (UNION_EU_TYPE "1"): the user's consent is gathered, the storages are granted
 * by it (TCF purpose 1, storing on the device), Firebase gets the same consent, then the ad plugins
 * start.
 */
public class EUStorage {

    public static void init(final Application application, final Activity activity, final Dispatcher<JsonObject> callback) {
        // Set before consent is gathered, so it already holds while the consent form is pending.
        CommonStorage.inEu = true;
        final GoogleMobileAdsConsentManager manager = GoogleMobileAdsConsentManager.getInstance(application);
        manager.gatherConsent(activity, error -> {
            String purposes = PreferenceManager.getDefaultSharedPreferences(application).getString("IABTCF_PurposeConsents", "");
            // All three must hold: no error, ads may be requested, and the first purpose character
            // is 1 or no purpose string is stored. For example, "10" grants, "01" denies, and any
            // gathering error denies.
            boolean granted = error == null && manager.canRequestAds() && (purposes.isEmpty() || purposes.startsWith("1"));
            Logger.print("EUStorage", "consent", manager.getConsentStatus(), purposes, granted);

            Device.setIsGrantedAdStorage(granted);
            Device.setIsGrantedAnalyticsStorage(granted);
            final List<ConsentModeItemRequest> consent = new ArrayList<>();
            for (String type : new String[]{"ad_storage", "ad_user_data", "ad_personalization", "analytics_storage"}) {
                // Each of the four types gets 0 when granted and 1 when not.
                consent.add(new ConsentModeItemRequest(type, granted ? 0 : 1));
            }
            PluginFirebase.getInstance().enableDoing(application, () -> UnionFirebase.setConsent(application, consent));

            // Reached on every path of the callback, so a consent error still starts the ad
            // plugins, only with storage denied.
            PluginManager.getInstance().initPluginAdvertising(activity, callback);
        });
    }
}
