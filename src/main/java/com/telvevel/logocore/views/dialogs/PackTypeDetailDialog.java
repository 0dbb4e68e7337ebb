/*
 * Reuses the hint-reward dialog layout to explain a pack type. The PackType is read from the
 * arguments, and its image is loaded from a URL or replaced by a bundled drawable. The guide
 * message is filled by replacing two placeholders, and the subtitle is hidden. Closing goes back
 * one screen in MainActivity and dismisses the dialog.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.MainActivity;

import com.telvevel.logocore.R;

public class PackTypeDetailDialog extends HintRewardDialog {

    protected PackType packType;

    public static PackTypeDetailDialog newInstance(PackType packType) {

        Bundle args = new Bundle();
        args.putSerializable("packType", packType);

        PackTypeDetailDialog fragment = new PackTypeDetailDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent inflates the layout and sets rootView, decorImage, headerText, titleText,
        // subtitleText and closeButton, so it must run before they are used.
        super.onCreateView(inflater, container, savedInstanceState);

        packType = (PackType) getArguments().getSerializable("packType");

        // Without an image URL the bundled pack-type decor drawable is used instead.
        if (packType.getImageUrl() != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(packType.getImageUrl(), decorImage);
        } else {
            decorImage.setImageResource(R.drawable.decor_pack_type);
        }

        headerText.setText(R.string.guide_title);
        String msg = ResourcesHelper.getString(R.string.pack_type_guide_message);
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // failing.
        msg = msg.replace("[pack_type]", packType.getName() + "");
        msg = msg.replace("[pack_object_plural_lower]", ResourcesHelper.getString(R.string.pack_object_plural_lower));
        titleText.setText(msg);
        subtitleText.setVisibility(View.GONE);
        decorImage.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).goBack(1);
                dismissAllowingStateLoss();
            }
        });
        return rootView;
    }
}
