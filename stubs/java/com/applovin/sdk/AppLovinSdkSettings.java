// Stand-in for AppLovin's SDK settings (com.applovin.sdk.AppLovinSdkSettings).
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private String userIdentifier;
    private boolean verboseLogging;

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    /**
     * Only stored here; AppLovin's SDK would log verbosely.
     */
    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
