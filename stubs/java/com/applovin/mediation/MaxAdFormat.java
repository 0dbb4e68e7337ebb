// Stand-in for the AppLovin MAX SDK (MaxAdFormat): the ad formats.
package com.applovin.mediation;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTERSTITIAL");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
