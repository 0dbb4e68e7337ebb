/*
 * Binds one logo puzzle page of a paged RecyclerView and runs its play flow in two modes: a
 * typed-answer keyboard and multiple choice. onBindView resets the recycled views and per-bind
 * flags, loads the logo image (scrambled when configured) and its metadata, and in multiple-choice
 * mode sizes and attaches the answer list. onLogoShown then builds the unsolved state: keyboard,
 * hints, clues, share buttons and tutorial. Answers arrive through onAnswerFilled or
 * onAnswerSelected and are graded by Game.answers.processAnswer; a delayed Handler step or the
 * like panel then moves to the next logo or completes the pack. State is shared with the hosting
 * LogoPagerFragment and with helpers obtained by casting the activity to provider interfaces, and
 * onViewUnbound releases listeners, timers, disposables and pending Handler callbacks.
 */
package com.telvevel.logocore.views.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.AchievementDetector;
import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.helpers.DailyNotificationScheduler;
import com.telvevel.logocore.helpers.ImageScrambler;
import com.telvevel.logocore.helpers.KeyboardHelper;
import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.TutorialHelper;
import com.telvevel.logocore.helpers.ViewAnimationHelper;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.engagement.MatchFlowController;
import com.telvevel.logocore.helpers.engagement.ShareHelper;
import com.telvevel.logocore.helpers.engagement.TapjoyHelper;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.render.LogoRenderer;
import com.telvevel.logocore.helpers.sync.EventsSynchronizer;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.LogoHints;
import com.telvevel.logocore.models.LogoSingleHints;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.keyboard.KeyboardKey;
import com.telvevel.logocore.models.sync.CurrentAttempt;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.types.PackTypeStats;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AnimationEndListener;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.FileUriHelper;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.LogoImageSizes;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.SessionProvider;
import com.telvevel.logocore.utils.ShareBundleFactory;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageButton;
import com.telvevel.logocore.views.LogoDailyViewHolder;
import com.telvevel.logocore.views.LogoPagerFragment;
import com.telvevel.logocore.views.MainActivity;
import com.telvevel.logocore.views.PlayFragment;
import com.telvevel.logocore.views.WikiActivity;
import com.telvevel.logocore.views.dialogs.ConfirmDialog;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.dialogs.HintCostDialog;
import com.telvevel.logocore.views.dialogs.ConfirmDialog2;
import com.telvevel.logocore.views.dialogs.QueuedDialogFragment;
import com.telvevel.logocore.views.dialogs.RevealHintDialog;
import com.telvevel.logocore.views.dialogs.StoreDialog;
import com.telvevel.logocore.R;
import app.ratedialog.RateUsHelper;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * One holder instance acts as the listener for the keyboard, auth, tutorial, answer-adapter,
 * confirm-dialog and rewarded-ad callbacks. The auth listener added in onBindView and the keyboard
 * created in showUnsolvedState are both released again in onViewUnbound, so a recycled holder does
 * not keep receiving events for an old logo.
 */
public class LogoViewHolder extends RecyclerView.ViewHolder implements
        KeyboardHelper.KeyboardListener,
        AuthHelper.AuthHelperListener,
        TutorialHelper.TutorialCallback,
        AnswerOptionsAdapter.OnAnswerSelectedListener,
        AnswerOptionsAdapter.OnRefreshListener,
        ConfirmDialog.OnConfirmListener,
        AdManager.RewardedListener {

    /**
     * Notified after the logo image has finished loading; setImageCallback also covers the case
     * where the answer image is already on screen when the callback is registered.
     */
    public interface ImageLoadCallback {
        void onImageLoaded();
    }

    /**
     * Stays set after it fires from the loader listener, so every later load (for example the
     * answer image after solving) notifies it again. Only the immediate path in setImageCallback
     * clears it.
     */
    private ImageLoadCallback imageLoadCallback;

    /**
     * Created in showUnsolvedState only in keyboard mode and set to null in onViewUnbound. It is
     * therefore null in multiple-choice mode and for logos that were solved at bind time, and
     * callers check for null before using it.
     */
    public KeyboardHelper answerKeyboard;

    public View rootView;
    public FragmentActivity activity;
    public LogoPagerFragment fragment;
    public Logo logo;
    public LinearLayout answersLayout;
    public ImageView logoImage, ratingImage;
    protected AnswerOptionsAdapter answersAdapter;

    protected View contentView, answersContainer, prevButton, nextButton;
    protected TextView questionText, categoryText, questionImageText,
            userPercentileText, userRankText, watchVideoButton, animatedHintText,
            hintCountText, wikiText, nextHintButton, rateUsButton, wikiLinkButton, revealButton;
    protected AnalyticsTracker analytics;
    private View imageContainer;
    private LinearLayout leftLayout, rightLayout;
    private View ribbonView, questionContainer, facebookLoginButton, facebookLoginView,
            answerView, unsolvedView, wikiView, rateUsView;
    protected ImageView imageCreditIcon;
    private ImageView wikiIcon;
    private LImageButton dislikeButton, likeButton;
    protected LButton skipButton;
    protected TextView hintLabel;
    protected ImageButton clue1Button, clue2Button, logoActionButton, twitterShareButton;
    protected Animation showAnimation, hideAnimation;
    protected RecyclerView answersRecycler;
    protected LogoHints hints;
    protected CompositeDisposable disposables;
    protected int answerOptionHeight;
    /**
     * answerSubmitted blocks a second like, dislike or skip tap on the same logo. videoAdPending
     * lets updateRewardedVideoButton keep polling for an ad after onLogoShown. packCompletePending
     * makes handlePackCompletion run at most once per bind. resetDefaults clears all three on
     * every bind.
     */
    private boolean answerSubmitted, videoAdPending, packCompletePending = false;
    /**
     * At most one timer is kept at a time: each new one cancels the previous one, and
     * onViewUnbound cancels it and clears the field.
     */
    private CountDownTimer rewardedVideoTimer;
    /**
     * logoIndex is the zero-based position passed to onBindView. The two wait values are the
     * delays in milliseconds before moving on after a correct or an incorrect multiple-choice
     * answer; they are set once in initViews.
     */
    private int logoIndex, correctWaitMs, incorrectWaitMs;
    /**
     * Cleared by calcAnswerOptionHeight when the answer rows cannot reach their maximum height
     * with the banner present. It is read by updateBannerAd and set back to true by resetDefaults.
     */
    protected boolean bannerVisible = true;
    /**
     * Recomputed on every bind. It is false in multiple-choice mode and, in sequence keyboard
     * flow, until the pack is completed. It controls both the visibility of the arrows and whether
     * the pager may scroll when the logo is shown.
     */
    boolean navEnabled = true;
    /**
     * Created in initViews. Every delayed step (moving to the next logo, hiding the like panel,
     * starting the list tutorial) is posted here, so onViewUnbound can drop them all with one
     * call.
     */
    private Handler handler;
    /**
     * Only one credit tooltip is kept; the previous one is removed before a new one is shown.
     */
    private ToolTipView activeTooltip;
    private DailyNotificationScheduler packCompletionScheduler;
    /**
     * Static, so one renderer is shared by every holder; each initViews call reassigns it from
     * Config.answer_renderer.
     */
    private static LogoRenderer answerRenderer;
    /**
     * Makes showUnsolvedState run at most once per bind; resetDefaults clears it.
     */
    private boolean unsolvedViewShown;
    /**
     * URL last requested in updateLogoImage. setImageCallback compares it with the answer image
     * URL to decide whether the answer image is already displayed.
     */
    private String imageUrl;

    private TutorialHelper tutorialHelper;
    /**
     * Auth helper taken from the activity. This holder is added as its listener in onBindView and
     * removed in onViewUnbound.
     */
    private AuthHelper listenerManager;

    private Pack pack;

    public LogoViewHolder(FragmentActivity activity, View rootView, LogoPagerFragment fragment) {
        super(rootView);
        initViews(activity, rootView, fragment);
    }

    /**
     * Returns true only when an enabled tutorial was actually turned off, so callers can tell
     * whether one was on screen.
     */
    public boolean dismissTutorial() {
        if (tutorialHelper != null && tutorialHelper.isEnabled()) {
            tutorialHelper.disable();
            tutorialHelper.dismiss();
            return true;
        }
        return false;
    }

    public ImageView getLogoImageView() {
        return logoImage;
    }

    /**
     * Gives the tutorial its target. In multiple-choice mode this is the row of the correct
     * option, which is null if that row is not laid out. In keyboard mode it is the key for the
     * current step: steps count from 1 and keys from 0, so step 1 targets key 0.
     */
    @Override
    public View provideTargetView(TutorialHelper helper) {
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            return answersRecycler.getLayoutManager().findViewByPosition(answersAdapter.correctIndex());
        } else {
            return answerKeyboard.getKey(helper.getCurrentStep() - 1).getView();
        }
    }

    /**
     * Plays the highlight on the tutorial target. A rectangle overlay is used for the answer row
     * and a circle for a single key; both use the tutorial_highlight_padding dimension as the
     * pointer size, centered at 0.7 of the target.
     */
    @Override
    public void onShow(TutorialHelper helper) {
        View view;
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            view = answersRecycler.getLayoutManager().findViewByPosition(answersAdapter.correctIndex());

            if (view != null) {
                tourguide.tourguide.TourGuide highlight = helper.getOverlay();
                highlight.setMotionType(tourguide.tourguide.TourGuide.MotionType.ClickOnly);

                tourguide.tourguide.Pointer size = new tourguide.tourguide.Pointer();
                size.setSize((int) ResourcesHelper.getDimension(R.dimen.tutorial_highlight_padding),
                        (int) ResourcesHelper.getDimension(R.dimen.tutorial_highlight_padding));
                size.setCenterPosition(0.7f, 0.7f);
                highlight.setPointer(size);

                tourguide.tourguide.Overlay cShape = new tourguide.tourguide.Overlay();
                cShape.setStyle(tourguide.tourguide.Overlay.Style.Rectangle);
                highlight.setOverlay(cShape);

                highlight.playOn(view);
            } else {
                // findViewByPosition returns null for a row that is not attached yet. In that case
                // the tutorial is switched off rather than played on nothing.
                helper.disable();
                helper.dismiss();
            }
        } else {
            KeyboardKey key = answerKeyboard.getKey(helper.getCurrentStep() - 1);

            tourguide.tourguide.TourGuide highlight = helper.getOverlay();
            highlight.setMotionType(tourguide.tourguide.TourGuide.MotionType.ClickOnly);

            tourguide.tourguide.Pointer size = new tourguide.tourguide.Pointer();
            size.setSize((int) ResourcesHelper.getDimension(R.dimen.tutorial_highlight_padding),
                    (int) ResourcesHelper.getDimension(R.dimen.tutorial_highlight_padding));
            size.setCenterPosition(0.7f, 0.7f);
            highlight.setPointer(size);

            tourguide.tourguide.Overlay cShape = new tourguide.tourguide.Overlay();
            cShape.setStyle(tourguide.tourguide.Overlay.Style.Circle);
            highlight.setOverlay(cShape);

            highlight.playOn(key.getView());
            // Pager scrolling stays off while the keyboard tutorial runs and is turned back on
            // only after its last step.
            fragment.setScrollEnabled(false);

            // Make answer key clickable and advance the tutorial
            key.setOnClickListener(v -> {
                // With three steps, taps on steps 1 and 2 advance the tutorial, and the tap on
                // step 3 disables and dismisses it and re-enables scrolling.
                if (helper.getCurrentStep() < helper.getTotalSteps()) {
                    helper.nextStep();
                } else {
                    helper.disable();
                    helper.dismiss();
                    fragment.setScrollEnabled(true);
                }
            });
        }
    }

    /**
     * When dontShowAgain is true this callback does nothing itself; otherwise it disables and
     * dismisses the helper.
     */
    @Override
    public void onDismiss(TutorialHelper helper, boolean dontShowAgain) {
        if (!dontShowAgain) {
            helper.disable();
            helper.dismiss();
        }
    }

    public Fragment getParentFragment() {
        return fragment.getParentFragment();
    }

    /**
     * Runs once from the constructor. It sets up the handler, the answer wait times, the shared
     * renderer, the animations and the helpers taken from the activity, and then looks up every
     * view. Views missing from a layout stay null, and most later methods check for that.
     */
    public void initViews(FragmentActivity activity, View rootView, LogoPagerFragment fragment) {
        CrashReporter.logBreadcrumb("LogoViewHolder", "init called before");
        handler = new Handler();
        this.rootView = rootView;
        this.activity = activity;
        this.fragment = fragment;

        boolean debug = GamePrefs.shouldShowAdsForTesting();

        // Debug builds and the test-ads flag use short waits of 100 and 200 ms. Otherwise the
        // per-type config map is used, and a type absent from that map falls back to 1000 and 2000
        // ms.
        if (Config.is_debug || debug) {
            correctWaitMs = 100;
            incorrectWaitMs = 200;
        } else {
            int typeId = Game.getTypeId();
            HashMap<String, Integer> waitTimes = ConfigManager.getInstance().getMcWaitTimeByType().get(typeId);
            if (waitTimes != null) {
                // Both keys are read from the per-type map and unboxed into int fields.
                correctWaitMs = waitTimes.get("mc_correct_wait");
                incorrectWaitMs = waitTimes.get("mc_incorrect_wait");
            } else {
                correctWaitMs = 1000;
                incorrectWaitMs = 2000;
            }
        }

        answerRenderer = Config.answer_renderer;

        if (activity != null) {
            showAnimation = AnimationUtils.loadAnimation(activity, R.anim.answers_show);
            hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.answers_hide);

            // These casts require the activity to implement the three provider interfaces,
            // otherwise a ClassCastException is thrown. With a null activity the animations,
            // helpers and analytics stay null.
            listenerManager = ((AuthHelper.AuthHelperProvider) activity).getAuthHelper();
            analytics = ((AnalyticsTracker.TrackerProvider) activity).getTracker();
            packCompletionScheduler = ((DailyNotificationScheduler.HelperProvider) activity)
                    .getNotificationScheduler();
        }

        // Views
        contentView = rootView.findViewById(R.id.content_view);
        unsolvedView = rootView.findViewById(R.id.unsolved_view);
        leftLayout = (LinearLayout) rootView.findViewById(R.id.left_layout);
        rightLayout = (LinearLayout) rootView.findViewById(R.id.right_layout);
        imageContainer = rootView.findViewById(R.id.image_container);
        logoImage = (ImageView) rootView.findViewById(R.id.logo_image);
        questionContainer = rootView.findViewById(R.id.question_container);
        ribbonView = rootView.findViewById(R.id.ribbon_view);
        ratingImage = (ImageView) rootView.findViewById(R.id.rating_image);
        answersRecycler = (RecyclerView) rootView.findViewById(R.id.answers_recycler);
        imageCreditIcon = (ImageView) rootView.findViewById(R.id.image_credit_icon);
        questionImageText = (TextView) rootView.findViewById(R.id.question_image_text);
        questionText = (TextView) rootView.findViewById(R.id.question_text);
        answerView = rootView.findViewById(R.id.answer_view);
        categoryText = (TextView) rootView.findViewById(R.id.category_text);
        watchVideoButton = (TextView) rootView.findViewById(R.id.watch_video_button);
        animatedHintText = (TextView) rootView.findViewById(R.id.animated_hint_text);
        userPercentileText = (TextView) rootView.findViewById(R.id.user_percentile_text);
        userRankText = (TextView) rootView.findViewById(R.id.user_rank_text);
        nextHintButton = (TextView) rootView.findViewById(R.id.next_hint_button);
        hintLabel = (TextView) rootView.findViewById(R.id.hint_label);
        revealButton = (TextView) rootView.findViewById(R.id.reveal_button);
        hintCountText = (TextView) rootView.findViewById(R.id.hint_count_text);
        clue1Button = (ImageButton) rootView.findViewById(R.id.clue1_button);
        clue2Button = (ImageButton) rootView.findViewById(R.id.clue2_button);
        logoActionButton = (ImageButton) rootView.findViewById(R.id.logo_action_button);
        twitterShareButton = (ImageButton) rootView.findViewById(R.id.twitter_share_button);
        facebookLoginView = rootView.findViewById(R.id.facebook_login_view);
        facebookLoginButton = rootView.findViewById(R.id.facebook_login_button);
        rateUsView = rootView.findViewById(R.id.rate_us_view);
        rateUsButton = (TextView) rootView.findViewById(R.id.rate_us_button);
        wikiView = rootView.findViewById(R.id.wiki_view);
        wikiIcon = (ImageView) rootView.findViewById(R.id.wiki_icon);
        wikiText = (TextView) rootView.findViewById(R.id.wiki_text);
        wikiLinkButton = (TextView) rootView.findViewById(R.id.wiki_link_button);
        answersLayout = (LinearLayout) rootView.findViewById(R.id.answers_layout);
        likeButton = (LImageButton) rootView.findViewById(R.id.like_button);
        dislikeButton = (LImageButton) rootView.findViewById(R.id.dislike_button);
        skipButton = (LButton) rootView.findViewById(R.id.skip_button);
        answersContainer = rootView.findViewById(R.id.answers_container);
        prevButton = rootView.findViewById(R.id.prev_button);
        nextButton = rootView.findViewById(R.id.next_button);

        CrashReporter.logBreadcrumb("LogoViewHolder", "init called after");
    }

    /**
     * Arrows are only hidden or disabled here, never made visible again; resetDefaults restores
     * their visibility from navEnabled on each bind. The fragment's isItemPrepared and
     * isItemDisplayed decide, for this index, whether each arrow works.
     */
    protected void updateNavButtons() {
        CrashReporter.logBreadcrumb("LogoViewHolder", "setNavButtons");
        // In logo_pager_item, prev_button is the forward arrow on the right and next_button the
        // back arrow on the left, so each scrolls the way its icon points.
        if (prevButton != null) {
            if (fragment.isItemPrepared(logoIndex)) {
                prevButton.setClickable(true);
                prevButton.setOnClickListener((v) -> fragment.scrollToNext());
            } else {
                prevButton.setClickable(false);
                prevButton.setVisibility(View.INVISIBLE);
            }
        }

        if (nextButton != null) {
            if (fragment.isItemDisplayed(logoIndex)) {
                nextButton.setClickable(true);
                nextButton.setOnClickListener((v) -> fragment.scrollToPrevious());
            } else {
                nextButton.setClickable(false);
                nextButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Needs a parent fragment. A helper is created on every bind, but it is disabled as soon as
     * the player has solved any logo, so only a player with zero solved logos gets the refreshed
     * enabled state.
     */
    protected void showTutorial() {
        if (getParentFragment() != null) {
            tutorialHelper = new TutorialHelper(fragment, "tutorial", this);
            if (User.getInstance().getSpStats().getLogosSolved() > 0) {
                tutorialHelper.disable();
            } else {
                tutorialHelper.refreshEnabled();
            }
        }
    }

    /**
     * Returns the height for each multiple-choice answer row, or -1 when a needed view is missing;
     * onBindView stops binding on -1. When the configured maximum height fits in a quarter of the
     * answer area, the maximum itself is returned, not the quarter.
     */
    public int calcAnswerOptionHeight() {
        if (contentView == null || answersContainer == null
                || answersRecycler == null) {
            return -1;
        }
        LinearLayout.LayoutParams contentParams =
                (LinearLayout.LayoutParams) contentView.getLayoutParams();
        RelativeLayout.LayoutParams answersContainerParams =
                (RelativeLayout.LayoutParams) answersContainer.getLayoutParams();
        RelativeLayout parentLayout = (RelativeLayout) answersRecycler.getParent();
        RelativeLayout.LayoutParams recyclerParams =
                (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();

        int height = AppInfo.getInstance().getScreenHeight();
        int actionBar = (int) ResourcesHelper.getDimension(R.dimen.action_bar_height);
        int adBanner = Config.banner_ad_enabled_v2 ?
                (int) ResourcesHelper.getDimension(R.dimen.banner_ad_height) : 0;
        int nextHintButtonMargin = (int) ResourcesHelper.getDimension(R.dimen.next_hint_button_margin);
        int margin = (int) ResourcesHelper.getDimension(R.dimen.answer_option_margin);
        int containerMargins = answersContainerParams.topMargin
                + recyclerParams.topMargin + margin * 4;
        // The content view's layout weight is read as a percentage of the space left after the
        // action bar and banner, so a weight of 50 gives 0.5.
        float sizePercentage = (float) contentParams.weight / 100;
        // Example: screen 1920, action bar 168, banner 150, weight 50, hint margin 40, container
        // margins 20 + 10 + 4 × 8 = 62. That gives (1602 × 0.5) − 40 − 62 = 699, so each of the
        // four rows gets 174.
        int containerHeight = (int) (((height - actionBar - adBanner) * sizePercentage)
                - nextHintButtonMargin - containerMargins);
        int optionHeight = containerHeight / 4;

        // We take the maximum possible button size according to the display size
        int maxButtonSize = (int) ResourcesHelper.getDimension(R.dimen.answer_option_max_height);
        // When the maximum row height does not fit, the banner is dropped and its share of the
        // space goes back to the rows. With maximum 200 in the example, (int)(699 + 0.5 × 150) / 4
        // = 774 / 4 = 193, so 193 is returned and bannerVisible becomes false.
        if (maxButtonSize > optionHeight) {
            bannerVisible = false; // Hide the ad banner
            int containerHeightWithAd = (int) (containerHeight + sizePercentage * adBanner) / 4;
            if (maxButtonSize > containerHeightWithAd) {
                maxButtonSize = containerHeightWithAd;
            }
        }

        return maxButtonSize;
    }

    /**
     * Does nothing until hints exist, that is before showUnsolvedState or an answer has created
     * them.
     */
    public void revealAnswer() {
        if (hints != null) {
            hints.revealAnswer(this, logo);
        }
    }

    /**
     * Runs only when the config flag allows it, and requires the activity to be a MainActivity.
     * The rating prompt check that follows is told whether an interstitial was actually shown, so
     * the two never appear together.
     */
    public void showInterstitialAd() {
        if (!Config.interstitial_ad_logo_solve_enabled) {
            return;
        }

        if (activity != null) {
            AdManager adManager = ((MainActivity) activity).getAdManager();
            boolean adShown = adManager.tryShowInterstitial("solving_logo");

            maybeShowRatingAd(adManager, adShown);
        } else {
            FirebaseCrashlytics.getInstance()
                    .recordException(new NullPointerException("LogoFragment:showAd(): " +
                            "Activity is null! It should not be null here."));
        }
    }

    /**
     * Reached from scheduleNextLogo in multiple-choice mode and from hideAnswerPanel after the
     * like panel. The pending flag stops a second call on the same bind, for example a queued
     * delayed step running after the panel path has already run.
     */
    private void handlePackCompletion() {
        if (packCompletePending) return;
        packCompletePending = true;

        // Before the last logo, it only unlocks scrolling and moves the pager forward.
        if (!fragment.isLastLogo()) {
            fragment.setScrollEnabled(true);
            fragment.scrollToNext();
        } else {
            // On the last logo the pack is closed. A perfect score cancels any retry notification
            // for the pack; any other score schedules one from the current time and
            // Config.pack_retry_interval.
            Game.answers.processPackComplete(pack);
            if (packCompletionScheduler != null) {
                if (MCGameData.isPackPerfectScore(pack.getPid())) {
                    packCompletionScheduler.cancelNotification(pack.getPid());
                } else {
                    // Schedule a notification if the pack is not perfectly solved
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, (int) Config.pack_retry_interval);
                    packCompletionScheduler.scheduleBonusHint(pack.getPid(),
                            pack.getName(), calendar.getTimeInMillis());
                }
            }

            // The stored pack result feeds both the pack_complete event and the result dialog.
            int score = MCGameData.getPackResult(pack.getPid());
            EventLogger.logEvent(activity, "pack_complete", new HashMap<String, Object>() {{
                put("pack", pack.getNameEnglish());
                put("score", score);
            }});
            DialogHelper.showPackResultDialog(fragment.getActivity(), pack, score);

            if (activity != null) {
                ((EventsSynchronizer.EventsSynchronizerProvider) activity).getEventsSynchronizer()
                        .forceSyncEvents();
            }
        }

        // Runs on every call, whether the pager moved on or the pack finished; the forced sync
        // above only happens at pack end.
        if (activity != null) {
            ((EventsSynchronizer.EventsSynchronizerProvider) activity).getEventsSynchronizer()
                    .syncEventsOnStart();
        }
    }

    protected void showLogoDialog() {
        DialogHelper.showCorrectAnswerDialog(fragment, this, logo);
    }

    /**
     * Shows the daily puzzle reminder only when one is available, no queued dialog is on screen
     * and an activity is present.
     */
    protected void showReminderToast() {
        CrashReporter.logBreadcrumb("LogoViewHolder", "showToastOnCreate");
        if (Game.daily_puzzle.isReminderAvaliable() && !QueuedDialogFragment.isAnyShowing()) {
            if (activity != null) {
                com.telvevel.logocore.helpers.DialogHelper.showDailyPuzzleReminder(activity);
            }
        }
    }

    protected void showHintsDialog() {
        DialogHelper.showSelectionDialog(getFragmentManager(), this);
    }

    /**
     * The watch-video background must be an AnimationDrawable for the cast. Setting the callback
     * and making it visible lets the frames redraw on that view before start.
     */
    public void startBlinkAnimation() {
        CrashReporter.logBreadcrumb("LogoViewHolder", "startWatchVideoAnim");
        if (Config.blink_free_hint) {
            AnimationDrawable drawable = (AnimationDrawable) watchVideoButton.getBackground();
            drawable.setCallback(watchVideoButton);
            drawable.setVisible(true, true);
            drawable.start();
        }
    }

    /**
     * A recycled holder keeps the previous logo's view state, so every view an earlier bind or the
     * solved state may have changed is put back. Each group is updated only when all of its views
     * exist; a layout missing one view of a group leaves that whole group untouched.
     */
    public void resetDefaults() {
        CrashReporter.logBreadcrumb("LogoViewHolder", "setDefaults called before");
        if (imageContainer != null && logoImage != null) {
            imageContainer.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.VISIBLE);
        }

        if (imageCreditIcon != null) {
            imageCreditIcon.setVisibility(View.VISIBLE);
        }

        if (ratingImage != null) {
            ratingImage.setVisibility(View.VISIBLE);
        }

        if (watchVideoButton != null) {
            watchVideoButton.setVisibility(View.VISIBLE);
        }

        if (contentView != null && answersContainer != null
                && nextHintButton != null && hintLabel != null
                && revealButton != null
                && hintCountText != null
                && clue1Button != null && clue2Button != null
                && logoActionButton != null && twitterShareButton != null) {
            contentView.setVisibility(View.VISIBLE);
            answersContainer.setVisibility(View.VISIBLE);
            nextHintButton.setVisibility(View.VISIBLE);
            hintLabel.setVisibility(View.GONE);
            revealButton.setVisibility(View.GONE);
            hintCountText.setVisibility(View.GONE);
            clue1Button.setVisibility(View.GONE);
            clue2Button.setVisibility(View.GONE);
            logoActionButton.setVisibility(View.VISIBLE);
            twitterShareButton.setVisibility(View.VISIBLE);
        }

        if (prevButton != null) {
            prevButton.setVisibility(navEnabled ? View.VISIBLE : View.GONE);
        }

        if (nextButton != null) {
            nextButton.setVisibility(navEnabled ? View.VISIBLE : View.GONE);
        }

        if (rightLayout != null) {
            rightLayout.setVisibility(View.VISIBLE);
        }

        if (leftLayout != null) {
            leftLayout.setVisibility(View.VISIBLE);
        }

        if (unsolvedView != null && answerView != null
                && wikiView != null && rateUsView != null
                && facebookLoginView != null
                && questionImageText != null
                && userPercentileText != null && userRankText != null) {
            unsolvedView.setVisibility(View.GONE);
            answerView.setVisibility(View.VISIBLE);

            wikiView.setVisibility(View.GONE);
            rateUsView.setVisibility(View.GONE);
            facebookLoginView.setVisibility(View.GONE);
            questionImageText.setVisibility(View.GONE);
            userPercentileText.setVisibility(View.GONE);
            userRankText.setVisibility(View.GONE);
        }

        // Per-logo flags start fresh, allowing a new answer, a new unsolved setup and a new
        // pack-completion step.
        videoAdPending = false;
        answerSubmitted = false;
        unsolvedViewShown = false;
        bannerVisible = true;
        packCompletePending = false;
        CrashReporter.logBreadcrumb("LogoViewHolder", "setDefaults called after");
    }

    /**
     * Starts from bannerVisible, and a keyboard reporting five or more views forces the banner
     * off. Nothing happens when banner ads are disabled or the parent is not a PlayFragment.
     */
    protected void updateBannerAd() {
        if (!Config.banner_ad_enabled_v2) {
            return;
        }
        boolean shouldShow = bannerVisible;
        if (answerKeyboard != null && answerKeyboard.getViewCount() >= 5) {
            shouldShow = false;
        } else if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            shouldShow = bannerVisible;
        }
        PlayFragment playFragment = getPlayFragment();
        if (playFragment != null) {
            if (shouldShow) {
                playFragment.showBanner();
            } else {
                playFragment.hideBanner();
            }
        }
    }

    /**
     * Sizes the logo image to fit the share of the screen given by the image container's weight,
     * and hides the ribbon parts when the layout has no ribbon.
     */
    private void adjustImageLayout() {
        if (activity == null) {
            return;
        }

        LinearLayout.LayoutParams weights = (LinearLayout.LayoutParams)
                imageContainer.getLayoutParams();
        RelativeLayout.LayoutParams ribbonParams = (RelativeLayout.LayoutParams)
                ribbonView.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                logoImage.getLayoutParams();
        // The image may take at most three quarters of the screen width; for example, 810 on a
        // 1080-wide screen.
        int logoWidth = (int) (AppInfo.getInstance().getScreenWidth() * 0.75f);

        // Hide the ribbon parts when the layout has no logo ribbon
        if (!LayoutConfig.has_logo_ribbon) {
            View child;
            child = ribbonView.findViewById(R.id.ribbon_start);
            if (child != null) { child.setVisibility(View.GONE);}
            child = ribbonView.findViewById(R.id.ribbon_middle);
            if (child != null) {child.setVisibility(View.GONE);}
            child = ribbonView.findViewById(R.id.ribbon_end);
            if (child != null) {child.setVisibility(View.GONE);}
        }

        // Calculate maximum logo height for specified weight attribute
        int height = AppInfo.getInstance().getScreenHeight();
        int actionBar = (int) ResourcesHelper.getDimension(R.dimen.action_bar_height);
        int adBanner = Config.banner_ad_enabled_v2 ?
                (int) ResourcesHelper.getDimension(R.dimen.banner_ad_height) : 0;
        int topMargin = ribbonParams.topMargin +
                layoutParams.topMargin;
        int imagePadding = (int) AppUtils.dpToPx(5f, activity);
        // Example: weight 40, screen 1920, action bar 168, banner 150, margins 20 and padding 13
        // give 0.4 × 1602 − 33 = 607.8, which truncates to 607.
        int maxHeight = (int) ((weights.weight / 100f) * (height - actionBar - adBanner)
                - topMargin - imagePadding);

        // A caption under the image only appears when questions are enabled, the question is
        // non-empty and the logo has an image, so only then is its height taken from the image.
        boolean addQuestion = Config.has_questions
                && questionImageText != null
                && logo.getQuestion() != null
                && !logo.getQuestion().isEmpty()
                && logo.hasImage();
        if (addQuestion) {
            // Question text view will be resized when layout operation is completed
            AppUtils.runOnNextLayout(questionImageText, () -> {
                // The caption's height is known only after layout. With a 60-high caption the
                // image limit becomes 607 − 60 = 547.
                int adjustedMaxHeight = maxHeight - questionImageText.getHeight();
                setImageLayout(layoutParams, logoWidth, adjustedMaxHeight);
            });
        } else {
            setImageLayout(layoutParams, logoWidth, maxHeight);
        }
    }

    /**
     * Keeps the large image size's aspect ratio. Example: size 400 × 300 and maxHeight 600 give
     * width 800. If logoWidth is 750, width is clamped to 750 and height becomes 300 / 400 × 750 =
     * 562.
     */
    private void setImageLayout(RelativeLayout.LayoutParams params, int logoWidth, int maxHeight) {
        params.height = maxHeight;

        int imageWidth = Config.logo_image_size_large.x;
        int imageHeight = Config.logo_image_size_large.y;

        // Original image dimension ratio
        params.width = (int) (((float) imageWidth / imageHeight) * maxHeight);
        // If possible calculated image width is bigger than the width constraint
        // we recalculate height using image aspect ratio
        if (params.width > logoWidth) {
            params.width = logoWidth;
            params.height = (int) (((float) imageHeight / imageWidth) * logoWidth);
        }

        logoImage.setLayoutParams(params);
    }

    /**
     * Hides both question views first, so a recycled holder does not show the last logo's
     * question. Then it shows the question as an image caption or as plain text.
     */
    private void updateQuestionView() {
        CrashReporter.logBreadcrumb("LogoViewHolder", "setQuestionView");

        if (!Config.has_questions) {
            return;
        }
        if (questionImageText != null) {
            questionImageText.setVisibility(View.GONE);
        }
        if (questionText != null) {
            questionText.setVisibility(View.GONE);
        }
        if (questionContainer != null) {
            questionContainer.setVisibility(View.VISIBLE);
        }

        // Has question
        if (Config.has_questions && logo.getQuestion() != null && !logo.getQuestion().isEmpty()) {
            // Logo image caption
            if (logo.hasImage() && questionImageText != null) {
                questionImageText.setText(logo.getQuestion());
                questionImageText.setVisibility(View.VISIBLE);
                // Logo question text
            } else if (questionText != null && questionContainer != null) {
                // Without an image, the question takes the place of the whole question container
                // as plain text.
                questionContainer.setVisibility(View.GONE);
                questionText.setVisibility(View.VISIBLE);
                questionText.setText(logo.getQuestion());
            }
        }
    }

    public FragmentManager getFragmentManager() {
        return fragment.getFragmentManager();
    }

    public FragmentManager getChildFragmentManager() {
        return fragment.getChildFragmentManager();
    }

    /**
     * Returns the activity's session disposable container, or null without an activity. Hint and
     * clue consumption only happens when it is non-null, and the cast requires the activity to
     * implement SessionProvider.
     */
    private CompositeDisposable getSolveTracker() {
        if (activity == null) {
            return null;
        }
        return ((SessionProvider) activity).getSession();
    }

    /**
     * Refreshes the credit list and shows the icon only when credits exist. The attribution text
     * depends on the solved state at tap time.
     */
    protected void updateImageCredit() {
        if (imageCreditIcon == null) {
            return;
        }
        CrashReporter.logBreadcrumb("LogoViewHolder", "setImageCreditView");
        if (Config.has_image_credits) {
            // Update image credit list
            logo.updateImageCredits();
            if (logo.hasImageCredits()) {
                imageCreditIcon.setVisibility(View.VISIBLE);
                if (logo.getImageCredits().size() > 1) {
                    // Several credits open a dialog listing them all; a single credit opens a
                    // tooltip attached to the icon.
                    imageCreditIcon.setOnClickListener((v) -> {
                        DialogHelper.showImageCreditsDialog(getFragmentManager(),
                                logo.getImageCredits(), isSolved());
                    });
                } else {
                    imageCreditIcon.setOnClickListener((view) -> {
                        ToolTip tt = new ToolTip();
                        tt.withText(Html.fromHtml(logo.getImageCredit().getAttributionText(isSolved())));
                        tt.withPlacement(ToolTip.Placement.BELOW);
                        tt.withTextColor(ResourcesHelper.getColor(R.color.tooltip_text));
                        tt.withColor(ResourcesHelper.getColor(R.color.tooltip_background));
                        tt.withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
                        tt.withLinksClickable(true);
                        tt.withDismissOnClick(true);
                        tt.withShadow();
                        tt.withOffset(new Point(0, 5));

                        View rootView = this.rootView.getRootView();
                        ToolTipRelativeLayout tooltipLayout = (ToolTipRelativeLayout)
                                rootView.findViewById(R.id.tooltip_layout);

                        // The tooltip layout is looked up in the window's root view, not in this
                        // page, so tooltips from different pages share it.
                        if (activeTooltip != null) {
                            activeTooltip.remove();
                        }
                        activeTooltip = tooltipLayout.showToolTipForView(tt, view);
                    });
                }
            } else {
                imageCreditIcon.setVisibility(View.GONE);
            }
        } else {
            imageCreditIcon.setVisibility(View.GONE);
        }
    }

    /**
     * In multiple-choice mode the solved state comes from the fragment's current attempt, and a
     * missing attempt counts as unsolved. If the fragment is null, or in keyboard mode, the logo's
     * own flag is used.
     */
    protected boolean isSolved() {
        // Check if the logo is solved from CurrentAttempt instead
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            if (fragment != null) {
                CurrentAttempt attempt = fragment.getCurrentAttempt();
                if (attempt != null) {
                    return attempt.isLogoSolved(logo.getLid());
                }
                return false;
            }
        }
        return logo.isSolved();
    }

    /**
     * Loads the answer image once the logo is solved, otherwise the question image. It re-runs
     * after a correct answer to swap the picture, and also refreshes the layout and the
     * full-screen click handler.
     */
    protected void updateLogoImage() {
        CrashReporter.logBreadcrumb("LogoViewHolder", "setImageView");

        adjustImageLayout();

        imageUrl = isSolved() ? logo.getAnswerImageUrl() : logo.getImageUrl();

        // Load image, scramble if needed, then set it to ImageView
        int typeId = Game.getTypeId();

        // Scrambling applies when any one of three sources asks for it: the configured type list,
        // the current pack type, or the pack itself.
        boolean isScrambledByType = AppUtils.containsInt(Config.scrambled_types, typeId);
        boolean isScrambledByTypeCheck = Game.packTypesViewModel
                .getByTid(typeId).isScrambled();
        boolean isScrambledByPack = pack != null && pack.isScrambled();

        DisplayImageOptions options = null;
        if (isScrambledByType || isScrambledByTypeCheck
                || isScrambledByPack) {
            DisplayImageOptions.Builder optsBuilder = AppUtils.createOptionsBuilder();
            // isSolved is checked when the bitmap is processed, so an image decoded after solving
            // is left as is. The logo id is passed to the scrambler with each bitmap.
            optsBuilder.postProcessor(bitmap -> {
                if (!isSolved()) {
                    bitmap = ImageScrambler.scramble(bitmap, logo.getLid());
                }
                return bitmap;
            });
            options = optsBuilder.build();
        }

        ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(logoImage),
                options, LogoImageSizes.largeSize, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Clear the previous background fill
                logoImage.setBackgroundColor(0);
                if (loadedImage != null && LayoutConfig.smart_image_background_fill) {
                    // The colour of the top-left pixel becomes the view background, filling any
                    // space around the image with that colour.
                    int pixel = loadedImage.getPixel(0, 0);
                    logoImage.setBackgroundColor(pixel);
                }
                // Runs after every completed load, including the answer image after a solve.
                if (imageLoadCallback != null) imageLoadCallback.onImageLoaded();
            }

        }, null);

        // Set image onClickListener for full screen view
        if (Config.allow_fullscreen_logo) {
            logoImage.setOnClickListener((v) -> DialogHelper.showLogoImageDialog(getFragmentManager(), logo, isSolved()));
        }
    }

    private void updateCategoryText() {
        CrashReporter.logBreadcrumb("LogoViewHolder", "setCategoryView");
        // An unknown category id shows an empty label rather than the previous logo's category.
        String category = Game.cat_types.getNameById(logo.getCid());

        if (categoryText != null) {
            categoryText.setText(category != null ? category : "");
            // Centers the label horizontally when image credits are enabled and aligns it left
            // otherwise; it is always centered vertically.
            int align = Config.has_image_credits ?
                    Gravity.CENTER :
                    Gravity.LEFT;
            align |= Gravity.CENTER_VERTICAL;
            categoryText.setGravity(align);
        }
    }

    /**
     * Only ratings 1 to 3 set an image; any other value leaves whatever image the view already
     * has.
     */
    private void updateRatingView() {
        CrashReporter.logBreadcrumb("LogoViewHolder", "setRatingView");
        if (ratingImage != null) {
            int rating = logo.getRating();
            switch (rating) {
                case 1:
                    ratingImage.setImageResource(R.drawable.rating_1);
                    break;
                case 2:
                    ratingImage.setImageResource(R.drawable.rating_2);
                    break;
                case 3:
                    ratingImage.setImageResource(R.drawable.rating_3);
                    break;
            }
        }
    }

    /**
     * Shows the login prompt only on a solved logo from the first pack of the current type, while
     * nobody is signed in and the feature flag is on. When a positive maximum is set, the solved
     * count must not pass it: with maximum 10, 10 solved still shows the prompt and 11 hides it. A
     * maximum of 0 or less means no cap.
     */
    private void updateFacebookLoginView() {
        if (facebookLoginView == null || facebookLoginButton == null) {
            return;
        }
        boolean showBtn = Config.logo_solve_fb_login_enabled;

        // Show only for first pack
        if (Game.packs.getPacksListByType(Game.getTypeId()).get(0).getPid() != logo.getPid()) {
            showBtn = false;
        }

        // Hide the item if user has solved more than x logos if max logos is set
        int solvedLogos = User.getInstance().getSpStats().getLogosSolved();
        int maxLogos = Config.logo_solve_fb_login_max_logos;
        if (solvedLogos > maxLogos
                && maxLogos > 0) {
            showBtn = false;
        }

        if (isSolved() && !AuthHelper.isAnyLoggedIn() && showBtn) {
            facebookLoginView.setVisibility(View.VISIBLE);
            facebookLoginButton.setClickable(true);
            facebookLoginButton.setOnClickListener((v) -> {
                if (activity != null) {
                    ((AuthHelper.AuthHelperProvider) activity).getAuthHelper().loginWithFacebook("logo_item");
                }
            });
        } else {
            facebookLoginView.setVisibility(View.GONE);
            facebookLoginButton.setClickable(false);
        }
    }

    // Shows the rate us item when its conditions are met and returns whether it should be shown
    private boolean updateRateUsView() {
        // Without an activity the failure is recorded and false is returned, so the caller falls
        // back to the login item.
        if (activity == null) {
            FirebaseCrashlytics.getInstance()
                    .recordException(new NullPointerException("Activity is null! It should not be null here."));
            return false;
        }
        final RateUsHelper rateUsHelper =
                ((RateUsHelper.HelperProvider) activity).getRateUsHelper();
        boolean showBtn = !rateUsHelper.isRated() && Config.logo_solve_rate_us_enabled;
        // Rate us button will be shown;
        // 1 - only for first pack
        // 2 - only when solved logo count reaches the config constant value
        int lss = User.getInstance().getSpStats().getLogosSolved();
        // Only the first pack in the type's list qualifies; an empty list leaves showBtn
        // unchanged.
        if (Game.packs.getPacksListByType(Game.getTypeId()).size() > 0 &&
                Game.packs.getPacksListByType(Game.getTypeId()).get(0).getPid()
                        != logo.getPid()) {
            showBtn = false;
        }
        // With minimum 5 and maximum 20, solved counts from 5 through 20 qualify; 4 and 21 do not.
        // A maximum of 0 or less removes the upper bound.
        if (lss < Config.logo_solve_rate_us_min_logos) {
            showBtn = false;
        }

        // Hide the item if user has solved more than x logos if max logos is set
        int solvedLogos = User.getInstance().getSpStats().getLogosSolved();
        int maxLogos = Config.logo_solve_rate_us_max_logos;
        if (solvedLogos > maxLogos
                && maxLogos > 0) {
            showBtn = false;
        }

        if (rateUsView != null && rateUsButton != null) {
            if (isSolved() && showBtn) {
                rateUsView.setVisibility(View.VISIBLE);
                rateUsButton.setClickable(true);
                // A tap dismisses the rating prompt when canRate allows it, and hides the item
                // either way.
                rateUsButton.setOnClickListener((v) -> {
                    if (rateUsHelper.canRate()) {
                        rateUsHelper.dismissPrompt();
                    }
                    rateUsView.setVisibility(View.GONE);
                    rateUsButton.setClickable(false);
                });
            } else {
                rateUsView.setVisibility(View.GONE);
                rateUsButton.setClickable(false);
            }
        }
        // The computed flag is returned even when the views are missing, and showSolvedState uses
        // it to decide whether to try the login item.
        return showBtn;
    }

    /**
     * Shown only when the logo has wiki text. The link icon and link button become clickable only
     * when the logo also has a link; otherwise both are disabled.
     */
    private void updateWikiView() {
        if (activity == null) {
            return;
        }

        // Update wiki text and icon visibility
        if (wikiView != null) {
            if (logo.hasWiki()) {
                wikiView.setVisibility(View.VISIBLE);
                // Leave room at the end of the text for the wiki link icon
                final Context context = activity;
                SpannableString s = new SpannableString(logo.getWiki() +
                        (logo.hasLink() ?
                                " \u2002\u2002\u2002\u2002\u2002\u2002"
                                        + "\u2002\u2002\u2002\u2002" : ""));
                int indentSize = (int) ResourcesHelper.getDimension(R.dimen.wiki_indent);
                // The span covers the whole string and indents its first two lines by the
                // wiki_indent dimension; later lines start at the left edge.
                s.setSpan(new HangingIndentSpan(2, indentSize),
                        0, s.length(), 0);
                wikiText.setText(s);
                // Set wiki icon visible if logo has link
                if (logo.hasLink()) {
                    View.OnClickListener wikiClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens WikiActivity only when the device is online, passing the logo
                            // name and link as extras.
                            AppUtils.runIfOnline(context, new AppUtils.VoidCallback() {
                                @Override
                                public void call() {
                                    Intent i = new Intent(context.getApplicationContext(),
                                            WikiActivity.class);
                                    i.putExtra("name", logo.getName());
                                    i.putExtra("link", logo.getLink());
                                    context.startActivity(i);
                                }
                            });
                        }
                    };
                    wikiIcon.setClickable(true);
                    wikiIcon.setOnClickListener(wikiClickListener);

                    wikiLinkButton.setVisibility(View.VISIBLE);
                    wikiLinkButton.setClickable(true);
                    wikiLinkButton.setOnClickListener(wikiClickListener);
                } else { // No link
                    wikiIcon.setClickable(false);

                    wikiLinkButton.setVisibility(View.GONE);
                    wikiLinkButton.setClickable(false);
                }
            } else { // No wiki
                wikiView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers the callback for later image loads. If the logo is solved and the answer image is
     * already drawn, it fires at once and is cleared, so it is not called again for that image.
     */
    public void setImageCallback(ImageLoadCallback imageLoadCallback) {
        this.imageLoadCallback = imageLoadCallback;

        if (imageLoadCallback == null) {
            return;
        }

        if (isSolved()) {
            // Notify at once if the answer image is already loaded
            if (imageUrl != null
                    && imageUrl.equals(logo.getAnswerImageUrl())
                    && logoImage.getDrawable() != null) {
                imageLoadCallback.onImageLoaded();
                this.imageLoadCallback = null;
            }
        }
    }

    /**
     * A leading-margin span that indents a fixed number of first lines and draws nothing in the
     * margin.
     */
    static class HangingIndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
        private int indent;
        private int lineCount;

        HangingIndentSpan(int lines, int indentSize) {
            indent = indentSize;
            lineCount = lines;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            return first ? indent : 0;
        }

        @Override
        public int getLeadingMarginLineCount() {
            return lineCount;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                      int top, int baseline, int bottom, CharSequence text, int start, int end,
                                      boolean first, Layout layout) {
            // Nothing is drawn; the span only reserves space.
            return;
        }
    }

    /**
     * RELATIVE_TO_SELF with 38 starts the hint text 38 of its own widths to the right, so it
     * slides into place over 700 ms. Fill before and after hold the start and end positions, and
     * clearing the animation at the end leaves the view at its laid-out position.
     */
    public void showHintAnimation() {
        if (animatedHintText == null) {
            return;
        }
        animatedHintText.setVisibility(View.VISIBLE);
        Animation hintAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 38,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        hintAnim.setFillEnabled(true);
        hintAnim.setFillBefore(true);
        hintAnim.setFillAfter(true);
        hintAnim.setDuration(700);
        hintAnim.setAnimationListener(new AnimationEndListener() {
            public void onAnimationEnd(Animation animation) {
                animatedHintText.clearAnimation();
            }
        });
        animatedHintText.startAnimation(hintAnim);
    }

    public Logo getLogo() {
        return logo;
    }

    /**
     * Logs pack and pack-type progress events after an answer, reading counts from Game.answers;
     * it returns early when no English pack type exists. Multiple-choice mode uses the logo index
     * and the retake count, while keyboard mode uses the answer counts.
     */
    public void logAnalyticsEvents() {
        PackType type = Game.packTypesViewModel.getEnglishType(pack.getTid());
        if (type == null) {
            return;
        }
        int packAnswerCount = Game.answers.getPackAnswersCount(logo.getPid());
        int typeAnswerCount = Game.answers.getTypeAnswersCount(type.getTid());
        // MC events
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            if (logoIndex == 0) {
                // The pack start time is stamped on the first logo of every multiple-choice run.
                // The pack_start event itself is logged only when there have been no retakes.
                GamePrefs.setPackStartTime(logo.getPid());
                // Log start pack event only for first attempt
                if (MCGameData.getPackRetakes(logo.getPid()) < 1) {
                    EventLogger.logEventParam(activity, "pack_start",
                            "pack", pack.getNameEnglish());
                }
            }
            // Log pack type start event on the first logo
            if (typeAnswerCount == 1) {
                EventLogger.logEventParam(activity, "pack_type_start",
                        "type", type.getFullName());
            }
            if (type.isComplete()) {
                EventLogger.logEventParam(activity, "pack_type_complete",
                        "type", type.getFullName());
            }
        } else { // KB mode events
            // Log pack start event on the first logo
            if (packAnswerCount == 1) {
                EventLogger.logEventParam(activity, "pack_start",
                        "pack", pack.getNameEnglish());
            }
            if (packAnswerCount == pack.getLogosCount()) {
                EventLogger.logEvent(activity, "pack_complete", new HashMap<String, Object>() {{
                    put("pack", pack.getNameEnglish());
                    // Score is a truncated percentage: 15 answers out of 20 logos gives (int)(0.75
                    // × 100) = 75.
                    put("score", (int) (((float) pack.getAnswersCount() / pack.getLogosCount()) * 100));
                }});
            }
            // Log pack type start event on the first logo
            if (typeAnswerCount == 1) {
                EventLogger.logEventParam(activity, "pack_type_start",
                        "type", type.getFullName());
            }
            // The type counts as complete when its answer count equals the total logo count of the
            // type.
            if (typeAnswerCount == Game.packs.getTypeLogoCount(pack.getTid())) {
                EventLogger.logEventParam(activity, "pack_type_complete",
                        "type", type.getFullName());
            }
        }
    }

    public void clearAnswers() {
        // Delegates to the adapter's lockAnswer.
        answersAdapter.lockAnswer();
    }

    /**
     * Login state decides whether the login item is shown, so it is re-evaluated on every auth
     * change.
     */
    @Override
    public void onAuthChanged(AuthHelper helper) {
        updateFacebookLoginView();
    }

    /**
     * In MC mode called when an answer is clicked
     */
    @Override
    public void onAnswerSelected(String answer) {
        // With like/dislike disabled, this answer ends the logo and the pack advances on a timer.
        // Otherwise the like panel drives the next step through onRefresh and
        // hideAnswerPanel.
        if (!Config.like_and_dislike_enabled) fragment.setOverlayClickable(true);
        // The logo is marked answered before grading, so the hint and reveal handlers, which check
        // isAnswered, stop offering help for it.
        logo.setAnswered(true);

        dismissTutorial();

        // Hints are created here if showUnsolvedState has not run yet, because processAnswer needs
        // them.
        if (hints == null) {
            hints = createHints(logo);
        }

        // processAnswer grades the answer against the current attempt and returns true when it is
        // correct.
        if (Game.answers.processAnswer(logo, pack, hints,
                answer, fragment.getCurrentAttempt())) {
            answersAdapter.revealAnswer();
            // The correct-answer dialog takes the place of the like panel, and its close moves on.
            if (Config.like_and_dislike_enabled && Config.show_correct_answer_dialog) showLogoDialog();
            updateLogoImage();

            if (!Config.like_and_dislike_enabled) {
                // Without the like panel the pager advances on its own after the configured wait,
                // for example 1000 ms after a correct answer and 2000 ms after a wrong one by
                // default.
                long delay = correctWaitMs;
                scheduleNextLogo(delay);
                LogHelper.logDebug("LogoViewHolder", "Correct Answer WaitTime: " + delay);
            }

            playCorrectSound();
            AppInfo.getInstance().setDebugMode(true);

            EventLogger.logSimpleEvent(activity, "logo_solve");
        } else {
            answersAdapter.showResult(answer);

            if (!Config.like_and_dislike_enabled) {
                long delay = incorrectWaitMs;
                scheduleNextLogo(delay);
                LogHelper.logDebug("LogoViewHolder", "Incorrect Answer WaitTime: " + delay);
            }

            showWrongAnswer();
        }

        // Logged for both correct and wrong multiple-choice answers.
        logAnalyticsEvents();

        if (AuthHelper.isFacebookLoggedIn()) {
            TapjoyHelper.reportActionComplete();
        }
    }

    @Override
    public void onRefresh(boolean isNextClick) {
        if (!Config.like_and_dislike_enabled) {
            return;
        }
        if (!isNextClick && answerOptionHeight < (int) ResourcesHelper.getDimension(R.dimen.answer_option_max_height)) {
            setAnswerSizes(answerOptionHeight);
        }
        setupLikeButtons();
    }

    /**
     * Called when the keyboard answer has been filled in
     */
    @Override
    public void onAnswerFilled(String answer) {
        // Ignored once the logo is solved. A correct answer shows the dialog and the answer image;
        // unlike the multiple-choice path, no delayed advance is scheduled here, and analytics are
        // logged only for a correct answer.
        if (!isSolved()) {
            if (hints == null) {
                hints = createHints(logo);
            }
            if (Game.answers.processAnswer(logo, pack, hints, answer, fragment.getCurrentAttempt())) {
                showLogoDialog();
                updateLogoImage();
                // Report action completion to TapJoy
                if (AuthHelper.isFacebookLoggedIn()) {
                    TapjoyHelper.reportActionComplete();
                }
                playCorrectSound();
                AppInfo.getInstance().setDebugMode(true);
                logAnalyticsEvents();
                EventLogger.logSimpleEvent(activity, "logo_solve");
            } else {
                showWrongAnswer();
            }
        }
    }

    /**
     * In multiple-choice mode the delayed step goes to handlePackCompletion. In keyboard mode it
     * scrolls on, shows the completed solved state and flushes queued achievements. Both then try
     * an interstitial. onViewUnbound removes the posted step if the holder is unbound first.
     */
    public void scheduleNextLogo(long delay) {
        handler.postDelayed(() -> {
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                handlePackCompletion();
            } else {
                fragment.setScrollEnabled(true);
                fragment.scrollToNext();
                showSolved();
                AchievementDetector.flushQueue(activity);
            }
            showInterstitialAd();
        }, delay);
    }

    public void showSolved() {
        showSolvedState(true);
    }

    /**
     * Swaps the play area for the solved panel and renders the official answer. isCompleted
     * separates a solve that just happened from a rebind of an already solved logo.
     */
    private void showSolvedState(boolean isCompleted) {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (unsolvedView != null) {
            unsolvedView.setVisibility(View.VISIBLE);
        }

        // Set the login button icon
        if (facebookLoginButton != null && activity != null) {
            AppUtils.setButtonIcon(activity.getApplicationContext(),
                    R.drawable.facebook_login_icon, "left",
                    (LButton) facebookLoginButton);
        }

        // Render official answer solve state
        answerRenderer.render(isCompleted, answerView, logo);

        if (facebookLoginButton != null && activity != null) {
            AppUtils.setButtonIcon(activity.getApplicationContext(),
                    R.drawable.facebook_login_icon, "left",
                    (LButton) facebookLoginButton);
        }

        if (wikiView != null) {
            updateWikiView();
        }

        if (animatedHintText != null) {
            animatedHintText.setVisibility(View.GONE);
        }
        if (watchVideoButton != null) {
            watchVideoButton.setVisibility(View.GONE);
        }

        // Stats and the rate-us or login items appear only for a solve that just happened; the
        // login item is tried only when rate-us is not shown.
        if (isCompleted) {
            updateUserStats();
            if (!updateRateUsView()) {
                updateFacebookLoginView();
            }
        }
    }

    /**
     * Shows the player's percentile and rank among all players for the current type, based on
     * their correct answers. Nothing is shown without type stats or when the percentile is 0 or
     * less.
     */
    protected void updateUserStats() {
        if (userPercentileText != null && userRankText != null) {
            int typeId = Game.getTypeId();
            PackTypeStats typeStats = Game.packTypesStatsViewModel.getTypeStats(typeId);
            if (typeStats == null) {
                return;
            }
            int correctAnswers = Game.answers.getTypeAnswersCount(typeId);
            double userPercentile = typeStats.calculateUserPercentile(correctAnswers);
            int userRank = (int) typeStats.calculateUserRank(correctAnswers);

            if (userPercentile > 0) {
                // RoundingMode.DOWN truncates: a percentile of 97.4567 is shown as 97.45, never
                // rounded up to 97.46.
                NumberFormat format = new DecimalFormat("#0.00");
                format.setRoundingMode(RoundingMode.DOWN);

                // Show percentile stat if enabled
                if (Config.user_percentile_enabled) {
                    String percentileText = ResourcesHelper.getString(R.string.user_percentile_text)
                            .replace("[type_name]", Game.packTypesViewModel.getNameById(typeId))
                            .replace("[user_percentile]",
                                    "<b>" + format.format(userPercentile) + "</b>");
                    userPercentileText.setText(Html.fromHtml(percentileText));
                    userPercentileText.setVisibility(View.VISIBLE);
                }

                // Show user rank stat if enabled or show on configured conditions
                boolean showOnCondition = Config.user_rank_enabled == 2
                        && (userRank <= Config.user_rank_min_show_rank
                        || userPercentile >= Config.user_rank_min_show_percentile);
                if (Config.user_rank_enabled == 1 || showOnCondition) {
                    String rankText = NumberFormat.getIntegerInstance().format(userRank);
                    String userRankDisplayText = ResourcesHelper.getString(R.string.user_rank_text)
                            .replace("[user_rank]", "<b>" + rankText + "</b>")
                            .replace("[user_rank_total]", "<b>" + typeStats.getTotal() + "</b>");
                    userRankText.setText(Html.fromHtml(userRankDisplayText));
                    userRankText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Passes the solved count to the rating helper, which decides itself whether to prompt.
     */
    private void reportLogosSolved() {
        final int lss = User.getInstance().getSpStats().getLogosSolved();

        if (activity != null) {
            final RateUsHelper rateUsHelper =
                    ((RateUsHelper.HelperProvider) activity).getRateUsHelper();
            rateUsHelper.showIfReady(lss);
        }
    }

    /**
     * Shows the watch-video button only when a rewarded ad is ready, otherwise requests one. It
     * needs a PlayFragment parent and the config flag.
     */
    private void updateRewardedVideoButton() {
        if (!hasRewardedVideo()) return;

        if (!Config.rewarded_video_ad_enabled
        ) return;

        if (activity != null && watchVideoButton != null) {
            AdManager adManager = ((AdManager.AdManagerProvider) activity).getAdManager();
            int visibility = View.GONE;

            // Show or hide watch video button item
            if (adManager.isRewardedReady()) {
                visibility = View.VISIBLE;
            } else {
                adManager.requestRewardedAd(false, "LogoViewHolder");
            }

            int currentVisibility = watchVideoButton.getVisibility();
            // The slide-in from the left plays only when the button changes to visible, not on
            // every refresh.
            if (visibility != currentVisibility) {
                watchVideoButton.setVisibility(visibility);

                if (visibility == View.VISIBLE) {
                    Animation hintAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -38,
                            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
                            0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                    hintAnimation.setFillEnabled(true);
                    hintAnimation.setFillBefore(true);
                    hintAnimation.setFillAfter(true);
                    hintAnimation.setDuration(700);
                    hintAnimation.setAnimationListener(new AnimationEndListener() {
                        public void onAnimationEnd(Animation animation) {
                            watchVideoButton.clearAnimation();
                        }
                    });
                    watchVideoButton.startAnimation(hintAnimation);
                }
            }

            // Check again later while the rewarded video is not ready
            if (videoAdPending && !adManager.isRewardedReady()) {
                if (AppUtils.isNetworkAvailable()) {
                    if (rewardedVideoTimer != null) {
                        rewardedVideoTimer.cancel();
                    }
                    // Checks again after 2 seconds while an ad is pending and the network is up,
                    // replacing any earlier timer, so at most one check is queued.
                    rewardedVideoTimer = new CountDownTimer(2000, 2000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            updateRewardedVideoButton();
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Rebuilds the hint, reveal and clue buttons from the current hints. It does nothing for a
     * solved logo or before hints exist, and is called again after each hint is used so the
     * buttons track progress.
     */
    public void updateHintButtons() {
        if (isSolved()) {
            return;
        }
        if (hints != null) {
            String hint = hints.getCurrent();
            // Show the progressive hint
            if (hint != null) {
                if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                    // In multiple-choice mode the hint is not shown as text; the adapter starts a
                    // countdown from the hint value instead.
                    answersAdapter.startCountdown(hints.getHintsValue());
                } else {
                    if (answerKeyboard != null) {
                        answerKeyboard.setHintText(hint);
                    }
                }
            }

            // Set onclick event for hint next button
            if (revealButton != null && hintCountText != null
                    && nextHintButton != null && hintLabel != null) {
                // While more progressive hints remain, only the next-hint button is offered. After
                // the last one, the reveal button takes its place.
                if (hints.hasMore()) {
                    // Set only proper buttons clickable
                    revealButton.setClickable(false);
                    revealButton.setVisibility(View.GONE);
                    hintCountText.setVisibility(View.GONE);

                    nextHintButton.setClickable(true);
                    nextHintButton.setVisibility(View.VISIBLE);
                    hintLabel.setVisibility(View.GONE);

                    nextHintButton.setOnClickListener(v -> {
                        // Without enough hints the no-hints dialog opens, unless one with that tag
                        // is already present.
                        if (!hints.canGetNext()) {
                            if (activity != null && !DialogHelper
                                    .hasFragmentTag(ConfirmDialog2.TAG,
                                            activity.getSupportFragmentManager())) {
                                DialogHelper.showNoHintsDialog(activity);
                            }
                            return;
                        }
                        if (!isSolved() && !logo.isAnswered()) {
                            if (!ConfigManager.getInstance().isMultipleChoiceMode()) {
                                // Don't show the dialog if user consumed his free hints
                                if (GamePrefs.getHintsUsedCount() < 2) {
                                    // Tag is checked to prevent from overlapping Hint Cost Dialogs
                                    if (!DialogHelper
                                            .hasFragmentTag(HintCostDialog.TAG, getChildFragmentManager())) {
                                        DialogHelper.showClueDialog(LogoViewHolder.this,
                                                hints.getHintsCount());
                                    }
                                } else {
                                    advanceHint();
                                }
                            } else {
                                // In multiple-choice mode a cost dialog appears before the first
                                // hint until the first-dialog flag is set, and before the second
                                // until the second flag is set. Every other hint advances at once,
                                // and the tag check prevents stacked dialogs.
                                boolean firstDialogShown = GamePrefs.isFirstHintDialogShown();
                                boolean secondDialogShown = GamePrefs.isSecondHintDialogShown();
                                if ((!firstDialogShown && hints.getHintsCount() == 0)) {
                                    if (!DialogHelper.hasFragmentTag(HintCostDialog.TAG,
                                            getChildFragmentManager())) {
                                        DialogHelper.showClueDialog(LogoViewHolder.this,
                                                hints.getHintsCount());
                                    }
                                } else if (!secondDialogShown && hints.getHintsCount() == 1) {
                                    if (!DialogHelper.hasFragmentTag(HintCostDialog.TAG,
                                            getChildFragmentManager())) {
                                        DialogHelper.showClueDialog(LogoViewHolder.this,
                                                hints.getHintsCount());
                                    }
                                } else {
                                    advanceHint();
                                }
                            }
                        }
                    });
                } else {
                    nextHintButton.setClickable(false);
                    nextHintButton.setVisibility(View.GONE);
                    hintLabel.setVisibility(View.GONE);

                    revealButton.setClickable(true);
                    revealButton.setVisibility(View.VISIBLE);
                    hintCountText.setVisibility(View.GONE);

                    revealButton.setOnClickListener(v -> {
                        // Lack of reveal credit opens the no-hints dialog. The reveal dialog is
                        // offered only for an unsolved, unanswered logo when none is already
                        // shown.
                        if (!hints.canReveal()) {
                            if (activity != null) {
                                if (!DialogHelper.hasFragmentTag(ConfirmDialog2.TAG, activity.getSupportFragmentManager())) {
                                    DialogHelper.showNoHintsDialog(activity);
                                }
                                return;
                            }
                        }
                        // Only while the logo is unsolved and unanswered
                        if (!isSolved() && !logo.isAnswered()
                                && !DialogHelper.hasFragmentTag(RevealHintDialog.TAG, getChildFragmentManager())) {
                            DialogHelper.showCluesDialog(LogoViewHolder.this);
                        }
                    });
                }
            }

            // Show or hide clue button states
            if (clue1Button != null) {
                // A clue already used reopens its text for free. An unused one asks for
                // confirmation until two clues have been used overall and is spent directly after
                // that; without enough credit, the no-hints dialog opens instead.
                if (hints.hasClue1()) {
                    updateClueBackground(1);
                    clue1Button.setVisibility(View.VISIBLE);
                    String talkBackText = ResourcesHelper.getString(R.string.clue1_description)
                            .replace("[pack_object]", ResourcesHelper.getString(R.string.pack_object));

                    clue1Button.setContentDescription(talkBackText);
                    clue1Button.setOnClickListener((v) -> {
                        if (hints.isClue1Used()) {
                            DialogHelper.showLogoClueDialog(getFragmentManager(), 1,
                                    hints.getClue1());
                        } else {
                            if (hints.canGetClue()) {
                                // Show dialog until the user has used two clues
                                if (GamePrefs.getCluesUsedCount() < 2) {
                                    DialogHelper.showUseClueDialog(this, 1);
                                } else {
                                    useClue(1);
                                }
                            } else {
                                if (activity != null) {
                                    DialogHelper.showNoHintsDialog(activity);
                                }
                            }
                        }
                    });
                } else {
                    clue1Button.setVisibility(View.GONE);
                }
            }
            if (clue2Button != null) {
                if (hints.hasClue2()) {
                    updateClueBackground(2);
                    clue2Button.setVisibility(View.VISIBLE);
                    String talkBackText = ResourcesHelper.getString(R.string.clue2_description)
                            .replace("[object]", ResourcesHelper.getString(R.string.object_name));
                    clue2Button.setContentDescription(talkBackText);
                    clue2Button.setOnClickListener((v) -> {
                        if (hints.isClue2Used()) {
                            DialogHelper.showLogoClueDialog(getFragmentManager(), 2,
                                    hints.getClue2());
                        } else {
                            if (hints.canGetClue()) {
                                // Show dialog until the user has used two clues
                                if (GamePrefs.getCluesUsedCount() < 2) {
                                    DialogHelper.showUseClueDialog(this, 2);
                                } else {
                                    useClue(2);
                                }
                            } else {
                                // Show no coin messages instead
                                if (activity != null) {
                                    DialogHelper.showNoHintsDialog(activity);
                                }
                            }
                        }
                    });
                } else {
                    clue2Button.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does nothing without hints. A clue is consumed only when a session is present, but its
     * background and dialog are refreshed either way.
     */
    public void useClue(int clueType) {
        if (hints == null) {
            return;
        }
        if (clueType == 1) {
            if (getSolveTracker() != null) {
                hints.useClue1();
            }
            updateClueBackground(1);
            DialogHelper.showLogoClueDialog(getFragmentManager(), clueType,
                    hints.getClue1());
        } else if (clueType == 2) {
            if (getSolveTracker() != null) {
                hints.useClue2();
            }
            updateClueBackground(2);
            DialogHelper.showLogoClueDialog(getFragmentManager(), clueType,
                    hints.getClue2());
        }
        // The used-clue counter drives the confirmation dialog in the clue handlers, which asks
        // only while it is below 2.
        GamePrefs.setClueUsedCount(GamePrefs.getCluesUsedCount() + 1);
        AppInfo.getInstance().setDebugMode(true);
    }

    /**
     * Advances the progressive hint when a session is present, re-renders the buttons, and raises
     * the used-hint counter that keyboard mode checks against 2.
     */
    public void advanceHint() {
        if (getSolveTracker() != null) {
            hints.getNext();
        }
        updateHintButtons();
        GamePrefs.setHintsUsedCount(GamePrefs.getHintsUsedCount() + 1);
        AppInfo.getInstance().setDebugMode(true);
    }

    /**
     * Needs both clue buttons; if either is missing, neither background changes.
     */
    private void updateClueBackground(int clueType) {
        if (clue1Button == null || clue2Button == null) {
            return;
        }
        if (clueType == 1) {
            if (hints.isClue1Used()) {
                clue1Button.setBackgroundResource(R.drawable.clue1_used);
            } else {
                clue1Button.setBackgroundResource(R.drawable.clue1);
            }
        } else if (clueType == 2) {
            if (hints.isClue2Used()) {
                clue2Button.setBackgroundResource(R.drawable.clue2_used);
            } else {
                clue2Button.setBackgroundResource(R.drawable.clue2);
            }
        }
    }

    /**
     * Makes the hint tools visible and scales them in. With delay 0 every button starts at
     * animStartOffset, so position only counts them. The next-hint or reveal button is skipped for
     * LogoDailyViewHolder and when either of those views is missing.
     */
    protected void showHintButtons(int animStartOffset) {
        boolean dailyHolder = isMultipleChoice();
        // No extra delay is added between the buttons
        int delay = 0;
        int position = 1;
        if (!dailyHolder && revealButton != null && nextHintButton != null) {
            if (hints.hasMore()) {
                nextHintButton.setVisibility(View.VISIBLE);
                scaleInView(nextHintButton, animStartOffset + delay);
            } else {
                revealButton.setVisibility(View.VISIBLE);
                scaleInView(revealButton, animStartOffset + delay);
            }
        } else {
            position = 0;
        }
        if (hints.hasClue1() && clue1Button != null) {
            clue1Button.setVisibility(View.VISIBLE);
            scaleInView(clue1Button, position * delay + animStartOffset);
            position++;
        }
        if (hints.hasClue2() && clue2Button != null) {
            clue2Button.setVisibility(View.VISIBLE);
            scaleInView(clue2Button, position * delay + animStartOffset);
            position++;
        }
        if (logoActionButton != null && twitterShareButton != null) {
            logoActionButton.setVisibility(View.VISIBLE);
            scaleInView(logoActionButton, position * delay + animStartOffset);
            twitterShareButton.setVisibility(View.VISIBLE);
            scaleInView(twitterShareButton, animStartOffset + (position + 1) * delay);
        }
    }

    /**
     * Rewarded video is only offered when the parent fragment is a PlayFragment.
     */
    public boolean hasRewardedVideo() {
        PlayFragment alf = getPlayFragment();
        return alf != null;
    }

    public PlayFragment getPlayFragment() {
        if (getParentFragment() instanceof PlayFragment) {
            return (PlayFragment) getParentFragment();
        }
        return null;
    }

    /**
     * True only for the LogoDailyViewHolder subclass, whatever game mode is configured.
     */
    private boolean isMultipleChoice() {
        return this instanceof LogoDailyViewHolder;
    }

    /**
     * Scales from 0 to full size around the view's center in 400 ms. Fill before keeps the view at
     * zero size during the start offset, and the end listener resets the scale so later layouts
     * see the real size.
     */
    private void scaleInView(View v, int offset) {
        // Create the button scale animation
        ScaleAnimation anim = new ScaleAnimation(0, 1,
                0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(400);
        anim.setFillAfter(true);
        anim.setFillBefore(true);
        anim.setFillEnabled(true);
        anim.setStartOffset(offset);
        anim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Reset scale factor after scale animation
                v.clearAnimation();
                v.setScaleY(1);
                v.setScaleX(1);
            }
        });
        v.startAnimation(anim);
    }

    /**
     * Makes the like and dislike buttons square at the given size and the skip button full width
     * at the same height.
     */
    protected void setAnswerSizes(int size) {
        int margin = (int) ResourcesHelper.getDimension(R.dimen.answers_padding_vertical);
        int padding = (int) ResourcesHelper.getDimension(R.dimen.answers_padding_horizontal);
        answersLayout.setPadding(padding, margin, padding, margin);
        // Set button size
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) likeButton.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        likeButton.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) dislikeButton.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        dislikeButton.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) skipButton.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = size;
        skipButton.setLayoutParams(layoutParams);
    }

    /**
     * Hides the like panel with an animation, then continues the pack
     */
    public void hideAnswerPanel() {
        // The overlay becomes clickable at once. The panel is hidden and the pack continues only
        // after the hide animation's duration; that delayed step is dropped if the holder is
        // unbound first.
        fragment.setOverlayClickable(true);
        answersLayout.startAnimation(hideAnimation);
        handler.postDelayed(() -> {
            if (answersLayout != null) {
                answersLayout.setVisibility(View.GONE);
            }
            handlePackCompletion();
        }, hideAnimation.getDuration());
    }

    /**
     * The wrong-answer sound depends on the mode, and the logo image shakes horizontally by 10
     * pixels.
     */
    protected void showWrongAnswer() {
        SoundManager.getInstance()
                .playSound(ConfigManager.getInstance().isMultipleChoiceMode() ?
                        R.raw.wrong_answer_mc : R.raw.wrong_answer);
        Animation shakeAnim = new TranslateAnimation(0f, 10f, 0f, 0f);
        ViewAnimationHelper.animateAnimations(logoImage, 500,
                new int[]{36}, shakeAnim);
    }

    protected void playCorrectSound() {
        SoundManager.getInstance()
                .playSound(ConfigManager.getInstance().isMultipleChoiceMode() ?
                        R.raw.correct_answer_mc : R.raw.correct_answer);
    }

    /**
     * Multiple-choice hints come from the fragment's current attempt, or start from zeros when
     * there is none. Keyboard hints and clues are restored from the stored keyboard game data for
     * this logo.
     */
    public LogoHints createHints(Logo logo) {
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            if (fragment.getCurrentAttempt() != null) {
                return new LogoHints(logo, fragment.getCurrentAttempt());
            } else {
                return new LogoHints(logo, 0, 0);
            }
        }
        LogoHints hints = new LogoSingleHints(logo, KBGameData.getLogoHints(logo),
                KBGameData.getLogoClues(logo));
        return hints;
    }

    /**
     * The adapter gets the computed row height, and the list is laid out at that fixed size
     * without nested scrolling.
     */
    private void setupAnswersRecycler(int optionHeight) {
        if (activity == null) {
            return;
        }
        CrashReporter.logBreadcrumb("LogoViewHolder", "setAnswersRecyclerView");
        answersAdapter = new AnswerOptionsAdapter(this, logo, optionHeight);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        answersRecycler.setLayoutManager(layoutManager);
        answersRecycler.setAdapter(answersAdapter);
        answersRecycler.setHasFixedSize(true);
        answersRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * Shows the like panel and wires its buttons. The tags set here are the strings onLikeClicked
     * compares against, and skip shares the same one-tap guard.
     */
    public void setupLikeButtons() {
        if (answersLayout != null) {
            answersLayout.startAnimation(showAnimation);
            answersLayout.setVisibility(View.VISIBLE);
        }
        if (likeButton != null) {
            likeButton.setTag("like_button");
            likeButton.setOnClickListener((v) -> onLikeClicked(v));
        }
        if (dislikeButton != null) {
            dislikeButton.setTag("dislike_button");
            dislikeButton.setOnClickListener((v) -> onLikeClicked(v));
        }

        if (skipButton != null) {
            skipButton.setOnClickListener((v) -> {
                if (answerSubmitted) return;
                answerSubmitted = true;
                hideAnswerPanel();
            });
        }
    }

    /**
     * Only the first tap per logo counts. The like or dislike is saved only when
     * addLikedAndDislikedLogo returns true, and the tag decides which list it goes to.
     */
    public void onLikeClicked(View v) {
        if (answerSubmitted) return;
        answerSubmitted = true;

        v.setSelected(!v.isSelected());

        // Save the seen liked and disliked logo
        if (logo.addLikedAndDislikedLogo()) {
            if (v.getTag().toString().equals("like_button")) {
                GamePrefs.addLikedLogo(logo.getLid());
            } else if (v.getTag().toString().equals("dislike_button")) {
                GamePrefs.addDislikedLogo(logo.getLid());
            }
        }

        hideAnswerPanel();
    }

    /**
     * Unlocks scrolling according to navEnabled and marks an ad as wanted. An unsolved logo gets
     * its play state and watch-video button, and the banner and hint timer are refreshed.
     */
    public void onLogoShown() {
        fragment.setScrollEnabled(navEnabled);
        fragment.setOverlayClickable(false);

        videoAdPending = true;

        if (!isSolved()) {
            showUnsolvedState();
            ConfigManager.getInstance().isMultipleChoiceMode();
            updateRewardedVideoButton();
        }

        PlayFragment fragment = getPlayFragment();
        if (fragment != null && (ConfigManager.getInstance().isMultipleChoiceMode()
                || ConfigManager.getInstance().isKbSequenceFlow())) {
            // The banner event carries one-based progress: logoIndex 2 in a 20-logo pack sends
            // "3/20".
            fragment.forwardBannerEvent((logoIndex + 1) + "/" + pack.getLogosCount());
        }
        updateBannerAd();
        if (fragment != null) {
            fragment.restartHintTimer();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onConfirm() {
        if (activity instanceof AdManager.AdManagerProvider) {
            AdManager manager = ((AdManager.AdManagerProvider) activity).getAdManager();
            if (manager != null) {
                manager.showRewardedVideo(ConfigManager.getInstance().getHintsPerVideo(),
                        "watch_video_logo_item", this);
            } else {
                onRewardedUnavailable();
            }
        }

        // Hide the watch video button shortly after
        if (rewardedVideoTimer != null) {
            rewardedVideoTimer.cancel();
        }
        // onFinish runs after 1.5 seconds, hides the button and then rechecks ad readiness, which
        // may show it again.
        rewardedVideoTimer = new CountDownTimer(1500, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (watchVideoButton != null) {
                    watchVideoButton.setVisibility(View.GONE);
                }
                updateRewardedVideoButton();
            }
        }.start();

    }

    @Override
    public void onRewardedUnavailable() {
        if (activity != null) {
            AdManager.showPromptDialog(activity);
        }
    }

    public void onViewUnbound() {
        // Undoes what binding set up: the auth listener, keyboard, tutorial, video timer, list
        // adapter resources in multiple-choice mode, Rx disposables and every queued Handler step.
        CrashReporter.logBreadcrumb("LogoViewHolder", "onUnbindView");

        if (listenerManager != null) {
            listenerManager.removeListener(this);
        }
        // Release the keyboard
        if (answerKeyboard != null) {
            answerKeyboard.reset();
            answerKeyboard = null;
        }
        // Clear tutorial references
        if (tutorialHelper != null) {
            tutorialHelper.dismiss();
            tutorialHelper.destroy();
        }
        // Release video button resources
        if (rewardedVideoTimer != null) {
            rewardedVideoTimer.cancel();
            rewardedVideoTimer = null;
        }

        // Clear MC answers adapter resources
        if (answersAdapter != null) {
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                answersAdapter.release();
            }
        }

        // Dispose all rx disposables
        if (disposables != null && !disposables.isDisposed()) {
            LogHelper.logDebug("LogoViewHolder", "LogoFragment Total disposable instances: "
                    + disposables.size());
            disposables.dispose();
        }

        // Remove all pending callbacks of the handler
        if (handler != null) {
            // Passing null removes every pending runnable, including scheduled moves to the next
            // logo and panel hides.
            handler.removeCallbacksAndMessages(null);
        }
    }

    // Called by the adapter to bind a logo
    public void onBindView(Logo logo, int index) {
        // Binds a logo at a pager index. Without an activity the failure is recorded and nothing
        // is bound.
        CrashReporter.logBreadcrumb("LogoViewHolder", "onBindView called before");
        LogHelper.logDebug("TestBackStack", "LogoViewHolder onBindView " + index);
        if (activity == null) {
            FirebaseCrashlytics.getInstance()
                    .recordException(new IllegalStateException("LogoViewHolder onBindView Activity is null!"));
            return;
        }

        this.logo = logo;
        this.logoIndex = index;
        pack = Game.packs.getPack(logo.getPid());

        // Navigation is on by default, off in multiple-choice mode, and in sequence keyboard flow
        // off until the pack is completed.
        navEnabled = true;
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            navEnabled = false;
        } else if (ConfigManager.getInstance().isKbSequenceFlow()) {
            if (!pack.isCompleted()) {
                navEnabled = false;
            }
        }

        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            // Multiple choice logos start unanswered on every bind
            logo.setAnswered(false);
        }

        resetDefaults();
        // A fresh container each bind, because onViewUnbound disposes the previous one.
        disposables = new CompositeDisposable();

        if (listenerManager != null) {
            listenerManager.addListener(this);
        }

        logoImage.setContentDescription(ResourcesHelper.getString(R.string.logo_image_description)
                .replace("[object]", ResourcesHelper.getString(R.string.object_name)));
        if (animatedHintText != null) {
            animatedHintText.setVisibility(View.GONE);
        }
        hideHintTools();
        startBlinkAnimation();
        updateQuestionView();
        updateLogoImage();
        updateImageCredit();
        updateCategoryText();
        updateRatingView();

        // A solved keyboard logo shows its answer panel without stats or prompts; multiple-choice
        // logos always start unanswered.
        if (isSolved() && !ConfigManager.getInstance().isMultipleChoiceMode()) {
            showSolvedState(false);
        }
        showReminderToast();

        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            // With an invalid height, binding stops here, so the answer list is not attached and
            // no tutorial is created.
            answerOptionHeight = calcAnswerOptionHeight();
            // Can't operate recyclerview if size is invalidated
            if (answerOptionHeight == -1) {
                LogHelper.logErrorMessage("LogoViewHolder",
                        "mcAnswerOptionHeight invalid");
                return;
            }
            setupAnswersRecycler(answerOptionHeight);
        } else {
            updateNavButtons();
        }
        showTutorial();

        CrashReporter.logBreadcrumb("LogoViewHolder", "onBindView called after");
    }

    /**
     * Hides the hint tools before showHintButtons scales them back in.
     */
    private void hideHintTools() {
        CrashReporter.logBreadcrumb("LogoViewHolder", "setPreAnimationForHintTools");
        if (nextHintButton != null) nextHintButton.setVisibility(View.GONE);
        if (revealButton != null) revealButton.setVisibility(View.GONE);
        if (clue1Button != null) clue1Button.setVisibility(View.GONE);
        if (clue2Button != null) clue2Button.setVisibility(View.GONE);
        if (logoActionButton != null) logoActionButton.setVisibility(View.GONE);
        if (twitterShareButton != null) twitterShareButton.setVisibility(View.GONE);
        if (watchVideoButton != null) watchVideoButton.setVisibility(View.GONE);
    }

    /**
     * Wires the share and tweet buttons; both act only when the device is online.
     */
    private void setupShareButtons() {
        ShareHelper shareHelper = ((ShareHelper.ShareHelperProvider) activity).getShareHelper();
        ((MatchFlowController.MatchFlowHost) activity).getMatchFlowController();

        logoActionButton.setOnClickListener(v -> {
            if (activity != null) {
                AppUtils.runIfOnline(activity, () -> shareHelper.share(ShareBundleFactory.createShareBundle(logo)));
            } else {
                LogHelper.logDebug("LogoViewHolder", "Activity is null");
            }
        });

        twitterShareButton.setOnClickListener(v -> {
            if (activity == null) {
                LogHelper.logDebug("LogoViewHolder", "Activity is null");
                return;
            }
            AppUtils.runIfOnline(activity, () -> {
                EventLogger.logEventParam(activity, "social_share", "channel", "Twitter");
                // The shared link is the tweet card endpoint followed by the logo id.
                String shareUrl = ApiEndpoints.twitterCardUrl + logo.getLid();
                try {
                    TweetComposer.Builder builder = new TweetComposer.Builder(activity);
                    builder.text(ResourcesHelper.getString(R.string.share_tweet_text)
                            .replace("[object_lower]", ResourcesHelper.getString(R.string.object_lower)));
                    builder.url(new URL(shareUrl));
                    File file = new File("asdasdas");
                    Uri uri = FileUriHelper.getUriForFile(activity, file);
                    // An image is attached only when FileUriHelper returns a URI. URL and
                    // missing-activity errors are recorded instead of crashing.
                    if (uri != null) {
                        builder.image(uri);
                    }
                    builder.show();
                } catch (MalformedURLException | ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            });
        });
    }

    /**
     * Builds the play state for an unsolved logo once per bind: content view, keyboard, fresh
     * hints, hint tools, share buttons and the tutorial.
     */
    private void showUnsolvedState() {
        if (activity == null) {
            return;
        }
        if (unsolvedViewShown) {
            LogHelper.logDebug("LogoViewHolder", "setUnsolvedView blocked");
            return;
        }
        unsolvedViewShown = true;

        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (unsolvedView != null) {
            unsolvedView.setVisibility(View.GONE);
        }

        boolean tutorialActive;
        if (tutorialHelper != null) {
            tutorialHelper.refreshEnabled();
            tutorialActive = tutorialHelper.isEnabled();
        } else {
            tutorialActive = false;
        }

        // The keyboard is set up knowing whether the tutorial is active, and this holder listens
        // for filled answers.
        if (!ConfigManager.getInstance().isMultipleChoiceMode() && activity != null) {
            answerKeyboard = new KeyboardHelper(activity, logo);
            answerKeyboard.addListener(this);
            answerKeyboard.setup(rootView, tutorialActive);
        }

        // Hints are recreated here, replacing any made earlier during this bind.
        hints = createHints(logo);
        updateHintButtons();
        showHintButtons(0);

        if (!ConfigManager.getInstance().isMultipleChoiceMode()) {
            if (answerKeyboard != null) {
                // Keys appear without a per-key delay
                int keyDelay = 0 / answerKeyboard.getKeyCount();
                answerKeyboard.animateKeysIn(400, 0, keyDelay);
            }
        }

        setupShareButtons();
        showHintAnimation();
        updateRewardedVideoButton();

        if (animatedHintText != null) {
            animatedHintText.setOnClickListener(v -> {
                if (!DialogHelper.hasFragmentTag(StoreDialog.DIALOG_TAG, getFragmentManager())) {
                    DialogHelper.showStoreDialog(getFragmentManager());
                }
            });
        }
        watchVideoButton.setOnClickListener(v -> showHintsDialog());

        // The tutorial helper exists only if showTutorial ran. In multiple-choice mode it starts
        // 300 ms later, after the answer list's next layout, because provideTargetView needs the
        // correct row to be attached.
        if (tutorialHelper != null) {
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                // Show the tutorial once the answer list has been laid out
                handler.postDelayed(() -> AppUtils.runOnNextLayout(answersRecycler,
                        () -> tutorialHelper.show()), 300);
            } else {
                tutorialHelper.setTargetView(answerKeyboard.getKeyboardView());
                tutorialHelper.show();
            }
        }
    }

    /**
     * The rating prompt runs only when no queued dialog or pending achievement is showing, no
     * interstitial was just shown, and either none has been shown yet or more than half the
     * configured interval has passed since the last one; with 60, that means over 30 seconds.
     */
    private void maybeShowRatingAd(AdManager adManager, boolean interstitialAdShown) {
        int interval = adManager.getSecondsSinceLastLogoAd();
        boolean timePassedAfterInterstitialShown = interval > Config.interstitial_ad_interval / 2;

        LogHelper.logDebug("RateUsHelper : timePassedAfterInterstitialShown", timePassedAfterInterstitialShown + "");
        LogHelper.logDebug("RateUsHelper : interstitial_ad_show", interstitialAdShown + "");
        LogHelper.logDebug("RateUsHelper : timePassedAfterInterstitialShown", timePassedAfterInterstitialShown + "");
        LogHelper.logDebug("RateUsHelper : getInterstitialShowCount = 0", (adManager.getInterstitialCount() == 0) + "");

        // The rate us prompt is not shown over dialogs, pending achievements or an interstitial
        if (!QueuedDialogFragment.isAnyShowing() && AchievementDetector.pendingQueue.isEmpty()
                && !interstitialAdShown
                && (timePassedAfterInterstitialShown || adManager.getInterstitialCount() == 0)) {
            reportLogosSolved();
        } else {
            LogHelper.logDebug("LogoViewHolder", "Ads won't show. It does not meet conditions");
        }
    }

    /**
     * Empty in this class; a subclass may override it.
     */
    protected void onAnswerIndexChanged(int correctAnswerIndex) {
    }

    @Override
    public void onAnswerChanged(String value) {

    }
}
