// Stand-in for AppLovin's privacy settings (com.applovin.sdk.AppLovinPrivacySettings): keeps the user's consent.
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent) {
        hasUserConsent = consent;
    }
}
