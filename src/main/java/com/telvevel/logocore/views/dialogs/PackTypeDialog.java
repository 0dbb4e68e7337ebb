package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.utils.ResourcesHelper;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

/**
 * Hint-reward dialog for one pack type. The pack type travels in the arguments bundle under
 * "packType", so it is still there when the fragment is re-created.
 */
public class PackTypeDialog extends HintRewardDialog {

    protected PackType packType;

    public static PackTypeDialog newInstance(PackType packType) {
        Bundle args = new Bundle();
        args.putSerializable("packType", packType);
        PackTypeDialog fragment = new PackTypeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Arguments are only set by newInstance. A dialog created any other way has null
        // arguments, and this line throws.
        packType = (PackType) getArguments().getSerializable("packType");
        // With no image URL, the bundled default pack-type image is shown instead.
        if (packType.getImageUrl() != null) {
            g.j.a.b.d_2.f().a(packType.getImageUrl(), decorImage);
        } else {
            decorImage.setImageResource(ResourceIds.pack_type_default_image);
        }

        String packTypeText = getResources().getString(ResourceIds2.pack_type_object);

        headerText.setText(getResources().getString(ResourceIds2.pack_type_header).replace("[pack_type_object]", packTypeText));
        // The "" + concatenation turns a null name into the text "null" rather than making replace
        // throw.
        titleText.setText(ResourcesHelper.getString2(ResourceIds2.pack_type_title).replace("[pack_type_name]", "" + packType.getName()));
        subtitleText.setVisibility(View.GONE);

        decorImage.setVisibility(View.VISIBLE);
        return rootView;
    }
}
