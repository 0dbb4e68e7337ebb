/*
 * Fills the views inherited from HintRewardDialog with an info header, title and image, and hides
 * the subtitle. The close button's text is set here, and a tap dismisses the dialog.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

public class InfoFragment extends HintRewardDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        String header = getResources().getString(R.string.info_header);
        String stickersLabel = ResourcesHelper.getString(R.string.info_title);
        headerText.setText(header);
        titleText.setText(stickersLabel);
        subtitleText.setVisibility(View.GONE);
        // LevelFragment hides this image, so it is made visible explicitly rather than left to the
        // layout.
        decorImage.setVisibility(View.VISIBLE);
        AppUtils.loadDrawableInto(R.drawable.info_image, decorImage);
        closeButton.setText(getResources().getString(R.string.close));
        closeButton.setOnClickListener(view -> dismissAllowingStateLoss());
        return rootView;
    }
}
