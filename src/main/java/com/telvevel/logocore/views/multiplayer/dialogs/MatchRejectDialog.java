/*
 * Confirms rejecting a match. newInstance stores the match id in the arguments. The confirm button
 * logs an analytics event, sends the rejection through MatchEmitter and closes the dialog, while
 * the other button only closes it.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.helpers.ads.MatchEmitter;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.views.dialogs.BaseDialog;

import com.telvevel.logocore.R;

public class MatchRejectDialog extends BaseDialog {
    public static MatchRejectDialog newInstance(String matchId) {
        MatchRejectDialog dialog = new MatchRejectDialog();
        Bundle args = new Bundle();
        args.putString("match_id", matchId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The id is read once when the view is built and captured by the click handler. The dialog
        // must be created through newInstance, otherwise the arguments are missing.
        String matchId = getArguments().getString("match_id");

        View v = inflater.inflate(R.layout.dialog_match_reject, container, false);

        TextView reject = v.findViewById(R.id.btn_confirm);
        TextView later = v.findViewById(R.id.btn_cancel);

        reject.setOnClickListener(v1 -> {
            EventLogger.logSimpleEvent(getActivity(), "mp_match_reject");
            MatchEmitter.rejectMatch(matchId);
            dismissDialog();
        });
        
        // This closes the dialog without emitting anything, so the match is left as it was.
        later.setOnClickListener(v12 -> dismissDialog());
        
        return v;
    }

    /**
     * The state-loss-tolerant dismissal keeps a tap that arrives after the activity saved its
     * state from throwing.
     */
    private void dismissDialog(){
        this.dismissAllowingStateLoss();
    }

}
