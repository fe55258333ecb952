// Stand-in for Google UMP (com.google.android.ump.UserMessagingPlatform). The consent form has no
// screen here: when consent is required the user answers it with the TCF purpose consents set by
// setFormAnswer (all purposes granted unless a test says otherwise), stored under
// IABTCF_PurposeConsents in the default preferences as a consent platform does.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {
    private static String formAnswer = "1111111111";

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /** Test control: the purpose consents the user gives on the form ("0" refuses). */
    public static void setFormAnswer(String purposeConsents) {
        formAnswer = purposeConsents;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentInformation info = getConsentInformation(activity);
            if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                // Only IABTCF_PurposeConsents is written; a TCF consent platform also stores keys
                // such as IABTCF_TCString and IABTCF_gdprApplies.
                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                        .putString("IABTCF_PurposeConsents", formAnswer).apply();
                info.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
            }
            listener.onConsentFormDismissed(null);
        });
    }
}
