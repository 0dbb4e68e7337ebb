/*
 * Asks the player to confirm surrendering. Confirming calls disconnectUser on a parent
 * MPLogoFragment and then closes the dialog. Cancel, back press or a touch outside only close it.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvevel.logocore.views.dialogs.BaseDialog;
import com.telvevel.logocore.views.multiplayer.MPLogoFragment;

import com.telvevel.logocore.R;

public class MatchSurrenderDialog extends BaseDialog {

    public static MatchSurrenderDialog newInstance() {
        return new MatchSurrenderDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Makes back press and a touch outside close the dialog without disconnecting.
        setDismissable(true);

        View view = inflater.inflate(R.layout.dialog_match_surrender, container, false);

        TextView title          = view.findViewById(R.id.dialog_title);
        TextView message        = view.findViewById(R.id.dialog_message);
        TextView cancel         = view.findViewById(R.id.btn_cancel);
        TextView surrender      = view.findViewById(R.id.btn_confirm);

        cancel.setOnClickListener(v -> MatchSurrenderDialog.this.dismissAllowingStateLoss());
        surrender.setOnClickListener(v -> {
            // Any other parent type is ignored, so confirming then only closes the dialog. When
            // the parent matches, the disconnect runs before the dismissal.
            Fragment fragment = getParentFragment();
            if (fragment instanceof MPLogoFragment) {
                ((MPLogoFragment)fragment).disconnectUser();
            }
            MatchSurrenderDialog.this.dismissAllowingStateLoss();
        });

        return view;
    }
}
