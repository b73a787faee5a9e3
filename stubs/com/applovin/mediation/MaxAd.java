/*
 * Stand-in for a loaded AppLovin MAX ad (an ad service, not rebuilt here). Every impression is
 * worth 0.004 USD, so several are needed to reach a 0.01 USD total.
 */
package com.applovin.mediation;

public class MaxAd {

    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        // Always "AppLovin" in this stub, while AppLovin MAX names the network that actually
        // served the ad.
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getPlacement() {
        return null;
    }

    public String getCreativeId() {
        return "";
    }

    public double getRevenue() {
        return 0.004;
    }

    public String getRevenuePrecision() {
        return "estimated";
    }

    @Override
    public String toString() {
        return "MaxAd{" + format.getLabel() + ", " + adUnitId + "}";
    }
}
