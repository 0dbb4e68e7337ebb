/*
 * Builds a full-screen promotional dialog. onCreateView finds its views, decorates them with
 * drawables that load asynchronously, and brings them in with staggered entrance animations;
 * onStart then stretches the window to the whole screen, sets the window animation and plays a
 * sound. Image-load callbacks do nothing if the fragment has no activity when they arrive, because
 * they can complete after the dialog is gone. Whether the "more soon" line and the cross-promotion
 * text are shown depends on a Config flag and on the host activity's cross-promotion helper.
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
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.AnimationEndListener;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;

import app.lanvitec.CrossPromoteHelper;
import com.telvevel.logocore.R;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PromotionDialog extends QueuedDialogFragment {
    /**
     * Root of the inflated layout. It is protected along with the view fields below, so subclasses
     * can reach them after onCreateView.
     */
    protected View rootView;

    protected TextView titleText;
    protected TextView subtitleText;
    protected TextView moreSoonText;
    protected TextView secondaryText;
    protected ImageView iconImage;
    protected ImageView bannerImage;
    protected TextView captionText;
    protected TextView closeButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.promotionDialog, container, false);

        titleText = rootView.findViewById(R.id.promoTitle);
        iconImage = rootView.findViewById(R.id.promoIcon);
        subtitleText = rootView.findViewById(R.id.promoSubtitle);
        moreSoonText = rootView.findViewById(R.id.promoMoreSoon);
        secondaryText = rootView.findViewById(R.id.promoLanviTec);
        closeButton = rootView.findViewById(R.id.closeButton);
        bannerImage = rootView.findViewById(R.id.promoBanner);
        captionText = rootView.findViewById(R.id.promoCaption);

        // The gradient view is optional. A radial replacement is built only when the layout
        // provides an ImageView that already holds a GradientDrawable.
        final ImageView gradient = (ImageView) rootView.findViewById(R.id.promoGradient);
        if(gradient != null && gradient.getDrawable() instanceof GradientDrawable) {
            final int[] colors = {
                ResourcesHelper.getColor(R.color.promoGradientStart),
                ResourcesHelper.getColor(R.color.promoGradientEnd)
            };

            final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // The radius is half the larger screen dimension. On a 1080x1920 screen it is 960, so
            // from the centre at (0.5, 0.5) it reaches exactly the top and bottom edges.
            gradientDrawable.setGradientRadius((AppInfo.getInstance().getScreenWidth() > AppInfo.getInstance().getScreenHeight() ?
                AppInfo.getInstance().getScreenWidth() : AppInfo.getInstance().getScreenHeight()) / 2);
            gradientDrawable.setGradientCenter(0.5f, 0.5f);

            gradient.setImageDrawable(gradientDrawable);
        }

        final ImageView bg = (ImageView) rootView.findViewById(R.id.promoBackground);
        if(bg != null) {
            AppUtils.loadDrawable(R.drawable.promoBackground, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The load completes later and off the creation path, so the views are left
                    // alone if the fragment is detached by then.
                    if(getActivity() == null) {
                        return;
                    }

                    bg.setImageBitmap(loadedImage);
                    
                    ViewAnimationHelper.scaleToFillScreen(bg);
                    ViewAnimationHelper.animate(bg, 12500, new int[] { 30, 50 }, new ViewAnimationHelper.AnimationSpec(2, 18));
                }
            });
        }

        if(this.iconImage != null) {
            AppUtils.loadDrawableInto(R.drawable.promoIcon, this.iconImage);
        }
        
        // One loaded bitmap becomes the background of both the title and the caption.
        AppUtils.loadDrawable(R.drawable.promoTextBackground, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(getActivity() == null) {
                    return;
                }

                AppUtils.setBackgroundBitmap(titleText, loadedImage);
                AppUtils.setBackgroundBitmap(captionText, loadedImage);
            }
        });

        AppUtils.loadDrawableInto(R.drawable.promoBanner, bannerImage);

        if(this.iconImage != null) {
            // This is deferred to the next layout because getHeight() returns 0 until the icon has
            // been measured, and the measured height is the second value of the distance array.
            AppUtils.runOnNextLayout(this.iconImage, () -> {
                float[] distance = {
                    0, iconImage.getHeight()
                };

                ViewAnimationHelper.animateWithDelay(iconImage, 300, 800, new int[] { 34 }, new ViewAnimationHelper.AnimationSpec(3, 16), new ViewAnimationHelper.AnimationSpec(1, 20, distance));
            });
        }

        // All seven entrance calls share the same animation arguments and differ only in the extra
        // delay argument: none for the title, 300 for the subtitle, 600 for "more soon", 900 for
        // the close button and secondary text, and 1200 for the banner and caption. The views
        // therefore appear in that order.
        ViewAnimationHelper.animate(this.titleText, 750, new int[] { 31 }, new ViewAnimationHelper.AnimationSpec(0, 16));
        ViewAnimationHelper.animateWithDelay(this.subtitleText, 750, 300, new int[] { 31 }, new ViewAnimationHelper.AnimationSpec(0, 16));
        ViewAnimationHelper.animateWithDelay(this.moreSoonText, 750, 600, new int[] { 31 }, new ViewAnimationHelper.AnimationSpec(0, 16));
        ViewAnimationHelper.animateWithDelay(this.closeButton, 750, 900, new int[] { 31 }, new ViewAnimationHelper.AnimationSpec(0, 26));
        ViewAnimationHelper.animateWithDelay(this.secondaryText, 750, 900, new int[] { 31 }, new ViewAnimationHelper.AnimationSpec(0, 26));
        ViewAnimationHelper.animateWithDelay(this.bannerImage, 750, 1200, new int[] { 31 }, new ViewAnimationHelper.AnimationSpec(0, 16));
        ViewAnimationHelper.animateWithDelay(this.captionText, 750, 1200, new int[] { 31 }, new ViewAnimationHelper.AnimationSpec(0, 16));

        // This reads the Animation that animateWithDelay attached to the banner just above, and
        // starts the follow-up banner animation only when the entrance one ends.
        bannerImage.getAnimation().setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ViewAnimationHelper.animateWithDelay(bannerImage, 1000, 100, new int[] { 35, 50 }, new ViewAnimationHelper.AnimationSpec(4, 27));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // The app name string replaces "[app_name]" in the subtitle template.
        subtitleText.setText(ResourcesHelper.getString(R.string.promoSubtitle).replace("[app_name]", "" + ResourcesHelper.getString(R.string.appName)));

        // When the message is disabled the line is set to GONE, so it takes up no space in the
        // layout.
        if(Config.packs_more_soon_message_enabled) {
            moreSoonText.setText(ResourcesHelper.getString(R.string.packsMoreSoon).replace("[pack_object_plural]", ResourcesHelper.getString(R.string.packObjectPlural)));
            moreSoonText.setVisibility(View.VISIBLE);
        }
        else {
            moreSoonText.setVisibility(View.GONE);
        }

        //cross promo
        if(secondaryText != null && getActivity() != null) {
            // The host activity must implement CrossPromoteHelper.HelperHost. The text is visible
            // only when the helper reports apps to show.
            final CrossPromoteHelper crossPromote = ((CrossPromoteHelper.HelperHost) getActivity()).getHelper();
            secondaryText.setVisibility(crossPromote.hasOurApps() ? View.VISIBLE : View.GONE);
            secondaryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list of apps is opened only if runIfOnline finds the device online.
                    AppUtils.runIfOnline(getActivity(), new AppUtils.VoidCallback() {
                        @Override
                        public void call() {
                            crossPromote.showOurApps();
                        }
                    });
                }
            });
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if(dialog != null) {
            // The layout is set in onStart because the dialog window exists by then. MATCH_PARENT
            // in both directions lets the promotion cover the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
        }

        // The sound plays every time onStart runs, including when the dialog comes back to the
        // foreground.
        SoundManager.getInstance().playSound(R.raw.promoSound);
    }
}
