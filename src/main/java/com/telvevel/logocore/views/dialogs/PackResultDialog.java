/*
 * Shows the end-of-pack screen: score percentage, answer count, a title and subtitle chosen by
 * score band, the pack image, and a line about what unlocks next. Creating the instance already
 * awards the base hint amount. The continue button then offers a rewarded video. If no video can
 * be shown, an interstitial or a direct claim gives the hints a second time, and the displayed
 * count is doubled. When an interstitial is shown, the claim waits in rewardPending until
 * onResume. Closing goes back one screen in the activity and then dismisses the dialog.
 */
package com.telvevel.logocore.views.dialogs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.telvevel.logocore.helpers.ViewAnimationHelper;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AnimationEndListener;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.BaseActivity;
import com.telvevel.logocore.views.MainActivity;

import com.telvevel.logocore.R;

import java.util.Random;

public class PackResultDialog extends BaseDialog implements AdManager.RewardedListener {

    private View rootView;
    private LTextView packNameText;
    private LTextView percentText;
    private LTextView answersText;
    private LTextView extraText;
    private LTextView messageTitleText;
    private LTextView messageSubtitleText;
    private LTextView dailyPuzzleText;
    private LImageView packImage;
    private LTextView closeButton;
    private Pack pack;
    private LinearLayout container;
    private int percentage;
    private int hintsAmount;
    /**
     * Read once in onCreateView; both daily-puzzle methods use this copy.
     */
    private Pack nextPack;
    private LTextView hintsText;
    private View hintsView;
    private View continueButton;
    private LImageView hintsIcon;
    /**
     * Stays null when the hint section is hidden or the activity has no ad manager, and the reward
     * paths check for that.
     */
    private AdManager rewardHandler;
    /**
     * Set when an interstitial was shown in place of a reward, so onResume can grant the hints
     * once the user returns.
     */
    private boolean rewardPending;

    public static PackResultDialog newInstance(Pack pack, int percentage, int hintsAmount) {

        Bundle args = new Bundle();
        args.putSerializable("pack", pack);
        args.putInt("hintsAmount", hintsAmount);
        args.putInt("percentage", percentage);

        // The base hints are granted here, before the dialog is shown; any later claim adds the
        // same amount again.
        User.getInstance().awardHints(hintsAmount);

        PackResultDialog fragment = new PackResultDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_FullScreenDialogHints);
        setWindowAnimations(R.style.SlideAnimation);
        // The dialog cannot be dismissed with back or an outside tap; it closes only through
        // finishResult.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Makes the window background transparent so the layout's own gradient and images show at
        // the edges.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        pack = (Pack) getArguments().getSerializable("pack");
        hintsAmount = getArguments().getInt("hintsAmount");
        percentage = getArguments().getInt("percentage");

        nextPack = Game.packs.getNextPackToUnlock();

        rootView = inflater.inflate(R.layout.dialog_pack_result, container, false);
        packNameText = (LTextView) rootView.findViewById(R.id.packNameText);
        percentText = (LTextView) rootView.findViewById(R.id.percentText);
        answersText = (LTextView) rootView.findViewById(R.id.answersText);
        messageTitleText = (LTextView) rootView.findViewById(R.id.messageTitleText);
        messageSubtitleText = (LTextView) rootView.findViewById(R.id.messageSubtitleText);
        this.container = (LinearLayout) rootView.findViewById(R.id.container);
        this.extraText = (LTextView) rootView.findViewById(R.id.extraText);
        packImage = (LImageView) rootView.findViewById(R.id.packImage);
        dailyPuzzleText = (LTextView) rootView.findViewById(R.id.dailyPuzzleText);
        closeButton = (LTextView) rootView.findViewById(R.id.resultCloseButton);


        ImageView colorOverlay = rootView.findViewById(R.id.imageGradient);
        if (colorOverlay != null && colorOverlay.getDrawable() instanceof GradientDrawable) {
            int[] colors = {
                    ResourcesHelper.getColor(R.color.gradient_color_1_texture),
                    ResourcesHelper.getColor(R.color.gradient_color_1_texture_transparent),
            };
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // The radius is half the larger screen side, so the radial gradient covers the screen
            // in either orientation; for example, 1080 by 1920 gives a radius of 960.
            int screenTallestSize = AppInfo.getInstance().getScreenWidth() > AppInfo.getInstance().getScreenHeight() ?
                    AppInfo.getInstance().getScreenWidth() : AppInfo.getInstance().getScreenHeight();
            gradientDrawable.setGradientRadius(screenTallestSize / 2);
            gradientDrawable.setGradientCenter(0.5f, 0.5f);
            colorOverlay.setImageDrawable(gradientDrawable);
        }

        final ImageView backgroundView = (ImageView) rootView.findViewById(R.id.cloudsImage);
        // The cloud background is loaded only for packs with a perfect score.
        if (backgroundView != null && MCGameData.isPackPerfectScore(pack.getPid())) {

            AppUtils.loadDrawable(R.drawable.bg_clouds, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The load finishes asynchronously, so the callback does nothing if the
                    // fragment is no longer attached.
                    if (getActivity() == null)
                        return;

                    backgroundView.setImageBitmap(loadedImage);

                    ViewAnimationHelper.scaleToFillScreen(backgroundView);

                    ViewAnimationHelper.animate(backgroundView,
                            12500, new int[]{30, 50},
                            new ViewAnimationHelper.AnimationSpec(2, 18));
                }
            });
        }

        // load pack image
        loadPackImage();

        setupMessages();

        percentText.setText(percentage + "%");
        answersText.setText((pack.getAnswersCount() + "/" + pack.getLogosCount()));

        // update pack name
        packNameText.setText(pack.getName());

        setupHintsView();

        updateDailyPuzzleVisibility();

        // The button disables itself before finishing, so a double tap cannot run goBack twice.
        closeButton.setOnClickListener(v -> {
            v.setClickable(false);
            finishResult();
        });

        ViewAnimationHelper.animateWithDelay(messageTitleText, 1000, 250,
                new int[]{32},
                new ViewAnimationHelper.AnimationSpec(0, 16));

        ViewAnimationHelper.animateWithDelay(messageSubtitleText, 1000, 750,
                new int[]{32},
                new ViewAnimationHelper.AnimationSpec(0, 16));

        ViewAnimationHelper.animateWithDelay(dailyPuzzleText, 1000, 250,
                new int[]{},
                new ViewAnimationHelper.AnimationSpec(3, 16));

        ViewAnimationHelper.animateWithDelay(closeButton, 1000, 250,
                new int[]{},
                new ViewAnimationHelper.AnimationSpec(3, 16));

        return rootView;
    }

    private void setupHintsView() {
        hintsView = rootView.findViewById(R.id.hintsContainer);
        // With zero or negative hints the section is hidden and its child views and continue
        // button are never looked up or wired.
        if (hintsAmount <= 0) {
            hintsView.setVisibility(View.GONE);
            return;
        }
        hintsText = (LTextView) rootView.findViewById(R.id.hintsText);
        continueButton = rootView.findViewById(R.id.continueButton);
        hintsIcon = (LImageView) rootView.findViewById(R.id.hintsIcon);
        hintsView.setVisibility(View.VISIBLE);
        hintsText.setText("+" + hintsAmount);

        ViewAnimationHelper.animate(hintsView, 1000, new int[]{31},
                new ViewAnimationHelper.AnimationSpec(0, 16));
        // This relies on ViewAnimationHelper.animate having set an animation on the view; when
        // that entrance animation ends, a second animation starts on the same view.
        hintsView.getAnimation().setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ViewAnimationHelper.animate(hintsView, 1000, new int[]{35, 50},
                        new ViewAnimationHelper.AnimationSpec(0, 20, new float[]{1.0f, 1.0f}, new float[]{0.9f, 0.9f}));
            }
        });

        if (continueButton != null) {
            if (getActivity() != null) {
                // The ad manager comes from MainActivity, and this dialog registers itself as the
                // rewarded listener before the button is shown.
                rewardHandler = ((MainActivity) getActivity()).getAdManager();
                if (rewardHandler != null) {
                    rewardHandler.setRewardedListener(this);
                }
            }

            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(view ->
                    AppUtils.runIfOnline(getActivity(), () -> {
                        // If the activity is gone or finishing, or there is no ad manager, the
                        // flow falls back to onRewardedUnavailable instead of showing a video.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (rewardHandler != null) {
                                rewardHandler.showRewardedVideo(hintsAmount, "pack_result", this);
                                return;
                            }
                        }
                        onRewardedUnavailable();
                    }));
        }
    }

    private void loadPackImage() {
        // which image to use
        String imageUrl = MCGameData.isPackPerfectScore(pack.getPid()) ?
                pack.getLargeCompletionImageUrl() :
                pack.getLargeImageUrl();

        // Load image
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, packImage);
        packImage.setVisibility(View.VISIBLE);
    }

    private void finishResult() {

        // goBack runs only while the fragment is attached to a BaseActivity that is not finishing;
        // the dismissal after it has its own guard.
        if (isAdded() && getActivity() instanceof BaseActivity && !getActivity().isFinishing()) {
            ((BaseActivity) getActivity()).goBack(1);
        }

        if (dialog != null && isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    private void applyDoubledHints() {
        // Stops the looping hint animation before showing the final count.
        hintsView.clearAnimation();
        // The doubled figure matches the total: for 5 hints, 5 were awarded in newInstance and
        // claimHints adds 5 more, so "+10" is shown.
        hintsText.setText("+" + (hintsAmount * 2));
        if (continueButton != null) {
            // The button is disabled and marked activated so it cannot start a second reward.
            continueButton.setClickable(false);
            continueButton.setActivated(true);
            if (hintsIcon != null) {
                hintsIcon.setImageResource(R.drawable.ic_hints_doubled);
            }
        }
    }

    private void setupMessages() {

        final String[] packFailedMsgs = {
                ResourcesHelper.getString(R.string.pack_result_title_low_1),
                ResourcesHelper.getString(R.string.pack_result_title_low_2)
        };

        final String[] packFailedPercentileMsgs = {
                ResourcesHelper.getString(R.string.pack_result_title_mid_1),
                ResourcesHelper.getString(R.string.pack_result_title_mid_2)
        };

        final String[] packPassedMsgs = {
                ResourcesHelper.getString(R.string.pack_result_title_high_1),
                ResourcesHelper.getString(R.string.pack_result_title_high_2)
        };

        final String[] packScoreMsgs = {
                ResourcesHelper.getString(R.string.pack_result_title_perfect)
        };


        final String[] packFailedSubtitles = {
                ResourcesHelper.getString(R.string.pack_result_subtitle_low_1),
                ResourcesHelper.getString(R.string.pack_result_subtitle_low_2)
        };

        // The middle band uses the same subtitle strings as the low band.
        final String[] packFailedPercentileSubtitles = {
                ResourcesHelper.getString(R.string.pack_result_subtitle_low_1),
                ResourcesHelper.getString(R.string.pack_result_subtitle_low_2)
        };

        final String[] packPassedSubtitles = {
                ResourcesHelper.getString(R.string.pack_result_subtitle_high)
        };

        final String[] packScoreSubtitles = {
                ResourcesHelper.getString(R.string.pack_result_subtitle_perfect)
        };

        String msg = "";
        String subtitle = "";
        // The bands are below 30, 30 to 69, 70 to 99, and 100 or more; for example, 45 falls in
        // the middle band, and any negative value falls in the lowest.
        if (percentage < 30) {
            String[] items = packFailedMsgs;
            // A new Random is built for each pick, so the title and subtitle are chosen
            // independently.
            msg = items[new Random().nextInt(items.length)];
            items = packFailedSubtitles;
            subtitle = items[new Random().nextInt(items.length)];
        } else if (percentage >= 30 && percentage < 70) {
            String[] items = packFailedPercentileMsgs;
            msg = items[new Random().nextInt(items.length)];
            items = packFailedPercentileSubtitles;
            subtitle = items[new Random().nextInt(items.length)];
        } else if (percentage >= 70 && percentage < 100) {
            String[] items = packPassedMsgs;
            msg = items[new Random().nextInt(items.length)];
            items = packPassedSubtitles;
            subtitle = items[new Random().nextInt(items.length)];
        } else if (percentage >= 100) {
            String[] items = packScoreMsgs;
            msg = items[new Random().nextInt(items.length)];
            items = packScoreSubtitles;
            subtitle = items[new Random().nextInt(items.length)];
        }

        messageTitleText.setText(msg);
        messageSubtitleText.setText(subtitle);
    }

    @Override
    public void onRewardedUnavailable() {
        // If there is no ad manager, or no interstitial is shown, the hints are claimed and
        // doubled at once; otherwise the grant waits for onResume.
        if (rewardHandler == null || !rewardHandler.tryShowInterstitialCounted("pack_result_fallback")) {
            claimHints();
            applyDoubledHints();
        } else {
            rewardPending = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Grants the hints after an interstitial, then clears the flag so a later resume does not
        // grant them again.
        if (rewardPending) {
            claimHints();
            applyDoubledHints();
            rewardPending = false;
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Only the display changes here; claimHints is not called on this path.
        applyDoubledHints();
    }

    private void claimHints() {
        // Adds the base amount a second time and, when attached, shows the hints-earned dialog for
        // that amount.
        User.getInstance().awardHints(hintsAmount);
        if (getActivity() != null) {
            DialogHelper.showHintsEarnedDialog(getActivity().getSupportFragmentManager(), hintsAmount);
        }
    }

    protected void updateDailyPuzzleText() {
        dailyPuzzleText.setVisibility(View.VISIBLE);
        // While the player has solved fewer logos than the daily puzzle needs, the line counts
        // down to it; for example, an unlock amount of 20 with 15 solved gives "5".
        if (User.getInstance().getSpStats().getLogosSolved() < Config.daily_puzzle_unlock_amount && Config.daily_puzzle_enabled) {
            String txt = getResources().getString(R.string.unlock_next_pack_message);
            txt = txt.replace("[logos_left]", "" + (Config.daily_puzzle_unlock_amount - User.getInstance().getSpStats().getLogosSolved()));
            txt = txt.replace("[next_pack]", getResources().getString(R.string.daily_puzzle_name));
            dailyPuzzleText.setText(txt);
        } else if (nextPack != null) {
            String txt = getResources().getString(R.string.unlock_next_pack_message);
            txt = txt.replace("[logos_left]", "" + nextPack.getUnlockRemainingAnswersCount());
            txt = txt.replace("[next_pack]", nextPack.getName());
            dailyPuzzleText.setText(txt);
        } else {
            dailyPuzzleText.setVisibility(View.GONE);
        }
    }

    private void updateDailyPuzzleVisibility() {
        if (nextPack != null) {
            int answersLeft = nextPack.getUnlockRemainingAnswersCount();
            // The line is hidden when 4 or more answers remain (except exactly 10) and the daily
            // puzzle is already unlocked; for example, 3 or 10 answers left still show it.
            if (answersLeft >= 4 && answersLeft != 10 && User.getInstance().getSpStats().getLogosSolved() >= Config.daily_puzzle_unlock_amount) {
                dailyPuzzleText.setVisibility(View.GONE);
            } else {
                updateDailyPuzzleText();
            }
        } else {
            dailyPuzzleText.setVisibility(View.GONE);
        }
    }
}
