// Stand-in for a MAX ad (com.applovin.mediation.MaxAd): the unit it was loaded for and what it paid.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final double revenue;
    private String placement;

    public MaxAd(String adUnitId, double revenue) {
        this.adUnitId = adUnitId;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The format is fixed at rewarded, the network at "AppLovin" and the precision at "exact"; the
     * real ad reports whatever the serving network gave.
     */
    public MaxAdFormat getFormat() {
        return MaxAdFormat.REWARDED;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return "exact";
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + getFormat().getDisplayName() + ", network=" + getNetworkName() + "}";
    }
}
