// Stand-in for the configuration AppLovin's SDK answers after init (com.applovin.sdk.AppLovinSdkConfiguration).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String countryCode;
    private final boolean testMode;

    AppLovinSdkConfiguration(String countryCode, boolean testMode) {
        this.countryCode = countryCode;
        this.testMode = testMode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isTestModeEnabled() {
        return testMode;
    }
}
