/*
 * Shows a text message passed to newInstance. When OK is pressed, it asks a parent MPPlayFragment
 * to reset the main activity and then closes. Back press or a touch outside close it without that
 * reset.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvevel.logocore.views.dialogs.BaseDialog;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;

import com.telvevel.logocore.R;

public class MessageDialog extends BaseDialog {

    public static MessageDialog newInstance(String message){
        MessageDialog ad = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        ad.setArguments(args);
        return ad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setDismissable(true);

        View view = inflater.inflate(R.layout.dialog_mp_message, container, false);

        TextView header         = view.findViewById(R.id.dialog_title);
        TextView message        = view.findViewById(R.id.dialog_message);
        TextView ok             = view.findViewById(R.id.btn_ok);
        // The layout is shared with MPMessageDialog, whose OK button stays hidden here.
        view.findViewById(R.id.ok_button).setVisibility(View.GONE);

        // The text comes only from the arguments, so the dialog must be created through
        // newInstance.
        message.setText(getArguments().getString("message"));
        // The reset runs only for an MPPlayFragment parent and before the dismissal; with any
        // other parent, OK just closes the dialog.
        ok.setOnClickListener(v -> {
            Fragment fragment = getParentFragment();
            if (fragment instanceof MPPlayFragment ) {
                ((MPPlayFragment)fragment).resetMainActivity();
            }
            MessageDialog.this.dismissAllowingStateLoss();
        });

        return view;
    }
}
