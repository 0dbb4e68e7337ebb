/*
 * Congratulates the player on finishing a pack, using fields inherited from HintRewardDialog. The
 * header and title are filled from string resources and the pack's promotion name, the subtitle is
 * hidden, and the large completion image is loaded with Universal Image Loader. newInstance stores
 * the Pack as a Serializable in the same Bundle as the reward arguments, with the amount
 * Config.pack_complete_hints_amount. Closing moves MainActivity back two steps, flags
 * PacksFragment to restore its scroll position, and dismisses.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.MainActivity;
import com.telvevel.logocore.views.PacksFragment;

import com.telvevel.logocore.R;

public class PackCompleteDialog extends HintRewardDialog {

    private Pack pack;

    public PackCompleteDialog() {
    }

    public static PackCompleteDialog newInstance(Pack pack) {
        Bundle args = new Bundle();
        args.putSerializable("pack", pack);

        HintRewardDialog.putHintArguments(args, Config.pack_complete_hints_amount, false, "pack_complete", "pack_complete_fallback");

        PackCompleteDialog dlg = new PackCompleteDialog();
        dlg.setArguments(args);

        return dlg;
    }

    private void awardHintsAndShowDialog() {
        // goBack(2) only runs when the fragment is attached to a MainActivity.
        if (isAdded() && (getActivity() != null) & (getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).goBack(2);
        }

        // Static flag, set whether or not the navigation above happened.
        PacksFragment.scrollRestorePending = true;

        // dialog is null after onDestroy, so a destroyed or detached fragment is not dismissed
        // again.
        if (dialog != null && isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inherited views used below are read right after this call, so the super call must
        // have built them.
        super.onCreateView(inflater, container, savedInstanceState);

        pack = (Pack) getArguments().getSerializable("pack");

        headerText.setText(ResourcesHelper.getString(R.string.pack_complete_header).replace("[pack_object]", getResources().getString(R.string.pack_object)));
        titleText.setText(ResourcesHelper.getString(R.string.pack_complete_title).replace("[pack_name]", pack.getPromotionName()));
        subtitleText.setVisibility(View.GONE);

        decorImage.setVisibility(View.VISIBLE);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pack.getLargeCompletionImageUrl(), decorImage);

        closeButton.setOnClickListener(v -> {
            // Disabled on the first tap so a quick double tap cannot navigate back twice.
            v.setClickable(false);
            awardHintsAndShowDialog();
        });

        return rootView;
    }


}
