/*
 * Shows one logo enlarged to the full screen width, in a dialog that closes on a tap on the image
 * or outside it. The logo and its solved flag travel in the fragment arguments. onCreateView reads
 * them, picks the answer image for solved logos and loads it through Universal Image Loader. It
 * adds a scrambling post-processor when the config, the pack type or the pack marks the logo as
 * scrambled. onStart then stretches the window across the screen width and sets its dim.
 */
package com.telvevel.logocore.views.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.telvevel.logocore.helpers.ImageScrambler;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.LogoImageSizes;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class LogoImageDialog extends BaseDialog {

    /**
     * Putting both values in the arguments Bundle lets the fragment system restore them when it
     * recreates the dialog.
     */
    public static LogoImageDialog newInstance(Logo logo, boolean isLogoSolved) {

        Bundle args = new Bundle();
        args.putSerializable("logo", logo);
        args.putBoolean("isLogoSolved", isLogoSolved);
        LogoImageDialog fragment = new LogoImageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without arguments the logo stays null, which skips loading and leaves nothing to
        // scramble; the solved flag defaults to false.
        Logo logo = null;
        if (this.getArguments() != null) {
            logo = (Logo)this.getArguments().getSerializable("logo");
        }

        boolean isLogoSolved = false;
        if (this.getArguments() != null)
            isLogoSolved = this.getArguments().getBoolean("isLogoSolved");

        this.dialog = this.getDialog();
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCanceledOnTouchOutside(true);

        this.setCancelable(true);

        View view = inflater.inflate(R.layout.dialog_logo_image, container, false);

        ImageView imageView = view.findViewById(R.id.logo_image);

        imageView.setContentDescription(ResourcesHelper.getString(R.string.content_description_format).replace("[object]", ResourcesHelper.getString(R.string.content_description_object)));

        // Scramble the unsolved image when its type or pack asks for it
        int typeId = Game.getTypeId();

        boolean globalScramble = AppUtils.containsInt(Config.scrambled_types, typeId);
        boolean scrambledType = Game.packTypesViewModel.getByTid(typeId).isScrambled();
        boolean scrambledPack = logo != null && Game.packs.getPack(logo.getPid()) != null &&
                Game.packs.getPack(logo.getPid()).isScrambled();

        // Final copies so the anonymous processor below can capture them.
        final Logo answerLogo = logo;
        final boolean isSolved = isLogoSolved;
        DisplayImageOptions transitionOptions = null;

        // With none of the three flags set the options stay null and the image is loaded with no
        // post-processor.
        if (globalScramble || scrambledType || scrambledPack) {
            transitionOptions = AppUtils.createOptionsBuilder()
                    .postProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap loadedImage) {
                            // Even under a scramble flag, a solved or missing logo passes through
                            // unchanged; otherwise the bitmap is scrambled using the logo id.
                            return (answerLogo != null && !isSolved) ? ImageScrambler.scramble(loadedImage, answerLogo.getLid()) : loadedImage;
                        }
                    })
                    .build();
        }

        if (logo != null) {
            String imageUrl = isLogoSolved ? logo.getAnswerImageUrl() : logo.getImageUrl();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(imageView), transitionOptions, LogoImageSizes.xlargeSize, null, null);
        }

        int screenWidth = AppInfo.getInstance().getScreenWidth();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = screenWidth;

        // Keeps the configured large-image aspect ratio at screen width, and the float cast
        // prevents integer division: for a 400x300 size on a 1080-pixel screen, 300/400*1080 gives
        // 810.
        params.height = (int)((float)Config.logo_image_size_large.y / Config.logo_image_size_large.x * screenWidth);
        imageView.setLayoutParams(params);

        imageView.setOnClickListener((v) -> {
            dismissAllowingStateLoss();
        });

        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = this.getDialog();
        this.dialog = dialog;
        // The window is sized here rather than in onCreateView; the checks skip it when no dialog
        // or window is present.
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= 14) {
                dialog.getWindow().setDimAmount(.751f);
            }
            // Passing 0 clears the window animation style, so the dialog appears and closes
            // without one.
            dialog.getWindow().setWindowAnimations(0);
        }
    }
}
