/*
 * Base for dialogs that show a hint reward with an animated header, icon and badge, and offer a
 * rewarded video that doubles the count shown on the badge. putHintArguments writes the arguments,
 * and onCreateView reads them back. setupHintViews then links the badge and the video button to
 * the activity's AdManager, with this dialog registered as its rewarded listener. If no video can
 * play, an interstitial is tried: when one is shown, the grant waits for onResume through
 * rewardPending; when none is, hints are awarded at once. onDestroyView clears the listener, and
 * onStart makes the window full screen and plays a sound.
 */
package com.telvevel.logocore.views.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.ViewAnimationHelper;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AnimationEndListener;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.MainActivity;

import com.telvevel.logocore.R;

/**
 * Subclasses supply the concrete dialog; implementing AdManager.RewardedListener lets the ad
 * manager report a finished video or an unavailable one back to this instance.
 */
public abstract class HintRewardDialog extends QueuedDialogFragment implements AdManager.RewardedListener {

    /**
     * Inflated layout; setupHintViews looks its views up here, so it must be assigned before that
     * call.
     */
    protected View rootView;
    protected TextView headerText;
    protected TextView closeButton;
    protected ImageView iconImage;
    protected TextView titleText;
    protected TextView subtitleText;
    protected ImageView decorImage;
    protected View hintBadge;
    /**
     * hintCountText, watchVideoButton and checkImage are looked up only when hintsAmount is
     * positive, so they stay null otherwise.
     */
    protected TextView hintCountText;
    protected View watchVideoButton;
    protected ImageView checkImage;
    /**
     * Zero or less hides the badge and skips the whole video setup.
     */
    private int hintsAmount = 0;
    /**
     * Placement names passed to the ad manager for the video and for the interstitial fallback;
     * replaced by the argument values whenever arguments exist.
     */
    private String rewardVideoSource = "";
    private String interstitialFallbackSource = "";

    /**
     * Writes the three values onCreateView reads back, under the same keys. When isFreeEnabled is
     * false the hints are credited right here, before any dialog is shown; the flag itself is not
     * stored in the bundle.
     */
    protected static void putHintArguments(Bundle args, int hintsAmount, boolean isFreeEnabled,
                                           String rewardVideoSource, String interstitialFallbackSource) {
        args.putInt("hintsAmount", hintsAmount);
        args.putString("rewardVideoSource", rewardVideoSource);
        args.putString("interstitialFallbackSource", interstitialFallbackSource);

        if (!isFreeEnabled) {
            User.getInstance().awardHints(hintsAmount);
        }
    }

    /**
     * Set only when the layout has a video button and an activity is attached; while it is null, a
     * click goes straight to the fallback path and awards the hints directly.
     */
    private AdManager rewardManager;
    /**
     * True after an interstitial was shown in place of the video; onResume awards the hints on
     * return and then resets it.
     */
    private boolean rewardPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without arguments the defaults remain (0 hints), which hides the badge and the video
        // option.
        if (getArguments() != null) {
            hintsAmount = getArguments().getInt("hintsAmount");
            rewardVideoSource = getArguments().getString("rewardVideoSource");
            interstitialFallbackSource = getArguments().getString("interstitialFallbackSource");
        }

        rootView = inflater.inflate(R.layout.hintRewardDialog, container, false);

        headerText = rootView.findViewById(R.id.headerText);
        iconImage = rootView.findViewById(R.id.iconImage);
        titleText = rootView.findViewById(R.id.titleText);
        subtitleText = rootView.findViewById(R.id.subtitleText);
        decorImage = rootView.findViewById(R.id.decorImage);
        closeButton = rootView.findViewById(R.id.closeButton);

        final ImageView shadowOverlay = rootView.findViewById(R.id.shadowOverlay);
        // The overlay is rebuilt only when the layout has the view and its drawable is already a
        // GradientDrawable.
        if(shadowOverlay != null && shadowOverlay.getDrawable() instanceof GradientDrawable)
        {
            final int[] colors = { ResourcesHelper.getColor(R.color.gradientStart), ResourcesHelper.getColor(R.color.gradientEnd) };
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);

            // The radius below applies to the radial type; on a 1080 x 1920 screen it is 1920 / 2
            // = 960 pixels, using integer division.
            gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // Radius is half of the larger screen dimension
            gradient.setGradientRadius((AppInfo.getInstance().getScreenWidth() > AppInfo.getInstance().getScreenHeight()
                    ? AppInfo.getInstance().getScreenWidth() : AppInfo.getInstance().getScreenHeight()) / 2);
            gradient.setGradientCenter(0.50f, 0.50f);

            shadowOverlay.setImageDrawable(gradient);
        }

        final ImageView animImageView = rootView.findViewById(R.id.animatedImage);
        if(animImageView != null) {

            AppUtils.loadDrawable(R.drawable.animatedBackground, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Loading completes asynchronously, so a fragment that has been detached by
                    // then leaves the view untouched.
                    if (getActivity() == null)
                        return;

                    animImageView.setImageBitmap(loadedImage);
                    ViewAnimationHelper.scaleToFillScreen(animImageView);
                    ViewAnimationHelper.animate(animImageView, 12500, new int[]{30, 50 }, new ViewAnimationHelper.AnimationSpec(2, 18));
                }
            });

        }

        if(iconImage != null) {
            AppUtils.loadDrawableInto(R.drawable.dialogIcon, iconImage);
        }

        AppUtils.loadDrawable(R.drawable.headerBackground, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Same detach guard as the animated background above.
                if(getActivity() == null)
                    return;

                AppUtils.setBackgroundBitmap(headerText, loadedImage);
            }
        });

        // Set up the hint badge
        setupHintViews();

        // Closing only dismisses the dialog; no hints are awarded on this path.
        closeButton.setOnClickListener(v -> dismissAllowingStateLoss());

        if(iconImage != null) {
            // Waits for the next layout pass so that iconImage.getHeight() is measured; the motion
            // path runs from 0 to that height.
            AppUtils.runOnNextLayout(iconImage, () -> {
                final float[] path = {0, (float) iconImage.getHeight()};
                ViewAnimationHelper.animateWithDelay(iconImage,300, 800, new int[]{34},
                        new ViewAnimationHelper.AnimationSpec(3, 16),
                        new ViewAnimationHelper.AnimationSpec(1, 20, path));
            });
        }

        ViewAnimationHelper.animate(headerText,1000, new int[]{31 }, new ViewAnimationHelper.AnimationSpec(0, 16));
        ViewAnimationHelper.animateWithDelay(titleText,500, 500, new int[]{34},
                new ViewAnimationHelper.AnimationSpec(1, 21));

        ViewAnimationHelper.animate(subtitleText, 1000, new int[]{31 }, new ViewAnimationHelper.AnimationSpec(0, 16));
        ViewAnimationHelper.animate(decorImage, 1000, new int[] { 31 }, new ViewAnimationHelper.AnimationSpec(0, 16));
        ViewAnimationHelper.animate(closeButton, 1000, new int[] { 31 }, new ViewAnimationHelper.AnimationSpec(0, 16));

        // Relies on the animate call above having attached an animation to subtitleText. When that
        // animation ends, a second one scaling between 1.0 and 0.9 starts on the same view.
        subtitleText.getAnimation().setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ViewAnimationHelper.animate(subtitleText, 1000, new int[] { 35, 50 }, new ViewAnimationHelper.AnimationSpec(0, 20,
                        new float[] { 1.0f, 1.0f }, new float[] { 0.9f, 0.9f }));
            }
        });

        return rootView;
    }

    /**
     * A positive amount shows the badge with a plus sign; for example, 5 hints displays "+5". Zero
     * or a negative amount hides the badge and returns before the count, button and check views
     * are looked up.
     */
    private void setupHintViews()
    {
        hintBadge = rootView.findViewById(R.id.hintBadge);

        if(hintsAmount <= 0) {
            hintBadge.setVisibility(View.GONE);
            return;
        }

        hintCountText = rootView.findViewById(R.id.hintCountText);
        watchVideoButton = rootView.findViewById(R.id.watchVideoButton);
        checkImage = rootView.findViewById(R.id.checkImage);

        hintBadge.setVisibility(View.VISIBLE);
        hintCountText.setText("+" + hintsAmount);
        ViewAnimationHelper.animate(hintBadge, 1000, new int[]{31}, new ViewAnimationHelper.AnimationSpec(0, 16));

        // Same chained animation as the subtitle: the entry animation hands over to a 1.0 to 0.9
        // scale animation on the badge.
        hintBadge.getAnimation().setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ViewAnimationHelper.animate(hintBadge, 1000, new int[]{35, 50},
                        new ViewAnimationHelper.AnimationSpec(0, 20, new float[]{1.0f, 1.0f}, new float[]{0.9f, 0.9f}));
            }
        });

        // The video option exists only if the layout has the button. The manager is fetched once
        // here, and this dialog is registered so results come back to onRewardedVideoCompleted or
        // onRewardedUnavailable.
        if(watchVideoButton != null) {
            if(getActivity() != null) {
                rewardManager = ((MainActivity) getActivity()).getAdManager();
                if(rewardManager != null) {
                    rewardManager.setRewardedListener(this);
                }
            }

            watchVideoButton.setVisibility(View.VISIBLE);
            watchVideoButton.setOnClickListener((View v) -> {
                // The click acts only while online. A live, non-finishing activity and a manager
                // are needed for the video; otherwise the fallback runs directly.
                AppUtils.runIfOnline(getActivity(), () -> {
                    if(getActivity() != null && !getActivity().isFinishing() && rewardManager != null) {
                        rewardManager.showRewardedVideo(hintsAmount, rewardVideoSource, this);
                    } else
                    {
                        // Video can't be shown, use the fallback
                        onRewardedUnavailable();
                    }
                });
            });
        }
    }

    /**
     * Credits hintsAmount hints and, if the fragment is still attached, shows the hints-earned
     * dialog; both fallback outcomes use it.
     */
    private void awardHintsAndShowDialog()
    {
        User.getInstance().awardHints(hintsAmount);

        if(getActivity() != null)
            DialogHelper.showHintsEarnedDialog(getActivity().getSupportFragmentManager(), hintsAmount);
    }

    /**
     * Stops the badge animation, shows twice the amount (5 becomes "+10"), and makes the button
     * unclickable and activated so it cannot be used again. This depends on hintCountText, which
     * is only set for a positive amount.
     */
    private void showDoubledReward() {
        hintBadge.clearAnimation();
        hintCountText.setText("+" + (hintsAmount * 2));

        if(watchVideoButton != null) {
            watchVideoButton.setClickable(false);
            watchVideoButton.setActivated(true);
        }

        if(checkImage != null) {
            checkImage.setImageResource(R.drawable.checkMark);
        }
    }

    /**
     * If the interstitial is shown, the award is deferred until onResume, so it happens after the
     * user comes back from the ad. Otherwise the hints are awarded and shown doubled right away.
     */
    @Override
    public void onRewardedUnavailable() {
        boolean isInterstitialShown = (rewardManager != null) && rewardManager.tryShowInterstitialCounted(interstitialFallbackSource);
        if(isInterstitialShown) {
            rewardPending = true;
        } else {
            awardHintsAndShowDialog();
            showDoubledReward();
        }
    }

    /**
     * Only updates the badge display; this method makes no awardHints call.
     */
    @Override
    public void onRewardedVideoCompleted() {
        showDoubledReward();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared after awarding, so only the first resume following an interstitial
        // awards the hints.
        if(rewardPending) {
            awardHintsAndShowDialog();
            showDoubledReward();
            rewardPending = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters this dialog so the ad manager stops calling back into a dialog whose views
        // are gone.
        if(rewardManager != null) {
            rewardManager.setRewardedListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        LogHelper.logDebug("BasicDialog", "" + this);

        // getDialog() is null when the fragment is not shown as a dialog, and then the full-screen
        // size and window animation are skipped.
        final Dialog dialog = getDialog();
        if(dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
        }

        // Plays on every start, including when the app returns from the background.
        SoundManager.getInstance().playSound(R.raw.dialogSound);
    }
}
