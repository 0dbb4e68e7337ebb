// Stand-in for the AppLovin MAX SDK (MaxAd): the ad unit and format an ad event is about.
package com.applovin.mediation;

public final class MaxAd {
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
}
