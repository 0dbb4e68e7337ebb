// Stand-in for the AppLovin MAX SDK (MaxRewardedAd): one shared ad per unit id, shown like the
// interstitial placeholder; closing it counts as watched and reports the reward.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private final MaxInterstitialAd ad;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        // Loading, readiness, showing and the listener are all passed to this MaxInterstitialAd
        // made with the REWARDED format, so the rewarded ad behaves as that object does.
        this.ad = new MaxInterstitialAd(adUnitId, activity, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public void setListener(MaxRewardedAdListener listener) {
        ad.setListener(listener);
    }

    public void loadAd() {
        ad.loadAd();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd() {
        ad.showAd();
    }

    public void destroy() {
        synchronized (MaxRewardedAd.class) {
            instances.remove(adUnitId);
        }
        ad.destroy();
    }
}
