/*
 * Shows a small cancelable dialog explaining a pack type's badge. The PackType is read from the
 * arguments, and its badge image is loaded by URL. Two texts are built by replacing placeholders
 * with resource strings. The close button just dismisses the dialog. The trophies button dismisses
 * it and then opens the trophy dialog through DialogHelper.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;

import com.telvevel.logocore.R;

/**
 * Takes the PackType from its arguments, so it must be created through newInstance.
 */
public class PackTypeInfoDialog extends QueuedDialogFragment {

    protected PackType packType;

    public static PackTypeInfoDialog newInstance(PackType packType) {

        Bundle args = new Bundle();
        args.putSerializable("packType", packType);

        PackTypeInfoDialog fragment = new PackTypeInfoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because DialogFragment applies it when the dialog is
        // created, which happens before onCreateView.
        setStyle(STYLE_NORMAL, R.style.Theme_HintDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Unlike the full-screen result dialogs, this one can be dismissed by back or by a tap
        // outside; the dialog field comes from the parent.
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);

        packType = (PackType) getArguments().getSerializable("packType");

        View rootView = inflater.inflate(R.layout.dialog_pack_type_what_this_means, container, false);

        TextView packTypeText = (TextView) rootView.findViewById(R.id.packTypeText);
        String packTypeTextTxt = ResourcesHelper.getString(R.string.pack_type_badge_message);
        // If the placeholder is missing from the message, replace leaves the text unchanged.
        packTypeTextTxt = packTypeTextTxt.replace("[type_badge_object]", ResourcesHelper.getString(R.string.type_badge_object));
        packTypeText.setText(packTypeTextTxt);

        ImageView packTypeImage =  (ImageView) rootView.findViewById(R.id.packTypeImage);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(packType.getBadgeImageUrl(), packTypeImage);

        // close button
        LImageView closeButton = (LImageView) rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        // The view is cast to LButton but kept as a plain Button, since only setText and a click
        // listener are needed.
        Button trophiesButton = (LButton) rootView.findViewById(R.id.trophiesButton);
        String trophieButtonText = ResourcesHelper.getString(R.string.pack_type_badge_button);
        trophieButtonText = trophieButtonText.replace("[type_badge_object_plural]", ResourcesHelper.getString(R.string.type_badge_object_plural));
        trophiesButton.setText(trophieButtonText);
        trophiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog closes before the trophy dialog is shown, so the two are never open
                // together.
                dismissAllowingStateLoss();
                DialogHelper.showTrophyDialog(getFragmentManager());
            }
        });

        return rootView;
    }
}
