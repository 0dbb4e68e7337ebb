// Stand-in for the AppLovin MAX SDK (MaxInterstitialAd): an ad loads at once and shows as a plain
// full-screen placeholder with a close button; events come on the main thread in the SDK's order.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxInterstitialAd {
    /** Error code of a show call without a loaded ad. */
    private static final int FULLSCREEN_AD_NOT_READY = -24;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private Activity activity;
    private MaxAdListener listener;
    private boolean ready;
    private Dialog dialog;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this(adUnitId, activity, MaxAdFormat.INTERSTITIAL);
    }

    MaxInterstitialAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.ad = new MaxAd(adUnitId, format);
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which requests an ad over the network and may report onAdLoadFailed, this
     * stub never fails a load: once the post runs, it marks the ad ready whenever an activity is
     * still set.
     */
    public void loadAd() {
        handler.post(() -> {
            if (activity == null) return;
            ready = true;
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready || activity == null || activity.isFinishing()) {
            handler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(ad, FULLSCREEN_AD_NOT_READY);
            });
            return;
        }
        ready = false;

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        TextView label = new TextView(activity);
        label.setText(ad.getFormat() == MaxAdFormat.REWARDED ? "Rewarded ad" : "Ad");
        content.addView(label);
        Button close = new Button(activity);
        close.setText("Close");
        content.addView(close);

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            dialog = null;
            handler.post(this::onClosed);
        });
        dialog.show();

        handler.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
            if (listener instanceof MaxRewardedAdListener && ad.getFormat() == MaxAdFormat.REWARDED)
                ((MaxRewardedAdListener) listener).onRewardedVideoStarted(ad);
        });
    }

    /** The placeholder counts as watched to the end, so a rewarded ad reports its reward first. */
    private void onClosed() {
        if (listener instanceof MaxRewardedAdListener && ad.getFormat() == MaxAdFormat.REWARDED) {
            ((MaxRewardedAdListener) listener).onRewardedVideoCompleted(ad);
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
            });
        }
        if (listener != null) listener.onAdHidden(ad);
    }

    public void destroy() {
        listener = null;
        activity = null;
        ready = false;
        if (dialog != null) dialog.dismiss();
        handler.removeCallbacksAndMessages(null);
    }
}
