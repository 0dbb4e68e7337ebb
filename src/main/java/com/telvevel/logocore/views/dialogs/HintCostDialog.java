/*
 * Shows what the next hint costs and, on Yes, asks the LogoViewHolder listener to advance to the
 * next hint. The message depends on the "usedCount" argument: 0 picks the first-hint text with
 * Config.first_hint_cost, 1 picks the second-hint text with Config.second_hint_cost, and any other
 * value leaves the message empty. In multiple-choice mode, confirming also records in GamePrefs
 * which of the two cost dialogs has been shown. With no listener set, the dialog dismisses at once
 * and reports to Crashlytics.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.adapters.LogoViewHolder;

import com.telvevel.logocore.R;

public class HintCostDialog extends ListenerDialog {

    /**
     * Simple class name, usable as the fragment tag when showing.
     */
    public static final String TAG = HintCostDialog.class.getSimpleName();

    /**
     * Count of hints already used, copied from the arguments and read again by the Yes handler.
     */
    private int usedCount;

    public static HintCostDialog newInstance(LogoViewHolder listener, int usedHintsCount) {
        HintCostDialog dlg = new HintCostDialog();
        dlg.setListener(listener);

        Bundle args = new Bundle();
        args.putInt("usedCount", usedHintsCount);
        dlg.setArguments(args);

        return dlg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (listener == null) {
            dismissAllowingStateLoss();
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(this + " : LogoViewHolder instance is null"));
            return null;
        }

        // 0 for the first hint, 1 for the second hint
        usedCount = getArguments().getInt("usedCount");

        View v = inflater.inflate(R.layout.dialog_hint_cost, container, false);

        TextView use = v.findViewById(R.id.btn_yes);
        TextView exit = v.findViewById(R.id.btn_no);
        TextView msgText = v.findViewById(R.id.lbl_msg);
        String msg = "";

        // Example: usedCount 0 with Config.first_hint_cost 5 turns "[hints_amount]" into "5".
        if (usedCount == 0) {
            // Reads the string through the activity's application context; getActivity() is
            // non-null while the view is being created.
            msg = getActivity().getApplicationContext().getResources()
                    .getString(R.string.first_hint_cost_msg)
                    .replace("[hints_amount]", Config.first_hint_cost + "");

        } else if (usedCount == 1) {
            msg = ResourcesHelper.getString(R.string.second_hint_cost_msg)
                    .replace("[hints_amount]", Config.second_hint_cost + "");
        }

        msgText.setText(msg);
        exit.setOnClickListener(v1 -> dismissAllowingStateLoss());

        use.setOnClickListener(v12 -> {
            // The shown-flags are only written in multiple-choice mode; other modes leave
            // GamePrefs untouched.
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                if (usedCount == 0) {
                    GamePrefs.setFirstHintDialogShown();
                } else if (usedCount == 1) {
                    GamePrefs.setSecondHintDialogShown();
                }
            }
            if (listener != null) {
                // The listener carries out the hint step; this dialog only confirms it.
                listener.advanceHint();
            }
            dismissAllowingStateLoss();
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissAllowingStateLoss();
    }
}
