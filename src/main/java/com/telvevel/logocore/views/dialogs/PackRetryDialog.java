/*
 * Offers a retake of a completed pack whose retake is still locked for a while. A countdown runs
 * between onResume and onPause, showing the remaining wait, and it switches the layout to a plain
 * retry offer at zero. While the retake is locked, the retry button counts an attempt and asks the
 * activity's AdManager for a rewarded video. A completed video, or the ad being unavailable, sets
 * rewardGranted; the next slideInHurry call then slides a "-Nm" label in and out and moves the
 * pack's completion time earlier. Once the retake is unlocked, the button hands the pack to the
 * parent PacksFragment.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevel.logocore.helpers.DailyNotificationScheduler;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.utils.AnimationEndListener;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.DebouncedClickListener;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.PacksFragment;

import com.telvevel.logocore.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class PackRetryDialog extends BaseDialog implements AdManager.RewardedListener {

    private Pack pack;
    /**
     * Set when a reward is earned or granted as a fallback; slideInHurry plays only while it is
     * true, and the end of slideOutHurry, cancelRetry and onDestroy clear it.
     */
    boolean rewardGranted = false;
    /**
     * True from the start of the slide-in until the slide-out ends, so a second slideInHurry call,
     * such as from onResume, does not restart the animation.
     */
    boolean animating = false;
    Animation animation;
    private PacksFragment host;
    /**
     * At most one timer exists: startCountdown builds one only when this is null, and
     * stopCountdown cancels and clears it.
     */
    private CountDownTimer countdownTimer;

    private AdManager retryFlow;

    LImageView icon;
    LTextView retryLabel;
    LTextView timerText;
    LTextView hintText;
    LTextView hurryText;
    View timerLayer;
    View retryButton;

    /**
     * Dismisses only once the dialog field has been set and the fragment is still added to its
     * activity.
     */
    private void dismissSafely() {
        if (this.dialog != null && this.isAdded()) {
            this.dismissAllowingStateLoss();
        }
    }

    /**
     * Used once the retake is available: cancels the pack's scheduled notification when the
     * activity supplies a scheduler, closes the dialog, then reopens the pack through the host
     * with the source tag "dialog".
     */
    private void finishWithRetry() {
        if (this.pack == null) {
            return;
        }

        DailyNotificationScheduler callbacks = getCallbacks();
        if (callbacks != null) {
            callbacks.cancelNotification(this.pack.getPid());
        }

        this.dismissSafely();
        this.host.onPackSelected(this.pack, "dialog");
    }

    /**
     * Treats pack_retry_interval as seconds: for 3600 and a decrement of 0.25, 3,600,000 ms times
     * 0.25 over 60,000 rounds to 15, shown as "-15m".
     */
    private void showRetryInterval() {
        double interval = Config.pack_retry_interval * 1000;

        // Time taken off the wait, in minutes
        long minutes = Math.round(interval * Config.pack_retry_time_decrement_by / (1000 * 60));

        this.hurryText.setText("-" + minutes + "m");
    }

    /**
     * Increments the pack's stored retry counter and reads it back; only while attached to an
     * activity it logs the count, English name and score, the answered share as a percentage, so
     * 12 answers of 40 logos give 30.0.
     */
    private void recordRetryAttempt() {
        int currHintsEarnedCounter = Game.packs.getPackRetryTimeCounter(pack.getPid());
        Game.packs.setPackRetryTimeCounter(pack.getPid(), ++currHintsEarnedCounter);

        final int count = Game.packs.getPackRetryTimeCounter(pack.getPid());

        boolean logEvent = getActivity() != null;
        if (logEvent) {
            float percentage = (float)pack.getAnswersCount() / (float)pack.getLogosCount();
            percentage = percentage * 100;

            final double deducedScore = percentage;

            EventLogger.logEventWithValue(getActivity(),
                    "pack_retry_dialog_hurry_timer", new HashMap<String, Object>() {{
                put("pack", pack.getNameEnglish());
                put("count", count);
                put("score", deducedScore);
            }}, deducedScore);
        }
    }

    /**
     * Grants the reward anyway; with an ad manager it shows a counted interstitial instead and
     * leaves the slide-in to a later slideInHurry call such as from onResume, without one the
     * label slides in at once.
     */
    @Override
    public void onRewardedUnavailable() {
        // Give the reward if ad not available.
        this.rewardGranted = true;

        if (this.retryFlow != null) {
            this.retryFlow.tryShowInterstitialCounted("pack_retry_fallback");
        } else {
            this.slideInHurry();
        }
    }

    /**
     * After a one-second pause the label slides right over 150 ms; at the end the stored
     * completion time drops by interval times decrement in the interval's own units, and a
     * still-locked retake gets a bonus-hint notification at now plus the remaining seconds. Both
     * flags are then cleared so the next reward can animate again.
     */
    public void slideOutHurry() {
        if (getActivity() != null) {
            this.animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.timer_highlight);
        }

        TranslateAnimation animate = new TranslateAnimation(0, hurryText.getWidth(), 0, 0);
        animate.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation unused) {
                hurryText.setVisibility(View.GONE);

                // Move the completion time back so the retake becomes available sooner
                long completedAt = MCGameData.getCompletedAt(pack.getPid())
                        - (long)(Config.pack_retry_interval * Config.pack_retry_time_decrement_by);

                MCGameData.setCompletedAt(pack.getPid(), completedAt);

                DailyNotificationScheduler callbacks = getCallbacks();
                if (callbacks != null) {
                    final long availableInSeconds = MCGameData.calcRetakeAvailableIn(pack.getPid());
                    if (availableInSeconds > 0) {
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.SECOND, (int)availableInSeconds);

                        callbacks.scheduleBonusHint(pack.getPid(), pack.getName(), c.getTimeInMillis());
                    }
                }

                if (animation != null) {
                    timerText.startAnimation(animation);
                }

                rewardGranted = false;
                animating = false;
            }
        });

        animate.setDuration(150);
        animate.setFillAfter(true);
        animate.setStartOffset(1000);
        hurryText.startAnimation(animate);

    }

    /**
     * Returns the activity's notification scheduler when the activity provides one, otherwise
     * null; callers here skip the notification work on null.
     */
    public DailyNotificationScheduler getCallbacks() {
        if (getActivity() instanceof DailyNotificationScheduler.HelperProvider) {
            return ((DailyNotificationScheduler.HelperProvider)getActivity()).getNotificationScheduler();
        }

        return null;
    }

    /**
     * Always hides the label first, so it stays hidden unless a granted reward waits and no
     * animation runs; the slide-in starts from the right after 800 ms, lasts 300 ms, shows the
     * label and sets animating on start, and chains into slideOutHurry on end.
     */
    public void slideInHurry() {
        hurryText.setVisibility(View.GONE);

        if (!rewardGranted || animating) {
            return;
        }

        showRetryInterval();

        TranslateAnimation animateFrom = new TranslateAnimation(hurryText.getWidth(), 0, 0, 0);

        animateFrom.setInterpolator(new AccelerateInterpolator());
        animateFrom.setDuration(300);
        animateFrom.setStartOffset(800);
        animateFrom.setFillAfter(true);
        animateFrom.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation unused) {
                slideOutHurry();
            }

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                hurryText.setVisibility(View.VISIBLE);
                animating = true;
            }
        });

        hurryText.startAnimation(animateFrom);
    }

    /**
     * Close-button path: drops any pending reward and animation state before dismissing, so the
     * slide-in does not play later.
     */
    public void cancelRetry() {
        rewardGranted = false;
        animating = false;
        this.dismissSafely();
    }

    /**
     * The timer runs for the remaining wait in whole seconds and ticks once a second; with no time
     * left it finishes right away.
     */
    public void startCountdown() {
        if (pack == null) {
            return;
        }

        if (countdownTimer == null) {
            countdownTimer = new CountDownTimer(1000 * MCGameData.calcRetakeAvailableIn(pack.getPid()), 1000) {
                @Override
                public void onFinish() {
                    // Unlock layout: hides the timer, icon and hint, drops the label's margins and
                    // names the pack on the retry label; stopCountdown then clears the field so a
                    // later startCountdown can build a fresh timer.
                    timerLayer.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    hintText.setVisibility(View.GONE);

                    LinearLayout.LayoutParams retryParams = (LinearLayout.LayoutParams)retryLabel.getLayoutParams();
                    retryParams.setMargins(0, 0, 0, 0);
                    retryLabel.setLayoutParams(retryParams);
                    retryLabel.setText("RETRY " + pack.getName().toUpperCase());

                    stopCountdown();
                }

                @Override
                public void onTick(long l) {
                    // Re-reads the remaining time from stored data instead of the timer's own
                    // value, so a completion time moved by slideOutHurry shows at once and the
                    // timer finishes early at zero.
                    if (MCGameData.calcRetakeAvailableIn(pack.getPid()) > 0) {
                        timerText.setText(AppUtils.formatDurationWithUnits(MCGameData.calcRetakeAvailableIn(pack.getPid()) * 1000));
                    } else {
                        this.onFinish();
                    }
                }
            }.start();
        }
    }

    public void stopCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The parent must be a PacksFragment for this cast to succeed; it is later used to reopen
        // the pack.
        this.host = ((PacksFragment)this.getParentFragment());

        if (this.getArguments() != null) {
            this.pack = (Pack)this.getArguments().getSerializable("pack");
        }

        this.dialog = this.getDialog();
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCanceledOnTouchOutside(true);

        this.setCancelable(true);

        View view = inflater.inflate(R.layout.dialog_pack_retry, container, false);

        TextView title = view.findViewById(R.id.title);
        View closeButton = view.findViewById(R.id.close_button);

        hintText = view.findViewById(R.id.description);
        retryButton = view.findViewById(R.id.retry_button);
        icon = view.findViewById(R.id.icon);
        retryLabel = view.findViewById(R.id.retry_label);
        timerLayer = view.findViewById(R.id.timer_layer);
        timerText = view.findViewById(R.id.timer_text);
        hurryText = view.findViewById(R.id.hurry_text);

        hurryText.setVisibility(View.GONE);

        final String _interval = AppUtils.formatDurationWords((int)Config.pack_retry_interval * 1000);
        // The hint combines the retry interval in words with the configured hint amount; the title
        // and timer below read the pack, so this view needs a pack in the arguments.
        this.hintText.setText(String.format(Locale.US, ResourcesHelper.getString(R.string.pack_retry_hint), _interval, Config.pack_retry_hint_amount));

        title.setText(String.format(Locale.US, ResourcesHelper.getString(R.string.pack_retry_title), pack.getName()));
        timerText.setText(AppUtils.formatDurationWithUnits(MCGameData.calcRetakeAvailableIn(pack.getPid()) * 1000));

        PackType packType = Game.packTypesViewModel.getEnglishType(pack.getTid());

        String prepend = "";
        if (packType != null) {
            prepend = packType.getName() + " - ";
        }

        String names = prepend + pack.getNameEnglish();

        // A null activity leaves retryFlow unset, which sends the retry path to
        // onRewardedUnavailable; registering this dialog routes rewarded-ad results back to it.
        AdManager.AdManagerProvider provider = (AdManager.AdManagerProvider)getActivity();
        if (provider != null)
            this.retryFlow = provider.getAdManager();

        if (this.retryFlow != null) {
            this.retryFlow.setRewardedListener(this);
        }

        // While the retake is still locked, a rewarded video shortens the wait;
        // otherwise the pack is opened again.
        retryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onLimitedClick(View view) {
                // The work runs through AppUtils.runIfOnline; while the retake is locked, each tap
                // records an attempt before the video or fallback reward.
                AppUtils.runIfOnline(getActivity(), () -> {
                    if (pack != null) {
                        // Retake still locked
                        if (MCGameData.calcRetakeAvailableIn(pack.getPid()) > 0) {
                            recordRetryAttempt();

                            if (retryFlow != null) {
                                retryFlow.showRewardedVideo(0, "pack_retry", PackRetryDialog.this);
                            } else {
                                onRewardedUnavailable();
                            }
                        } else {
                            finishWithRetry();
                        }
                    }
                });
            }
        });

        closeButton.setOnClickListener(v -> {
            cancelRetry();
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rewardGranted = false;
        animating = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCountdown();
    }

    @Override
    public void onResume() {
        // Resuming restarts the countdown and plays the hurry slide for a reward granted while the
        // dialog was paused, such as during an interstitial.
        super.onResume();
        startCountdown();
        slideInHurry();
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Rewarded-listener callback after a full video: grants the reward and starts the
        // slide-in.
        this.rewardGranted = true;

        this.slideInHurry();
    }

    public static PackRetryDialog newInstance(Pack pack) {

        Bundle args = new Bundle();
        args.putSerializable("pack", pack);

        PackRetryDialog fragment = new PackRetryDialog();
        fragment.setArguments(args);
        return fragment;
    }
}
