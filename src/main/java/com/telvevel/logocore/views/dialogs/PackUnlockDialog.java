/*
 * Announces a pack unlock using the hint reward dialog layout. newInstance stores the Pack and,
 * through putHintArguments, the hint amount from Config and two string keys. onCreateView reads
 * the pack back, fills the header and the title with the pack's promotion name, hides the subtitle
 * and loads the pack's large image from its URL.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

public class PackUnlockDialog extends HintRewardDialog {
    private Pack pack;

    public static PackUnlockDialog newInstance(Pack pack) {
        Bundle args = new Bundle();
        args.putSerializable("pack", pack);

        // The hint amount is read from Config when the dialog is created, not when it is shown.
        putHintArguments(args, Config.pack_unlock_hints_amount, false, "pack_unlock", "pack_unlock_fallback");

        PackUnlockDialog fragment = new PackUnlockDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        pack = (Pack) getArguments().getSerializable("pack");

        String packText = getResources().getString(R.string.pack_object);

        headerText.setText(getResources().getString(R.string.pack_unlock_header).replace("[pack_object]", packText));
        titleText.setText(ResourcesHelper.getString(R.string.pack_unlock_title).replace("[pack_name]", pack.getPromotionName()));
        subtitleText.setVisibility(View.GONE);

        decorImage.setVisibility(View.VISIBLE);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pack.getLargeImageUrl(), decorImage);

        return rootView;
    }
}
