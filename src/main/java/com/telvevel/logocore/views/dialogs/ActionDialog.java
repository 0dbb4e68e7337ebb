/*
 * Shows a two-button action dialog where close only dismisses and retry asks the parent
 * PacksFragment to retry with the source tag "dialog" before dismissing; the layout's third button
 * is hidden.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.R;

import com.telvevel.logocore.views.PacksFragment;

public class ActionDialog extends BaseDialog {

    private PacksFragment host;

    public static ActionDialog newInstance() {

        return new ActionDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Set on each view creation from the parent fragment, so it is null when the dialog has no
        // parent fragment, which the retry handler checks for.
        this.host = ((PacksFragment)this.getParentFragment());

        View view = inflater.inflate(R.layout.dialog_action, container, false);

        TextView retryButton = view.findViewById(R.id.retry_button);
        TextView closeButton = view.findViewById(R.id.close_button);
        // The layout's sign-out button belongs to the sign-out dialog.
        view.findViewById(R.id.action_button).setVisibility(View.GONE);

        closeButton.setOnClickListener(v -> {
            this.dismissAllowingStateLoss();
        });

        retryButton.setOnClickListener(v -> {
            if (this.host != null) {
                this.host.retryPack("dialog");
            }
            // Dismisses whether or not a host was found.
            this.dismissAllowingStateLoss();
        });

        return view;
    }

}
