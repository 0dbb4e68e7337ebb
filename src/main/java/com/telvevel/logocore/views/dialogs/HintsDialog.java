/*
 * Tells the player how many hints they have, in a cancelable dialog with one close button.
 * newInstance passes the amount through the fragment arguments to onCreateView, which picks a
 * singular or plural string and puts the number into it.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

public class HintsDialog extends BaseDialog {

    private int amount;

    public static HintsDialog newInstance(int amount) {
        Bundle args = new Bundle();
        args.putInt("amount", amount);
        HintsDialog fragment = new HintsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        amount = getArguments().getInt("amount");
        getDialog().setCanceledOnTouchOutside(true);
        setCancelable(true);
        View contentView = inflater.inflate(R.layout.dialog_hints, container, false);
        TextView title = (TextView) contentView.findViewById(R.id.dialog_title);
        title.setText(R.string.hints_title);
        TextView text = (TextView) contentView.findViewById(R.id.hints_amount_text);
        // Only exactly 1 uses the singular string. Zero, negative and larger counts all take the
        // plural one.
        int stringId = R.string.hints_amount_one;
        if (amount != 1) {
            stringId = R.string.hints_amount_many;
        }
        // The number replaces "[amount]", so amount 5 fills the plural string with "5".
        text.setText(ResourcesHelper.getString(stringId).replace("[amount]", "" + amount));
        TextView close = (TextView) contentView.findViewById(R.id.close_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return contentView;
    }

}
