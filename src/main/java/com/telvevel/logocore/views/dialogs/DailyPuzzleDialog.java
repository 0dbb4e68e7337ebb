/*
 * Shows the daily puzzle as a full-screen dialog with the current hint count, a description, a
 * live countdown to the next daily and the daily logo inside a child LogoPagerFragment. A
 * self-restarting CountDownTimer polls Game.daily_puzzle every 250 ms and swaps in a fresh logo
 * fragment when the wait crosses zero. The timer is started in onCreateView and onResume and
 * stopped in onPause and onDestroyView. An EventBus subscription keeps the hint count current
 * until the view is destroyed. Closing dismisses the dialog, refreshes the daily puzzle state and
 * may show an interstitial ad.
 */
package com.telvevel.logocore.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.TutorialHelper;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.LogoPagerFragment;

import com.telvevel.logocore.R;

public class DailyPuzzleDialog extends DialogFragment {
    public static final String TAG = DailyPuzzleDialog.class.getSimpleName();


    private Button closeButton;
    private TextView hintsText;
    private TextView countdownText;
    private TextView descriptionText;

    /**
     * Current child fragment in logo_container, replaced both when the view is built and when the
     * countdown reaches zero.
     */
    LogoPagerFragment logoFragment;
    /**
     * Non-null only while a countdown is running; startCountdown and stopCountdown use null to
     * mean "not running".
     */
    CountDownTimer countDownTimer;
    /**
     * Set only when the host activity is an AdManager.AdManagerProvider, so it stays null
     * otherwise and the ad calls are skipped.
     */
    AdManager adManager;
    /**
     * Time left seen on the previous tick, used to detect the moment the wait crosses from
     * positive to zero or below. It starts at 0, so opening the dialog after the unlock never
     * triggers an extra logo swap.
     */
    long lastTimeUntil;

    public static DailyPuzzleDialog newInstance() {
        return new DailyPuzzleDialog();
    }

    private void updateHints() {
        hintsText.setText("" + User.getInstance().getHints());
    }

    /**
     * Dismisses only while the dialog is showing and attached, then tells the daily puzzle to
     * update. The interstitial attempt does not depend on that branch and runs whenever the config
     * flag is on and an ad manager exists.
     */
    protected void onCloseClicked() {
        if (getDialog() != null && isAdded()) {
            dismissAllowingStateLoss();
            Game.daily_puzzle.update();
        }

        if (Config.interstitial_ad_daily_close_enabled && adManager != null) {
            adManager.tryShowInterstitialCounted("daily_challenge");
        }
    }

    protected Logo getDailyLogo() {
        return Game.daily_puzzle.getLogo();
    }

    public TextView getDescriptionText() {
        return descriptionText;
    }

    /**
     * Returns early once detached, because the child fragment manager cannot be used then.
     * Committing with state loss allowed and then executing pending transactions attaches the new
     * logo fragment before this returns, even if state was already saved.
     */
    public void showLogoFragment() {
        if (!isAdded()) return;

        logoFragment = LogoPagerFragment.newInstance(getDailyLogo());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.logo_enter, R.anim.logo_exit);
        transaction.replace(R.id.logo_container, logoFragment, "LogoDailyViewHolder");
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    public void startCountdown() {
        // The null check keeps a single timer running: onCreateView and onResume both call this,
        // and the second call does nothing.
        if (countDownTimer == null) {
            // Restarts itself on every finish so the countdown text refreshes every 250 ms
            countDownTimer = new CountDownTimer(250, 250) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    long timeUntil = Game.daily_puzzle.getTimeUntilNextDaily();
                    countdownText.setText(Game.daily_puzzle.getTimeTillDailyUnlockText(timeUntil));

                    // Example: one tick sees 1200 ms left and the next sees 0, so the second tick
                    // shows the new logo. lastTimeUntil then becomes 0, so later ticks do not
                    // repeat the swap.
                    if (timeUntil <= 0 && lastTimeUntil > 0) {
                        showLogoFragment();
                    }
                    lastTimeUntil = timeUntil;

                    // Restarting from inside onFinish keeps the loop going until stopCountdown
                    // cancels it.
                    start();
                }
            };
            countDownTimer.start();
        }
    }

    public void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.daily_dialog_theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.dialog_daily_puzzle, container, false);

        closeButton = (Button) root.findViewById(R.id.daily_close_button);
        hintsText = (TextView) root.findViewById(R.id.daily_hints_text);
        descriptionText = (TextView) root.findViewById(R.id.daily_description_text);
        countdownText = (TextView) root.findViewById(R.id.daily_countdown_text);

        // Paired with the unsubscribe in onDestroyView; the handler reacts only to hint and user
        // events.
        EventBus.subscribe(this, GameEvent.class, this::onHintsEvent);
        updateHints();

        closeButton.setOnClickListener(v -> onCloseClicked());

        // The daily_description string carries an [object] placeholder, which is filled with the
        // daily_object string.
        descriptionText.setText(ResourcesHelper.getString(R.string.daily_description).replace("[object]", ResourcesHelper.getString(R.string.daily_object)));

        startCountdown();

        // The rewarded ad is requested up front, and only when the activity can supply an ad
        // manager.
        if (getActivity() instanceof AdManager.AdManagerProvider) {
            adManager = ((AdManager.AdManagerProvider) getActivity()).getAdManager();
            adManager.requestRewardedAd(false, TAG);
        }

        logoFragment = LogoPagerFragment.newInstance(getDailyLogo());

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Executed synchronously for the same reason as in showLogoFragment, so the logo is in
        // place when the view is returned.
        transaction.replace(R.id.logo_container, logoFragment, "LogoPagerFragment");
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();

        // Opening the first daily puzzle counts as having seen the daily tutorial.
        if (Game.daily_puzzle.getDailyNumber() == 0) {
            TutorialHelper.markShown(getActivity(), "daily_tutorial");
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the polling before the view's text fields go away and drops the EventBus
        // subscription made in onCreateView.
        stopCountdown();
        EventBus.unsubscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts a new timer, and lastTimeUntil is kept across the pause. An unlock that
        // passes while paused is therefore still caught on the first tick after resume.
        stopCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCountdown();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Stretches the window to fill the screen in both directions and applies the enter and
        // exit animation. This is skipped if there is no dialog or window yet.
        if (dialog != null && dialog.getWindow() != null) {

            int width = -1; /* ViewGroup.LayoutParams.MATCH_PARENT */
            int height = -1; /* ViewGroup.LayoutParams.MATCH_PARENT */

            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.daily_dialog_animation);
        }
    }

    private void onHintsEvent(GameEvent event) {
        if (event == GameEvent.HINTS_DEDUCTED || event == GameEvent.HINTS_EARNED || event == GameEvent.USER_UPDATED) {
            updateHints();
        }
    }

    /**
     * show throws IllegalStateException when the fragment manager cannot accept the transaction,
     * typically after state is saved. This method records the exception to Crashlytics and returns
     * false instead of crashing.
     */
    public boolean showSafely(FragmentManager manager, String tag) {
        try {
            show(manager, tag);
            return true;
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }
}
