/*
 * Reuses the hint reward dialog layout as a static information panel about packs. It fills the
 * header and title from string templates, hides the subtitle, shows a fixed image and turns the
 * close button into a plain dismiss.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

public class PackInfoDialog extends HintRewardDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited views written below must be ready once this super call returns.
        super.onCreateView(inflater, container, savedInstanceState);

        String menuText = getResources().getString(R.string.pack_info_pack_name);
        String packText = getResources().getString(R.string.pack_object);

        // Both placeholders are filled from string resources, so the header needs no runtime data.
        String header = getResources().getString(R.string.pack_info_header)
                .replace("[pack_name]", menuText)
                .replace("[pack_object]", packText);

        String subTitle = ResourcesHelper.getString(R.string.pack_info_title)
                .replace("[pack_name]", menuText);

        headerText.setText(header);
        titleText.setText(subTitle);
        subtitleText.setVisibility(View.GONE);

        decorImage.setVisibility(View.VISIBLE);
        AppUtils.loadDrawableInto(R.drawable.pack_info_image, decorImage);

        closeButton.setText(getResources().getString(R.string.pack_info_button));
        closeButton.setOnClickListener(v -> dismissAllowingStateLoss());

        return rootView;
    }
}
