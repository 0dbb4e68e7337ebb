/*
 * Shows the daily puzzle as a logo inside a DailyPuzzleDialog, reusing LogoViewHolder but hiding
 * its hints, navigation, stats, tutorial and reminder. Answers come in as typed text through
 * onAnswerFilled or as a chosen option through onAnswerSelected. Both paths build hints lazily and
 * check the answer with Game.answers. On success they mark the holder answered, show the daily
 * dialog, record completion on Game.daily_puzzle and log analytics. From 19:00 local time the
 * puzzle gets extra help. handler2 schedules the delayed closing of the parent dialog, and
 * onViewUnbound clears it.
 */
package com.telvevel.logocore.views;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.viewModels.DailyPuzzleViewModel;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.adapters.LogoViewHolder;
import com.telvevel.logocore.views.dialogs.DailyPuzzleDialog;
import com.telvevel.logocore.views.dialogs.DialogHelper;

import com.telvevel.logocore.R;

import java.util.Calendar;
import java.util.HashMap;

public class LogoDailyViewHolder extends LogoViewHolder {

    /**
     * Runs delayed dismissals and the hide that follows the panel animation. It is created in
     * initViews, so the callbacks that use it expect initViews to have run.
     */
    Handler handler2;
    /**
     * Set once a correct answer is accepted. Through isSolved it stops any later answer from being
     * checked, completed or logged again.
     */
    boolean answered;

    public LogoDailyViewHolder(FragmentActivity activity, View view, LogoPagerFragment fragment) {
        super(activity, view, fragment);
    }

    /**
     * Between 19:00 and 23:59 device local time, multiple-choice mode moves the answer index to 1.
     * Other modes mark the first N letters as free through a bitmask, with N taken from
     * DailyPuzzleViewModel.calcLogoFreeLetters. Before 19:00 nothing changes.
     */
    private void applyEveningHints() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        if (hour >= 19) {
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                onAnswerIndexChanged(1);
            } else {
                int freeLettersCount = DailyPuzzleViewModel.calcLogoFreeLetters(logo);
                int hiddenLetters = 0;
                // Sets bits 0 to N-1, so N = 3 builds 0b111 = 7 and N = 0 leaves the mask at 0.
                for (int i = 0; i < freeLettersCount; i++) {
                    hiddenLetters |= 1 << i;
                }
                logo.setFreeHintLetters(hiddenLetters);
            }
        }
    }

    @Override
    public void resetDefaults() {
        super.resetDefaults();
        if (animatedHintText != null) {
            animatedHintText.setVisibility(View.GONE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.GONE);
        }
        watchVideoButton.setVisibility(View.GONE);
        nextHintButton.setVisibility(View.GONE);
        hintLabel.setVisibility(View.GONE);
        revealButton.setVisibility(View.GONE);
        hintCountText.setVisibility(View.GONE);
        clue1Button.setVisibility(View.GONE);
        clue2Button.setVisibility(View.GONE);
        applyEveningHints();
    }

    @Override
    public void updateHintButtons() {
        super.updateHintButtons();
        nextHintButton.setVisibility(View.GONE);
        revealButton.setVisibility(View.GONE);
        clue1Button.setVisibility(View.GONE);
        clue2Button.setVisibility(View.GONE);
    }

    @Override
    protected void updateImageCredit() {
        if (imageCreditIcon == null) return;
        if (Config.has_image_credits && logo.hasImageCredits()) {
            imageCreditIcon.setVisibility(View.VISIBLE);
        } else {
            imageCreditIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateNavButtons() {
        if (prevButton != null) {
            prevButton.setClickable(false);
            prevButton.setVisibility(View.GONE);
        }
        if (nextButton != null) {
            nextButton.setClickable(false);
            nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateUserStats() {
        // No stats in daily mode
    }

    @Override
    protected void showLogoDialog() {
        DialogHelper.showCorrectAnswerDailyDialog(LogoDailyViewHolder.this, logo);
    }

    @Override
    protected void showTutorial() {
        // No tutorial in daily mode
    }

    @Override
    protected void showReminderToast() {
        // No reminder in daily mode
    }

    @Override
    public void logAnalyticsEvents() {
        EventLogger.logEventWithValue(activity, "daily_challenge_solve", new HashMap<String, Object>() {{
            put("logo", getLogo().getLid() + " - " + getLogo().getName());
            put("day_number", Game.daily_puzzle.getDailyNumber());
        }}, Game.daily_puzzle.getDailyNumber());
    }

    /**
     * Closes the enclosing DailyPuzzleDialog only if it is still added. dismissAllowingStateLoss
     * lets this run from a delayed callback after the activity has saved its state, where a plain
     * dismiss would throw.
     */
    public void dismissDailyDialog() {
        if (getParentFragment() == null) return;
        if (getParentFragment() instanceof DailyPuzzleDialog) {
            DailyPuzzleDialog dailyDialog = (DailyPuzzleDialog) getParentFragment();
            if (dailyDialog != null && dailyDialog.isAdded()) {
                dailyDialog.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void initViews(FragmentActivity activity, View view, LogoPagerFragment fragment) {
        super.initViews(activity, view, fragment);
        // Handler bound to the looper of the thread that calls initViews.
        handler2 = new Handler();
    }

    @Override
    public void onAnswerFilled(String text) {
        if (isSolved()) return;
        if (hints == null) {
            hints = createHints(logo);
        }
        if (Game.answers.checkAnswerWithoutProcess(logo, hints, text)) {
            // Set first, so isSolved is already true while the remaining success steps run.
            answered = true;
            showLogoDialog();
            updateLogoImage();
            playCorrectSound();
            AppInfo.getInstance().setDebugMode(true);
            // true records the daily as solved; the wrong-answer branch of onAnswerSelected passes
            // false.
            Game.daily_puzzle.dailyComplete(activity, true);
            logAnalyticsEvents();
        } else {
            showWrongAnswer();
        }
    }

    @Override
    protected boolean isSolved() {
        return answered || !Game.daily_puzzle.isDailyAvailable();
    }

    @Override
    public int calcAnswerOptionHeight() {
        DailyPuzzleDialog dailyPuzzleDialog = (DailyPuzzleDialog) getParentFragment();
        LinearLayout.LayoutParams descriptionTextParams = (LinearLayout.LayoutParams) dailyPuzzleDialog.getDescriptionText().getLayoutParams();
        LinearLayout.LayoutParams contentViewParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        RelativeLayout.LayoutParams answersContainerParams = (RelativeLayout.LayoutParams) answersContainer.getLayoutParams();
        RelativeLayout.LayoutParams answersRecyclerParams = (RelativeLayout.LayoutParams) ((RelativeLayout) answersRecycler.getParent()).getLayoutParams();

        int topBarHeight = (int) ResourcesHelper.getDimension(R.dimen.top_bar_height);
        int bannerHeight = Config.banner_ad_enabled_v2 ? (int) ResourcesHelper.getDimension(R.dimen.banner_ad_height) : 0;
        int bottomView = (int) ResourcesHelper.getDimension(R.dimen.bottom_view_height);
        int optionHeight = (int) ResourcesHelper.getDimension(R.dimen.answer_option_height);
        int gap = (int) ResourcesHelper.getDimension(R.dimen.answer_option_gap);

        // Space above and between the options: both container top margins plus four gaps.
        int wrapsPlaceHolderHeight = answersContainerParams.topMargin + answersRecyclerParams.topMargin + gap * 4;

        int descriptionIcon = (int) (ResourcesHelper.getDimension(R.dimen.description_icon_size) + ResourcesHelper.getDimension(R.dimen.description_icon_margin));
        int wrapsTopPlaceholderHeight = descriptionIcon + descriptionTextParams.topMargin;

        // The weight is read as a percentage, so a weight of 60 gives 0.6.
        float contentWeight = contentViewParams.weight / 100f;
        int screenHeight = AppInfo.getInstance().getScreenHeight();
        int screenHeightWithoutAds = screenHeight - topBarHeight - bannerHeight - wrapsTopPlaceholderHeight;
        int screenHeightWithAds = (int) (screenHeightWithoutAds * contentWeight - bottomView - wrapsPlaceHolderHeight);

        // Example: screen 1920, top bar 100, no banner, header 80, weight 60, bottom view 100 and
        // margins 60. Then (1920-100-0-80)*0.6-100-60 = 884, so each of the four options may take
        // 221.
        int heightWithoutAds = screenHeightWithAds / 4;

        // If the preferred height does not fit, the banner is hidden and its scaled height is
        // added back. If four options still do not fit, the answers container is hidden and the
        // bottom view's height goes to the options, shrinking each option only when needed. With
        // the numbers above and a preferred 240: 240 > 221, then (884+100)/4 = 246, so 240 is
        // kept.
        if (optionHeight > heightWithoutAds) {
            bannerVisible = false;
            int heightWithAds = (int) (screenHeightWithAds + (bannerHeight * contentWeight));
            if (optionHeight > heightWithAds / 4) {
                answersContainer.setVisibility(View.GONE);
                int possibleOptionHeight = (heightWithAds + bottomView) / 4;
                if (optionHeight > possibleOptionHeight) {
                    optionHeight = possibleOptionHeight;
                }
            }
        }
        return optionHeight;
    }

    @Override
    public void onLogoShown() {
        super.onLogoShown();
        CrashReporter.logBreadcrumb("LogoDailyViewHolder", "onBecameVisible");
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        if (hour >= 19) {
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                answersAdapter.startCountdown(1);
            } else if (answerKeyboard != null) {
                int freeLettersCount = DailyPuzzleViewModel.calcLogoFreeLetters(logo);
                int hiddenLetters = 0;
                for (int i = 0; i < freeLettersCount; i++) {
                    hiddenLetters |= 1 << i;
                }
                logo.setFreeHintLetters(hiddenLetters);
            }
        }
        fragment.setScrollEnabled(false);
        if (analytics != null) {
            EventLogger.logEventWithValue(activity, "daily_challenge_open", new HashMap<String, Object>() {{
                put("logo", getLogo().getLid() + " - " + getLogo().getName());
                put("day_number", Game.daily_puzzle.getDailyNumber());
            }}, Game.daily_puzzle.getDailyNumber());
            analytics.setScreen("LogoDailyViewHolder");
        }
    }

    @Override
    public void onViewUnbound() {
        super.onViewUnbound();
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onAnswerSelected(String str) {
        CrashReporter.logBreadcrumb("LogoDailyViewHolder", "onAnswerClick");
        if (isSolved()) return;
        if (hints == null) {
            hints = createHints(logo);
        }
        if (Game.answers.checkAnswerWithoutProcess(logo, hints, str)) {
            answered = true;
            answersAdapter.revealAnswer();
            showLogoDialog();
            updateLogoImage();
            playCorrectSound();
            AppInfo.getInstance().setDebugMode(true);
            Game.daily_puzzle.dailyComplete(activity, true);
            logAnalyticsEvents();
        } else {
            answersAdapter.showResult(str);
            showWrongAnswer();
            Game.daily_puzzle.dailyComplete(activity, false);

            // With like and dislike enabled the dialog stays open; otherwise it closes 1.5 s after
            // the wrong answer is shown.
            if (!Config.like_and_dislike_enabled) {
                handler2.postDelayed(this::dismissDailyDialog, 1500);  // Dismiss the daily dialog after 1500ms
            }
        }
    }

    @Override
    public void hideAnswerPanel() {
        answersLayout.startAnimation(hideAnimation);
        handler2.postDelayed(() -> {
            answersLayout.setVisibility(View.GONE);
            dismissDailyDialog();
        }, hideAnimation.getDuration());
    }

    @Override
    public void onRefresh(boolean liked) {
        if (Config.like_and_dislike_enabled) {
            if (!liked) {
                if (answerOptionHeight < (int) ResourcesHelper.getDimension(R.dimen.answer_option_height)) {
                    setAnswerSizes(answerOptionHeight);
                }
                skipButton.setText(ResourcesHelper.getString(R.string.skip_button_label));
                setupLikeButtons();
            }
        }
    }
}
