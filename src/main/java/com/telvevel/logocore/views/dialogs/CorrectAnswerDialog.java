/*
 * Shows the screen after a correct answer: the logo name, random praise lines, a hint bonus badge
 * that a rewarded video marks as doubled and, outside daily puzzles, a progress or rank message,
 * like and dislike buttons, a wiki link and rate-us or feedback buttons. A LogoViewHolder acts as
 * listener; once its logo image is laid out, a copy of that image flies into the dialog and the
 * like buttons then appear. AdManager reports back through the RewardedListener methods; when an
 * interstitial replaces the video, hints are granted in onResume. Closing through a button or a
 * vote asks every holder except daily ones for the next logo.
 */
package com.telvevel.logocore.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.ViewAnimationHelper;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.engagement.FeedbackHelper;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackTypeStats;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AnimationEndListener;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LImageButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.LogoDailyViewHolder;
import com.telvevel.logocore.views.MainActivity;
import com.telvevel.logocore.views.WikiActivity;
import com.telvevel.logocore.views.adapters.LogoViewHolder;

import app.ratedialog.RateUsHelper;

import com.telvevel.logocore.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

public class CorrectAnswerDialog extends ListenerDialog implements AdManager.RewardedListener {
    public final static String TAG = CorrectAnswerDialog.class.getSimpleName();
    protected RelativeLayout rootLayout;
    LImageView backgroundImage;
    LinearLayout wikiLayout;
    LImageView logoImage;
    TextView hintTextTop;
    TextView hintTextBottom;
    TextView titleText;
    LImageView decorImage;
    TextView hintsCountLabel;
    View hintsBadgeView;
    View hintsRewardView;
    LImageView hintsIconImage;
    LTextView messageText;
    Button rateUsButton;
    Button feedbackButton;
    Button closeButton;
    protected View likeDislikeLayout;
    protected LImageButton likeButton;
    protected LImageButton dislikeButton;
    LTextView hintsCountText;
    LImageView wikiImage;
    TextView wikiLabel;

    Logo logo;
    /**
     * Next pack to unlock, read in onCreateView. It may be null, and the message code checks for
     * that.
     */
    Pack pack;
    /**
     * Posts the delayed like-button reveal and the close after a vote; onDestroyView drops
     * whatever is still pending.
     */
    final Handler handler = new Handler();
    /**
     * Read from the "isDaily" argument. newInstance does not put it, and Bundle.getBoolean then
     * yields false. When true, setupPanels is skipped.
     */
    boolean isDaily = false;
    /**
     * Hint bonus from the arguments. Zero or less hides the bonus badge, and a doubled reward
     * displays twice this value.
     */
    private int hintsAmount = 0;
    /**
     * Source names passed to the AdManager for the rewarded video and for the interstitial tried
     * when no video can be shown.
     */
    private String rewardVideoSource = "";
    private String interstitialFallbackSource = "";
    /**
     * Set when a fallback interstitial was shown; onResume then grants and displays the hints once
     * and clears the flag.
     */
    private boolean pendingRewardRefresh;
    /**
     * Set by the first like or dislike tap so that later taps are ignored until the dialog closes.
     */
    protected boolean likeClickLocked = false;
    /**
     * Taken from MainActivity in setupHintsReward. When there is no activity or manager it stays
     * null, and reward taps then take the fallback path.
     */
    protected AdManager rewardManager;


    public CorrectAnswerDialog() {
    }

    public static CorrectAnswerDialog newInstance(LogoViewHolder listener, Logo logo) {
        CorrectAnswerDialog dialog = new CorrectAnswerDialog();
        dialog.setListener(listener);
        Bundle args = new Bundle();
        args.putSerializable("logo", logo);
        // autoAward is true here, so putHintArguments only stores the hint amount and credits
        // nothing yet.
        putHintArguments(args, logo.getAwardedHintsAmount(), true, "correct_answer", "correct_answer_fallback");
        dialog.setArguments(args);
        return dialog;
    }

    private void setupHintsReward(View rootView) {
        hintsBadgeView = rootView.findViewById(R.id.hints_amount_layout);
        // With no positive bonus the badge is hidden and no reward views are looked up, so
        // hintsCountText and hintsRewardView stay null.
        if (hintsAmount <= 0) {
            hintsBadgeView.setVisibility(View.GONE);
            return;
        }
        hintsCountText = rootView.findViewById(R.id.hint_amount_textview);
        hintsRewardView = rootView.findViewById(R.id.try_now_button_border);
        hintsIconImage = rootView.findViewById(R.id.try_now_button_icon);
        hintsBadgeView.setVisibility(View.VISIBLE);
        // Shows the base bonus, for example "+3" for three hints; applyHintsReward later replaces
        // it with the doubled value.
        hintsCountText.setText("+" + hintsAmount);
        ViewAnimationHelper.animate(hintsBadgeView, 1000, new int[]{31},
                new ViewAnimationHelper.AnimationSpec(0, 16));
        // Chains a second animation onto the one just started. This relies on
        // ViewAnimationHelper.animate leaving its animation on the view, since getAnimation() is
        // read straight away.
        hintsBadgeView.getAnimation().setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ViewAnimationHelper.animate(hintsBadgeView, 1000, new int[]{35, 50},
                        new ViewAnimationHelper.AnimationSpec(0, 20, new float[]{1.f, 1.f}, new float[]{0.9f, 0.9f}));
            }
        });

        if (hintsRewardView != null) {
            if (getActivity() != null) {
                // Assumes the host is MainActivity. Registering as rewarded listener lets the
                // manager call onRewardedVideoCompleted and onRewardedUnavailable.
                rewardManager = ((MainActivity) getActivity()).getAdManager();
                if (rewardManager != null) {
                    rewardManager.setRewardedListener(this);
                }
            }
            hintsRewardView.setVisibility(View.VISIBLE);
            // Runs through AppUtils.runIfOnline. Inside it, a missing or finishing activity or a
            // missing manager goes to onRewardedUnavailable instead of the video.
            hintsRewardView.setOnClickListener(v -> AppUtils.runIfOnline(getActivity(), () -> {
                if (getActivity() == null || getActivity().isFinishing() || rewardManager == null) {
                    onRewardedUnavailable();
                } else {
                    rewardManager.showRewardedVideo(hintsAmount, rewardVideoSource, this);
                }
            }));
        }
    }


    /**
     * Credits the hints to the user even when no activity is attached; only the hints-earned
     * dialog depends on the activity.
     */
    private void grantHints() {
        User.getInstance().awardHints(hintsAmount);
        if (getActivity() != null) {
            DialogHelper.showHintsEarnedDialog(getActivity().getSupportFragmentManager(), hintsAmount);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Only updates the badge to the doubled display; this method credits no hints.
        applyHintsReward();
    }

    private void closeDialog() {
        // Dismissing with state loss allowed lets the close work even after the activity has saved
        // its state.
        this.dismissAllowingStateLoss();
        // Daily view holders are not asked to schedule a next logo.
        if (listener != null && !(listener instanceof LogoDailyViewHolder)) {
            listener.scheduleNextLogo(0);
        }
    }

    private void applyHintsReward() {
        // Needs the reward views from setupHintsReward, so it applies only when the bonus was
        // positive. With hintsAmount 3 the label becomes "+6", the reward button stops taking taps
        // and is marked activated, and the icon switches to the doubled image.
        hintsBadgeView.clearAnimation();
        hintsCountText.setText("+" + (hintsAmount * 2));
        if (hintsRewardView != null) {
            hintsRewardView.setClickable(false);
            hintsRewardView.setActivated(true);
            if (hintsIconImage != null) {
                hintsIconImage.setImageResource(R.drawable.ic_hints_doubled);
            }
        }
    }

    private void showFeedbackButton() {
        feedbackButton.setVisibility(View.VISIBLE);
        feedbackButton.setOnClickListener(view -> {
            FeedbackHelper feedbackHelper = new FeedbackHelper(getActivity());
            feedbackHelper.open();
        });
    }

    private void setupLikeDislike() {
        // Skipped when the layout lacks the like block or Config turns the feature off.
        if (likeDislikeLayout == null || !Config.like_and_dislike_enabled) {
            return;
        }
        likeDislikeLayout.setVisibility(View.VISIBLE);
        // Both buttons start INVISIBLE, so they keep their place until scheduleLikeReveal shows
        // them. onLikeDislikeClick compares the tags set here.
        likeButton.setVisibility(View.INVISIBLE);
        likeButton.setTag("like_button");
        likeButton.setOnClickListener(this::onLikeDislikeClick);
        dislikeButton.setVisibility(View.INVISIBLE);
        dislikeButton.setTag("dislike_button");
        dislikeButton.setOnClickListener(this::onLikeDislikeClick);
        // A logo without an image has no fly-in animation to wait for, so its buttons are revealed
        // at once; otherwise animateImageToTarget schedules them.
        if (!logo.hasImage()) {
            scheduleLikeReveal(0);
        }
    }

    private void showProgressMessage() {
        // Multiple choice mode shows no progress message at all.
        if (!ConfigManager.getInstance().isMultipleChoiceMode()) {
            if (pack != null) {
                int answersLeft = pack.getUnlockRemainingAnswersCount();

                // The unlock message is chosen when 3 or exactly 10 answers are left, or when
                // fewer logos are solved than Config.daily_puzzle_unlock_amount. With 5 left and
                // enough solved, the percentile and rank are shown instead.
                if (answersLeft < 4 || answersLeft == 10 || User.getInstance().getSpStats().getLogosSolved() < Config.daily_puzzle_unlock_amount) {
                    this.showDailyPuzzleMessage();
                } else {
                    this.showPercentileAndRank();
                }
            } else {
                this.showPercentileAndRank();
            }
        }
    }

    private boolean setupRateUsButton() {
        // Returns false only when the rate-us button is made visible and true whenever it is
        // hidden. setupPanels passes this value to FeedbackHelper.isFeedbackAllowed. Assumes the
        // activity implements RateUsHelper.HelperProvider.
        if (Config.rate_us_button_enabled && getActivity() != null) {
            RateUsHelper helper = ((RateUsHelper.HelperProvider) getActivity()).getRateUsHelper();
            if (helper.checkDialogConditions(User.getInstance().getSpStats().getLogosSolved())) {
                rateUsButton.setVisibility(View.VISIBLE);
                rateUsButton.setOnClickListener(view -> {
                    helper.showWithSource("correct_answer_dialog");
                    // Set on each tap after the flow is started, so the AnswerDialogListener
                    // receives this dialog's outcome.
                    helper.setCallback(new AnswerDialogListener(CorrectAnswerDialog.this));
                });
                return false;
            } else {
                rateUsButton.setVisibility(View.GONE);
            }
        } else {
            rateUsButton.setVisibility(View.GONE);
        }
        return true;
    }

    private void setRandomMessages() {
        String[] topMessages = {
                ResourcesHelper.getString(R.string.correct_answer_title_1),
                ResourcesHelper.getString(R.string.correct_answer_title_2),
                ResourcesHelper.getString(R.string.correct_answer_title_3)
        };
        String[] bottomMessages = {
                ResourcesHelper.getString(R.string.correct_answer_subtitle_1),
                ResourcesHelper.getString(R.string.correct_answer_subtitle_2),
                ResourcesHelper.getString(R.string.correct_answer_subtitle_3)
        };

        // Top and bottom lines are drawn independently, so any of the nine pairings can appear.
        hintTextTop.setText(topMessages[new Random().nextInt(topMessages.length)]);

        hintTextBottom.setText(bottomMessages[new Random().nextInt(bottomMessages.length)]);
    }

    private void showPercentileAndRank() {
        int typeId = Game.getTypeId();
        PackTypeStats packTypeStats = Game.packTypesStatsViewModel.getTypeStats(typeId);
        // Returns silently when the current pack type has no stats.
        if (packTypeStats == null) {
            return;
        }

        int answersCount = Game.answers.getTypeAnswersCount(typeId);
        final double userPercentile = packTypeStats.calculateUserPercentile(answersCount);
        final int userRank = (int) packTypeStats.calculateUserRank(answersCount);
        // Also returns for zero, negative or NaN percentiles, because the negated comparison is
        // true for all of them.
        if (!(userPercentile > 0)) {
            return;
        }

        // Truncates to two decimals instead of rounding, so 12.349 is shown as "12.34".
        DecimalFormat df = new DecimalFormat("#0.00");
        df.setRoundingMode(RoundingMode.DOWN);

        if (Config.user_percentile_enabled) {
            String message = ResourcesHelper.getString(R.string.user_percentile_text)
                    .replace("[type_name]", Game.packTypesViewModel.getNameById(typeId))
                    .replace("[user_percentile]", "<b>" + df.format(userPercentile) + "</b>");
            messageText.setText(Html.fromHtml(message));
            messageText.setVisibility(View.VISIBLE);
        }
        // A user_rank_enabled value of 1 always shows the rank. A value of 2 shows it only for a
        // rank at or below the minimum or a high enough percentile, so rank 40 with minimum 50 is
        // shown. Any other value never shows it.
        boolean showRank = Config.user_rank_enabled == 1 ||
                (Config.user_rank_enabled == 2 && (
                        userRank <= Config.user_rank_min_show_rank ||
                                userPercentile >= Config.user_rank_min_show_percentile));
        if (showRank) {
            final NumberFormat nf = NumberFormat.getIntegerInstance();
            String userRankText = nf.format(userRank);
            final String message = ResourcesHelper.getString(R.string.user_rank_text)
                    .replace("[user_rank]", "<b>" + userRankText + "</b>")
                    .replace("[user_rank_total]", "<b>" + packTypeStats.getTotal() + "</b>");
            // Uses the same view as the percentile, so when both are shown the rank text replaces
            // the percentile text.
            messageText.setText(Html.fromHtml(message));
            messageText.setVisibility(View.VISIBLE);
        }
    }

    private void setupWikiLink() {
        if (wikiLayout == null) {
            return;
        }
        if (logo.hasWiki()) {
            final Context context = getActivity();
            wikiLayout.setVisibility(View.VISIBLE);
            // With a link, both the image and the label open WikiActivity with the logo's name and
            // link. The context is captured now and checked for null when tapped.
            if (logo.hasLink()) {
                View.OnClickListener openFullWiki = v -> AppUtils.runIfOnline(context, () -> {
                    if (context != null) {
                        Intent intent = new Intent(context.getApplicationContext(), WikiActivity.class);
                        intent.putExtra("name", logo.getName());
                        intent.putExtra("link", logo.getLink());
                        startActivity(intent);
                    }
                });
                wikiImage.setClickable(true);
                wikiImage.setOnClickListener(openFullWiki);
                wikiLabel.setVisibility(View.VISIBLE);
                wikiLabel.setClickable(true);
                wikiLabel.setOnClickListener(openFullWiki);
                ViewAnimationHelper.animateWithDelay(wikiLayout, 1000, 240,
                        new int[0], new ViewAnimationHelper.AnimationSpec(3, 16));
            } else {
                // Without a link the wiki block stays visible, but the label is hidden and nothing
                // in the block reacts to taps.
                wikiImage.setClickable(false);
                wikiLabel.setVisibility(View.GONE);
                wikiLabel.setClickable(false);
            }
        } else {
            wikiLayout.setVisibility(View.GONE);
        }
    }

    private void setupPanels() {
        this.showProgressMessage();
        this.setupLikeDislike();
        this.setupWikiLink();
        // setupRateUsButton sets the rate button's visibility, and its result decides whether the
        // feedback button is offered.
        boolean rateDialogNotShown = FeedbackHelper.isFeedbackAllowed(setupRateUsButton());
        if (rateDialogNotShown) {
            this.showFeedbackButton();
        }
    }

    /**
     * Shows the like and dislike buttons after the given delay.
     */
    private void scheduleLikeReveal(long delay) {
        // Same guard as setupLikeDislike, so nothing is posted when the feature is off.
        if (likeDislikeLayout == null || !Config.like_and_dislike_enabled) {
            return;
        }

        handler.postDelayed(() -> {
            if (likeButton != null && dislikeButton != null) {
                likeButton.setVisibility(View.VISIBLE);
                dislikeButton.setVisibility(View.VISIBLE);

                ViewAnimationHelper.animateWithDelay(likeButton, 750, 0,
                        new int[]{31},
                        new ViewAnimationHelper.AnimationSpec(0, 16));
                ViewAnimationHelper.animateWithDelay(dislikeButton, 750, 0,
                        new int[]{31},
                        new ViewAnimationHelper.AnimationSpec(0, 16));
            }
        }, delay);

        // Lifts the like block above its siblings, including any flying copy that
        // animateImageToTarget has just added. Relaying out the parent makes the new order take
        // effect.
        likeDislikeLayout.bringToFront();
        likeDislikeLayout.getParent().requestLayout();
    }

    public void onLikeDislikeClick(View view) {
        // The lock makes the first tap the only vote; the dialog closes 100 ms after it.
        if (likeClickLocked) {
            return;
        }
        likeClickLocked = true;

        view.setSelected(!view.isSelected());
        // record the vote on the logo; prefs are updated only when the logo accepts it
        if (logo.addLikedAndDislikedLogo()) {
            // The tag from setupLikeDislike decides which list the logo's id joins.
            if (view.getTag().toString().equals("like_button")) {
                GamePrefs.addLikedLogo(logo.getLid());
            } else if (view.getTag().toString().equals("dislike_button")) {
                GamePrefs.addDislikedLogo(logo.getLid());
            }
        }

        handler.postDelayed(this::closeDialog, 100);
    }

    @Override
    protected int getWindowAnimations() {
        return R.style.dialog_window_animation;
    }

    public void onLogoLayoutReady() {
        if (listener == null) {
            return;
        }
        // The dummy image in the dialog is the target the logo copy flies to.
        final ImageView dummyImage = rootLayout.findViewById(R.id.hint__logo_image);
        if (listener.getLogoImageView() != null) {
            // A holder image with zero width or height is not laid out yet, so the copy waits for
            // its next layout pass.
            if (listener.getLogoImageView().getWidth() == 0 ||
                    listener.getLogoImageView().getHeight() == 0) {
                AppUtils.runOnNextLayout(listener.getLogoImageView(), () -> setLogoImage(dummyImage, listener));
            } else {
                setLogoImage(dummyImage, listener);
            }
        }
    }

    public void onDialogDismissed() {
        if (this.listener != null) {
            // Lets the holder switch to its solved display; the custom dialog's back press calls
            // this.
            this.listener.showSolved();
        }
    }

    protected void showDailyPuzzleMessage() {
        // While the daily puzzle is enabled and still locked, shows how many logos remain to
        // unlock it: with an unlock amount of 20 and 15 solved, [logos_left] becomes 5.
        if (User.getInstance().getSpStats().getLogosSolved() < Config.daily_puzzle_unlock_amount && Config.daily_puzzle_enabled) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(getResources().getString(R.string.logos_left_to_unlock).replace("[logos_left]", "" +
                    (Config.daily_puzzle_unlock_amount - User.getInstance().getSpStats().getLogosSolved()))
                    .replace("[next_pack]", getResources().getString(R.string.daily_puzzle_title)));
        } else {
            // Otherwise, if there is a pack left to unlock, shows its remaining answer count and
            // name.
            if (pack != null) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(getResources().getString(R.string.logos_left_to_unlock).replace("[logos_left]", "" +
                        (pack.getUnlockRemainingAnswersCount())).replace("[pack_name]", pack.getName())
                        .replace("[next_pack]", pack.getName()));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog_theme);
        setWindowAnimations(R.style.dialog_window_animation);
        // Outside taps and back presses do not cancel the dialog through the default path;
        // onCreateDialog adds its own back handling.
        setCancelable(false);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a listener or activity the default dialog is used, and onCreateView then
        // dismisses at once when the listener is missing.
        if (listener == null || getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        // back press closes the dialog only outside multiple choice mode
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (!ConfigManager.getInstance().isMultipleChoiceMode()) {
                    // Besides dismissing, tells the holder to show its solved state.
                    dismissAllowingStateLoss();
                    onDialogDismissed();
                }
            }
        };
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        CrashReporter.logBreadcrumb("CorrectAnswerDialog", "OnCreateView");
        // Without a listener the dialog cannot report back to the holder, so it dismisses itself,
        // records a non-fatal report and returns no view.
        if (listener == null) {
            this.dismissAllowingStateLoss();
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(this + " : LogoViewHolder instance is null"));
            return null;
        }
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        logo = (Logo) getArguments().getSerializable("logo");
        isDaily = getArguments().getBoolean("isDaily");
        hintsAmount = getArguments().getInt("hintsAmount");
        rewardVideoSource = getArguments().getString("rewardVideoSource");
        interstitialFallbackSource = getArguments().getString("interstitialFallbackSource");

        pack = Game.packs.getNextPackToUnlock();

        rootLayout = (RelativeLayout) inflater.inflate(R.layout.correct_answer_dialog, container, false);
        backgroundImage = rootLayout.findViewById(R.id.background_image);
        logoImage = rootLayout.findViewById(R.id.logo_image);
        hintTextTop = rootLayout.findViewById(R.id.hints_text2);
        hintTextBottom = rootLayout.findViewById(R.id.hints_text1);
        titleText = rootLayout.findViewById(R.id.title);
        decorImage = rootLayout.findViewById(R.id.decor_image);
        hintsCountLabel = rootLayout.findViewById(R.id.hint_amount_textview);
        messageText = rootLayout.findViewById(R.id.message_text);
        rateUsButton = rootLayout.findViewById(R.id.rate_us_button);
        feedbackButton = rootLayout.findViewById(R.id.feedback_button);
        closeButton = rootLayout.findViewById(R.id.continue_playing_button);
        likeDislikeLayout = rootLayout.findViewById(R.id.like_dislike_layout);
        likeButton = rootLayout.findViewById(R.id.like_button);
        dislikeButton = rootLayout.findViewById(R.id.dislike_button);
        wikiLayout = rootLayout.findViewById(R.id.wiki_block);
        wikiImage = rootLayout.findViewById(R.id.wiki_image);
        wikiLabel = rootLayout.findViewById(R.id.wiki_label);


        messageText.setVisibility(View.GONE);
        if (listener != null) {
            // The holder calls onLogoLayoutReady through this callback; onDestroyView clears it
            // again.
            listener.setImageCallback(this::onLogoLayoutReady);
        }

        titleText.setText(logo.getName().toUpperCase());

        // replace the placeholder gradient with a radial one sized to the screen
        if (logoImage != null && logoImage.getDrawable() instanceof GradientDrawable) {
            int[] colors;
            colors = new int[]{
                    ResourcesHelper.getColor(R.color.gradient_start),
                    ResourcesHelper.getColor(R.color.gradient_end)};

            GradientDrawable gDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    colors);
            gDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // Picks the larger screen side, so on a 1080 by 1920 screen the radius is 1920 / 2 =
            // 960.
            int greatestScreenDimension = AppInfo.getInstance().getScreenWidth() <
                    AppInfo.getInstance().getScreenHeight() ?
                    AppInfo.getInstance().getScreenHeight() :
                    AppInfo.getInstance().getScreenWidth();
            gDrawable.setGradientRadius(greatestScreenDimension / 2);
            gDrawable.setGradientCenter(0.5f, 0.5f);

            logoImage.setImageDrawable(gDrawable);
        }

        if (backgroundImage != null) {
            AppUtils.loadDrawable(R.drawable.correct_answer_background, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The image loads asynchronously, so a result that arrives after the dialog
                    // has left its activity is ignored.
                    if (getActivity() == null) {
                        return;
                    }
                    backgroundImage.setImageBitmap(loadedImage);
                    ViewAnimationHelper.scaleToFillScreen(backgroundImage);
                    ViewAnimationHelper.animate(backgroundImage, 12500, new int[]{30, 50},
                            new ViewAnimationHelper.AnimationSpec(2, 18));
                }
            });
        }

        this.setRandomMessages();
        setupHintsReward(rootLayout);
        closeButton.setOnClickListener(view -> {
            // Disabling the button on the first tap keeps a second tap from closing and scheduling
            // again.
            view.setClickable(false);
            closeDialog();
        });

        // Daily puzzles skip the progress, like, wiki and rate or feedback setup.
        if (!isDaily) {
            this.setupPanels();
        } else {
            messageText.setVisibility(View.GONE);
        }

        ViewAnimationHelper.animateWithDelay(hintTextTop, 1000, 250,
                new int[]{32},
                new ViewAnimationHelper.AnimationSpec(0, 16));
        ViewAnimationHelper.animateWithDelay(hintTextBottom, 1000, 750,
                new int[]{32},
                new ViewAnimationHelper.AnimationSpec(0, 16));
        ViewAnimationHelper.animateWithDelay(messageText, 1000, 200,
                new int[0], new ViewAnimationHelper.AnimationSpec(3, 16));
        ViewAnimationHelper.animateWithDelay(closeButton, 1000, 210,
                new int[0], new ViewAnimationHelper.AnimationSpec(3, 16));

        // Rate and feedback buttons are animated only if setupPanels made them visible, which is
        // why setupPanels runs before this point.
        if (rateUsButton.getVisibility() == View.VISIBLE) {
            ViewAnimationHelper.animateWithDelay(rateUsButton, 1000, 220,
                    new int[0], new ViewAnimationHelper.AnimationSpec(3, 16));
        }
        if (feedbackButton.getVisibility() == View.VISIBLE) {
            ViewAnimationHelper.animateWithDelay(feedbackButton, 1000, 230,
                    new int[0], new ViewAnimationHelper.AnimationSpec(3, 16));

        }
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches from the holder, cancels posted reveals and closes, and unregisters from the
        // AdManager. Without this, those callbacks could still reach the dialog after its views
        // are gone.
        if (this.listener != null) {
            this.listener.setImageCallback((LogoViewHolder.ImageLoadCallback) null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (rewardManager != null) {
            rewardManager.setRewardedListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fallback interstitial was shown in onRewardedUnavailable. Now that the dialog is in
        // front again, the hints are credited and shown once and the flag is cleared.
        if (pendingRewardRefresh) {
            grantHints();
            applyHintsReward();
            pendingRewardRefresh = false;
        }
    }

    protected static void putHintArguments(Bundle args, int hints, boolean autoAward,
                                           String rewardVideoSource, String interstitialFallbackSource) {
        args.putInt("hintsAmount", hints);
        args.putString("rewardVideoSource", rewardVideoSource);
        args.putString("interstitialFallbackSource", interstitialFallbackSource);
        // autoAward false credits the hints right away, while the arguments are built; true only
        // stores the amount.
        if (!autoAward) {
            User.getInstance().awardHints(hints);
        }
    }

    public void setLogoImage(ImageView dummyImage, LogoViewHolder listener) {
        // Assumes the holder's image holds a BitmapDrawable or nothing. The dummy gets the same
        // bitmap and size, and once it is laid out the copy flies from the holder image to it.
        BitmapDrawable drawableImage = (BitmapDrawable) (listener.getLogoImageView().getDrawable());
        if (drawableImage != null) {
            dummyImage.setImageBitmap(drawableImage.getBitmap());
        }
        ViewGroup.LayoutParams lp = dummyImage.getLayoutParams();
        lp.width = listener.getLogoImageView().getWidth();
        lp.height = listener.getLogoImageView().getHeight();
        dummyImage.setLayoutParams(lp);
        AppUtils.runOnNextLayout(dummyImage, () -> {
            if (listener.getLogoImageView() != null) {
                animateImageToTarget(rootLayout, listener.getLogoImageView(), dummyImage);
            }
        });
    }

    public void animateImageToTarget(RelativeLayout rootLayout, ImageView sourceImage, ImageView targetImage) {
        if (rootLayout == null ||
                sourceImage == null ||
                targetImage == null ||
                getContext() == null ||
                sourceImage.getDrawable() == null) {
            return;
        }
        ImageView animatedImage = new ImageView(getContext());
        BitmapDrawable drawableImage = (BitmapDrawable) sourceImage.getDrawable();
        Bitmap bitmap = drawableImage.getBitmap();
        if (bitmap != null) {
            animatedImage.setImageBitmap(bitmap);
        }
        int[] srcLocation = new int[2];
        int[] targetLocation = new int[2];
        sourceImage.getLocationInWindow(srcLocation);
        targetImage.getLocationInWindow(targetLocation);

        // Sized and padded so the bitmap starts at the source's window position while the copy
        // sits at the root's top-left. A 200 by 200 source at (100, 300) gives a 400 by 800 view
        // with 100 and 300 px padding.
        int[] animatedImageSize = new int[]{
                sourceImage.getWidth() + srcLocation[0] * 2,
                sourceImage.getHeight() + srcLocation[1] * 2};
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(animatedImageSize[0], animatedImageSize[1]);
        animatedImage.setPadding(srcLocation[0], srcLocation[1], srcLocation[0], srcLocation[1]);
        rootLayout.addView(animatedImage, relParams);
        // Moves the copy by the offset between the two window positions; a target at (400, 500)
        // shifts the source above by (300, 200).
        TranslateAnimation transparentAnim = new TranslateAnimation(0, targetLocation[0] - srcLocation[0],
                0, targetLocation[1] - srcLocation[1]);
        ViewAnimationHelper.animateAnimations(animatedImage, 1000,
                new int[]{34}, transparentAnim);

        // The like buttons appear once the flight ends, using the duration of the animation now on
        // the copy.
        scheduleLikeReveal(animatedImage.getAnimation().getDuration());
    }

    @Override
    public void onRewardedUnavailable() {
        // Tries a counted interstitial first. If none is shown or there is no manager, hints are
        // credited and shown now; otherwise crediting waits for onResume.
        boolean adShown = rewardManager != null && rewardManager.tryShowInterstitialCounted(interstitialFallbackSource);
        if (!adShown) {
            grantHints();
            applyHintsReward();
        } else {
            pendingRewardRefresh = true;
        }
    }

}
