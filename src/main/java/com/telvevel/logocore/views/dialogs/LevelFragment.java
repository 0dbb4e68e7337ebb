/*
 * Announces a new player level using the HintRewardDialog layout. newInstance stores the level in
 * the arguments. onCreateView reads it into the public level field, puts it in the title and
 * subtitle, and loads a badge image asynchronously as the subtitle's background.
 */
package com.telvevel.logocore.views.dialogs;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LevelFragment extends HintRewardDialog {

    /**
     * Stays -1 until onCreateView has read the arguments.
     */
    public int level = -1;

    public static LevelFragment newInstance(int lvl) {
        Bundle args = new Bundle();
        args.putInt("level", lvl);
        LevelFragment fragment = new LevelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        level = getArguments().getInt("level");
        // The number replaces "[level]" in the title string, so level 7 gives "7".
        String titleStr = ResourcesHelper.getString(R.string.level_up_title).replace("[level]", level + "");
        headerText.setText(R.string.level_up_header);
        titleText.setText(titleStr);
        subtitleText.setText(level + "");
        subtitleText.setVisibility(View.VISIBLE);

        decorImage.setVisibility(View.GONE);
        AppUtils.loadDrawable(R.drawable.level_badge, new SimpleImageLoadingListener() {
            @SuppressLint("NewApi")
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The badge loads asynchronously, so the dialog may already be detached when it
                // arrives. In that case the bitmap is dropped.
                if (getActivity() == null) {
                    return;
                }
                AppUtils.setBackgroundBitmap(subtitleText, loadedImage);
            }
        });
        return rootView;
    }
}
