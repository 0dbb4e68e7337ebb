/*
 * Asks the player to confirm leaving a match. Confirming makes a parent MPLogoFragment surrender,
 * and cancelling only closes the dialog. A leave sound plays each time the view is built.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.views.dialogs.BaseDialog;
import com.telvevel.logocore.views.multiplayer.MPLogoFragment;

import com.telvevel.logocore.R;

public class MatchLeaveDialog extends BaseDialog {

    public static MatchLeaveDialog newInstance() {
        return new MatchLeaveDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Back press and a touch outside can close this dialog, with the same effect as cancel.
        setDismissable(true);

        View view = inflater.inflate(R.layout.dialog_match_leave, container, false);

        TextView header         = view.findViewById(R.id.dialog_title);
        TextView title          = view.findViewById(R.id.dialog_message);
        TextView cancel         = view.findViewById(R.id.btn_cancel);
        TextView leave          = view.findViewById(R.id.btn_confirm);

        cancel.setOnClickListener(v -> MatchLeaveDialog.this.dismissAllowingStateLoss());
        leave.setOnClickListener(v -> {
            // Surrender runs only when the parent is an MPLogoFragment; with any other parent the
            // button just closes the dialog. dismissAllowingStateLoss lets the dismissal go
            // through even after state has been saved.
            Fragment fragment = getParentFragment();
            if (fragment instanceof MPLogoFragment) {
                ((MPLogoFragment)fragment).surrender();
            }
            MatchLeaveDialog.this.dismissAllowingStateLoss();
        });

        SoundManager.getInstance().playSoundWhenLoaded(R.raw.match_leave);

        return view;
    }
}
