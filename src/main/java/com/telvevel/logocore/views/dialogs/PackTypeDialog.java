/*
 * Describes a pack type using the hint reward dialog layout, taking the PackType from the fragment
 * arguments set by newInstance. The image comes from the pack type's URL through Universal Image
 * Loader, or from a bundled default when there is no URL. The header and title are filled from
 * string templates, and the subtitle is hidden.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

public class PackTypeDialog extends HintRewardDialog {

    protected PackType packType;

    public static PackTypeDialog newInstance(PackType packType) {
        Bundle args = new Bundle();
        // Stored as Serializable so the pack type survives fragment recreation; onCreateView reads
        // it back under the same key.
        args.putSerializable("packType", packType);
        PackTypeDialog fragment = new PackTypeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Relies on the arguments bundle set by newInstance.
        packType = (PackType) getArguments().getSerializable("packType");
        if (packType.getImageUrl() != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(packType.getImageUrl(), decorImage);
        } else {
            decorImage.setImageResource(R.drawable.pack_type_default_image);
        }

        String packTypeText = getResources().getString(R.string.pack_type_object);

        headerText.setText(getResources().getString(R.string.pack_type_header).replace("[pack_type_object]", packTypeText));
        titleText.setText(ResourcesHelper.getString(R.string.pack_type_title).replace("[pack_type_name]", "" + packType.getName()));
        subtitleText.setVisibility(View.GONE);

        decorImage.setVisibility(View.VISIBLE);
        return rootView;
    }
}
