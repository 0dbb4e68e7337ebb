/*
 * Wraps AppLovin MAX interstitial and rewarded ads for one activity and turns SDK callbacks into
 * AdEventListener events. initialize reads the three ad unit ids from resources, starts the SDK,
 * and only then creates the ad objects, so loads before that report nothing started. Displays,
 * hides and rewards go to the listener. Hides, display failures and load failures become reload
 * requests routed back through the listener, which decides whether to load again.
 */
package com.telvevel.logocore.helpers.engagement.ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

import java.util.concurrent.TimeUnit;

public class AppLovinAds implements MaxAdListener, MaxRewardedAdListener, MaxAdViewAdListener {
    private static final String TAG = "i";
    private Activity activity;
    private AdEventListener listener;
    private MaxRewardedAd rewardedAd;
    private MaxInterstitialAd interstitialAd;
    private Handler handler;
    private String bannerAdUnitId;
    private String interstitialAdUnitId;
    private String rewardedAdUnitId;
    /**
     * Counts consecutive load failures across both ad units for the retry backoff; any successful
     * load resets it to zero.
     */
    private int loadFailures;

    public AppLovinAds(Activity activity, AdEventListener listener) {
        this.activity = activity;
        this.listener = listener;
        handler = new Handler();
    }

    private void createAds() {
        if (activity == null) return;

        // Each initialization creates a new interstitial object, while the rewarded ad comes from
        // the SDK's shared instance for its unit id.
        interstitialAd = new MaxInterstitialAd(interstitialAdUnitId, activity);
        interstitialAd.setListener(this);

        rewardedAd =  MaxRewardedAd.getInstance(rewardedAdUnitId, activity);
        rewardedAd.setListener(this);
    }

    public void initialize(AdManager.InitCallback listener) {
        bannerAdUnitId = ResourcesHelper.getString(R.string.applovin_banner_ad_unit_id);
        interstitialAdUnitId = ResourcesHelper.getString(R.string.applovin_interstitial_ad_unit_id);
        rewardedAdUnitId = ResourcesHelper.getString(R.string.applovin_rewarded_ad_unit_id);

        // The mediation provider is set before the SDK starts, ahead of initializeSdk.
        AppLovinSdk.getInstance( activity ).setMediationProvider( "max" );

        AppLovinSdk.initializeSdk( activity, config -> {
            LogHelper.logDebug(TAG, "SDK initialized");
            createAds();

            if (listener != null) {
                listener.onInitialized(config);
            }
        } );
    }

    protected boolean isRewardedReady() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    /**
     * Always returns true because the show is fired without a readiness check; callers test
     * isInterstitialReady first.
     */
    public boolean showInterstitial() {
        showInterstitialAd();
        return true;
    }

    /**
     * After destroy, loads return false, readiness is false and queued retries are dropped. The
     * show methods need the ad objects, so callers must check readiness before showing.
     */
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }

        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        activity = null;
    }

    /**
     * Only forwards the lifecycle to IronSource, and only when Config enables it.
     */
    public void pause() {
        if (activity != null) {
            if( Config.ironsource_ads_enabled )
                IronSource.onPause(activity);
        }
    }

    public void resume() {
        if (activity == null) return;

        if( Config.ironsource_ads_enabled )
            IronSource.onResume(activity);
    }

    /**
     * Returns whether a load was started, which AdManager uses to decide whether to stamp its
     * request time.
     */
    public boolean loadInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
            return true;
        }

        return false;
    }

    public boolean loadRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.loadAd();
            return true;
        }

        return false;
    }

    public void showInterstitialAd() {
        // Starts loading the next interstitial right after asking the current one to show.
        interstitialAd.showAd();
        loadInterstitial();
    }

    public boolean showDefaultInterstitial() {
        showInterstitialAd();
        return true;
    }

    public boolean showPackInterstitial() {
        showInterstitialAd();
        return true;
    }

    public boolean showRewardedAd() {
        rewardedAd.showAd();
        return true;
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        LogHelper.logDebug(TAG, "onAdDismissed");
    }

    @Override
    public void onAdCollapsed(final MaxAd ad) {
        LogHelper.logDebug(TAG, "onAdExpanded");
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final int errorCode) {
        // Ad failed to display, request it again
        LogHelper.logDebug(TAG, "onAdDisplayFailed: " + getAdTypeName(ad.getAdUnitId()) + " Error Code:" + errorCode);
        // A failed display is handled like a finished ad, and its unit is routed to a reload.
        reloadAd(ad.getAdUnitId(), "onAdDisplayFailed");
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        LogHelper.logDebug(TAG, "onAdDisplayed: " + getAdTypeName(ad.getAdUnitId()));

        // Only interstitial displays are reported; rewarded displays are logged and go no further.
        if (ad.getFormat().equals(MaxAdFormat.INTERSTITIAL)) {
            if (listener != null)
                listener.onInterstitialDisplayed();
        }
    }

    @Override
    public void onAdExpanded(final MaxAd ad) {
        LogHelper.logDebug(TAG, "onAdExpanded");
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        LogHelper.logDebug(TAG, "onAdDismissed: " + getAdTypeName(ad.getAdUnitId()));
        if (ad.getFormat().equals(MaxAdFormat.INTERSTITIAL)) {
            if (listener != null)
                listener.onInterstitialHidden();
        }
        // Every hidden ad requests a reload of its unit, after any interstitial close notice.
        reloadAd(ad.getAdUnitId(), "onAdHidden");
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final int errorCode) {

        LogHelper.logDebug(TAG, "onAdLoadFailed: " + getAdTypeName(adUnitId) + " ErrorCode: " + errorCode);

        // Retry with exponentially higher delays up to a maximum delay of 64 seconds
        loadFailures++;
        // For example, failures 1, 2 and 3 wait 2, 4 and 8 seconds, and from the sixth on the wait
        // stays at 2^6 = 64 seconds. The counter is shared by both units, so failures of one
        // lengthen the other's next retry.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, loadFailures)));

        if (handler != null) {
            handler.postDelayed(() -> reloadAd(adUnitId, "adLoadFailed"), delayMillis);
        }
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        LogHelper.logDebug(TAG, "onAdLoaded: " + getAdTypeName(ad.getAdUnitId()));
        loadFailures = 0;
    }

    @Override
    public void onRewardedVideoCompleted(final MaxAd ad) {
        LogHelper.logDebug(TAG, "onRewardedVideoCompleted");
    }

    @Override
    public void onRewardedVideoStarted(final MaxAd ad) {
        LogHelper.logDebug(TAG, "onRewardedVideoStarted");
    }

    @Override public void onUserRewarded(final MaxAd ad, final MaxReward reward)
    {
        LogHelper.logDebug(TAG, "onUserRewarded");
        // This reward callback, not video completion, is what reaches AdManager's
        // onRewardedVideoCompleted and grants hints.
        if (ad.getFormat().equals(MaxAdFormat.REWARDED)) {
            if (listener != null)
                listener.onRewardedVideoCompleted();
        }
    }

    /**
     * Used only for log text; an id that matches no stored unit returns a placeholder.
     */
    private String getAdTypeName(String adUnitId) {
        if (adUnitId.equals(interstitialAdUnitId)) {
            return "Interstitial Ad";
        }
        else if (adUnitId.equals(rewardedAdUnitId)) {
            return "Rewarded Video Ad";
        }
        else if (adUnitId.equals(bannerAdUnitId)) {
            return "Banner Ad";
        }
        else {
            return "No Ad type found!";
        }
    }

    public interface AdEventListener {
        void onRewardedVideoCompleted();
        void onInterstitialDisplayed();
        void onInterstitialHidden();
        void onInterstitialReload(String screenSource);
        void onRewardedReload(String screenSource);
    }

    public boolean isInterstitialReady() {
        if (interstitialAd != null) {
            return interstitialAd.isReady();
        }
        return false;
    }

    /**
     * Banner and unknown unit ids match neither branch and are ignored. The caller's reason string
     * is passed on as the reload source.
     */
    public void reloadAd(String adUnitId, String screenSource) {

        if (adUnitId.equals(interstitialAdUnitId)) {
            LogHelper.logDebug(TAG, "Default Interstitial reload!");
            if (listener != null)
                listener.onInterstitialReload(screenSource);
        }

        else if (adUnitId.equals(rewardedAdUnitId)) {
            LogHelper.logDebug(TAG, "Rewarded Video reload!");
            if (listener != null)
                listener.onRewardedReload(screenSource);
        }
    }

}
