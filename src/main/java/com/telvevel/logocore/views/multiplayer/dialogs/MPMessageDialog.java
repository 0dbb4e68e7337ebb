/*
 * Shows a multiplayer message dialog. newInstance puts the text in the arguments bundle, and
 * onCreateView inflates the layout and fills in the icon and text. The OK button dismisses the
 * dialog and then calls back into whichever parent fragment opened it.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.views.dialogs.BaseDialog;
import com.telvevel.logocore.views.multiplayer.MPLogoFragment;

import com.telvevel.logocore.R;

public class MPMessageDialog extends BaseDialog {
    /**
     * The message is stored in the arguments bundle under "message", so it survives fragment
     * re-creation and is read back in onCreateView.
     */
    public static MPMessageDialog newInstance(String message) {
        MPMessageDialog dialog = new MPMessageDialog();

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Dismisses first, then acts on the parent's type. An MPLogoFragment is asked to show its
     * disconnect dialog, and a MatchWaitDialog runs its cancel path. Any other parent, or no
     * parent, gets no call.
     */
    private void closeAndNotifyParent() {
        // dismissAllowingStateLoss lets the close go through even after the host's state has been
        // saved.
        dismissAllowingStateLoss();

        Fragment parent = getParentFragment();

        if (parent instanceof MPLogoFragment) {
            ((MPLogoFragment) parent).showDisconnectDialog();
        } else if (parent instanceof MatchWaitDialog) {
            ((MatchWaitDialog) parent).onCancelClicked();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Assumes creation through newInstance, which sets the arguments.
        String message = getArguments().getString("message");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_mp_message, container, false);

        ImageView icon = (ImageView) view.findViewById(R.id.message_icon);
        TextView messageText = (TextView) view.findViewById(R.id.message_text);
        TextView okButton = (TextView) view.findViewById(R.id.ok_button);
        // The layout is shared with MessageDialog, whose OK button stays hidden here.
        view.findViewById(R.id.btn_ok).setVisibility(View.GONE);

        AppUtils.loadDrawableInto(R.drawable.ic_mp_message, icon);

        // A null message keeps whatever text the layout defines.
        if (message != null) {
            messageText.setText(message);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndNotifyParent();
            }
        });

        return view;
    }
}
