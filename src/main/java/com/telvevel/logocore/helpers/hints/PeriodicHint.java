/*
 * Timed hint that becomes claimable 15 minutes after its last claim, using a timestamp stored
 * under "25_clm_ts". Claiming shows a rewarded video through the activity's ad manager and stores
 * the current time. When no video is available, onRewardedUnavailable awards the hints directly
 * and shows a dialog. Completed and claimed are worked out from the remaining time instead of
 * stored flags: completed when it is zero or less, claimed while it is positive.
 */
package com.telvevel.logocore.helpers.hints;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;

import com.telvevel.logocore.helpers.engagement.ads.AdManager.AdManagerProvider;
import com.telvevel.logocore.helpers.engagement.ads.AdManager.RewardedListener;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.dialogs.DialogHelper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PeriodicHint extends Hint2 implements TimedReward, HintOffer, RewardedListener {

    public static final String TAG = "w";

    public PeriodicHint(HintManager host){
        super(host, 25, 1, R.drawable.hintPeriodic,
                ResourcesHelper.getString(R.string.periodicLabel), Config.periodic_hints_amount);
    }

    @Override
    public void onAction() {
        long now = System.currentTimeMillis();
    }

    public boolean isCompleted() {
        // Completed when 0 millis remaining
        return getRemainingMillis() <= 0;
    }

    // Timer state: 15 minutes after the last claim
    @Override
    public long getRemainingMillis() {
        // With no stored timestamp, the default 0 makes the result far negative, so the hint
        // starts completed. For example, claimed at T and checked at T plus 5 minutes gives 900000
        // - 300000 = 600000 ms left.
        return 1000 * 60 * 15 +
            host.prefs.getLong(hintId + "_clm_ts", 0) -
                System.currentTimeMillis(); // compute remaining time
    }

    @Override
    public String getCountdownText() {
        long remaining = getRemainingMillis();
        if(remaining <= 0) {
            // An expired timer shows no countdown.
            return "";
        }
        // Takes minutes modulo an hour and seconds modulo a minute. For example, 600000 ms gives
        // 10 and 0, shown as "10:00".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remaining) %
                TimeUnit.HOURS.toMinutes(1);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(remaining) %
                TimeUnit.MINUTES.toSeconds(1);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    // Fallback without a rewarded video: award the hints directly
    @Override
    public void onRewardedUnavailable() {
        // Tries a counted interstitial first, when the activity provides an ad manager.
        if(host != null) {
            FragmentActivity activity = host.getActivity();
            if(activity instanceof AdManagerProvider){
                AdManagerProvider provider = (AdManagerProvider)activity;
                provider.getAdManager().tryShowInterstitialCounted("periodic_fallback");
            }
        }

        // add reward
        User.getInstance().awardHints(Config.periodic_hints_amount);

        // Runs the manager's completion path, which recounts and notifies listeners.
        refreshAfterReward();

        if(host != null && host.getActivity() != null) {
            DialogHelper.showHintsEarnedDialog(host.getActivity().getSupportFragmentManager(), Config.periodic_hints_amount);
        }
    }

    private void refreshAfterReward() {
        host.onHintCompleted(this);
    }

    @Override
    public boolean isReady() {
        // Ready exactly when the timer has run out.
        return isCompleted();
    }

    @Override
    public boolean isClaimed(){
        return getRemainingMillis() > 0;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Only refreshes the counts and listeners; this method awards no hints.
        refreshAfterReward();
    }

    @Override
    public void claim() {
        if(host != null) {

            FragmentActivity activity = host.getActivity();
            // The ad request and the timestamp write both run inside the runIfOnline callback.
            AppUtils.runIfOnline(activity, () -> {
                if(activity instanceof AdManagerProvider && !activity.isFinishing()){
                    ((AdManagerProvider)activity).getAdManager()
                            .showRewardedVideo(Config.periodic_hints_amount,
                                    "periodic", PeriodicHint.this);
                } else {
                    LogHelper.logWarning(TAG, "Activity is null!");
                }

                // Add current timestamp to 'claimed'
                host.editor.putLong(hintId + "_clm_ts", System.currentTimeMillis());
                // The timestamp is stored even when no ad was requested, so the timer restarts
                // either way.
                host.editor.apply();
            });

        }
    }
}
