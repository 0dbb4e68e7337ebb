/*
 * Shows a two-button confirmation: the no button only closes the dialog, while the yes button
 * opens the store dialog through DialogHelper and then closes this one.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.R;

public class ConfirmDialog2 extends BaseDialog {

    public static final String TAG = ConfirmDialog2.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.confirmDialog, container, false);
        TextView noButton = (TextView) view.findViewById(R.id.noButton);
        TextView yesButton = (TextView) view.findViewById(R.id.yesButton);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //process flow
                DialogHelper.showStoreDialog(getActivity().getSupportFragmentManager());

                // The store dialog is opened first, using this dialog's activity, and only then is
                // this one dismissed; allowing state loss lets the dismiss go through even after
                // the activity state has been saved.
                dismissAllowingStateLoss();

            }
        });

        return view;
    }
}
