/*
 * Shows a cancelable message telling the player how many hints they have. The factory stores the
 * count in the fragment arguments, and onCreateView reads it back, fills the text and wires the
 * close button.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

public class HintsAmountDialog extends BaseDialog {
    private int hintsAmount;
    public  static String hintsAmountKey = "hintsAmount";

    /**
     * Callers should create the dialog here rather than through the constructor, so the count is
     * in the arguments that onCreateView reads.
     */
    public static HintsAmountDialog newInstance(int amount) {
        final Bundle args = new Bundle();
        args.putInt(HintsAmountDialog.hintsAmountKey, amount);

        HintsAmountDialog dialog = new HintsAmountDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // Without arguments hintsAmount stays 0, which selects the plural text.
        if(getArguments() != null) {
            hintsAmount = getArguments().getInt(hintsAmountKey);
        }

        getDialog().setCanceledOnTouchOutside(true);
        setCancelable(true);

        View root =  inflater.inflate(R.layout.hintsAmountDialog, container, false);

        TextView titleText = root.findViewById(R.id.hintsAmountText);
        // Only exactly 1 picks the singular template, and the number then replaces "[amount]"; for
        // example, 3 gives the plural text containing "3".
        titleText.setText(ResourcesHelper.getString(hintsAmount == 1 ? R.string.hintsAmountSingular : R.string.hintsAmountPlural).replace("[amount]", "" + hintsAmount));

        TextView closeButton = root.findViewById(R.id.closeButton);
        closeButton.setOnClickListener((View v) -> {
            dismissAllowingStateLoss();
        });

        return root;
    }

}
