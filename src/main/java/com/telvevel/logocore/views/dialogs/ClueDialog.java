/*
 * Asks the player to confirm using a clue. On Yes it calls useClue on the LogoViewHolder listener
 * with the clue number from the arguments, then dismisses. newInstance sets the listener directly
 * on the instance and puts the number under "clue_num". If no listener is set when the view is
 * built, the dialog dismisses itself and records an IllegalStateException to Crashlytics instead
 * of showing.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.adapters.LogoViewHolder;

import com.telvevel.logocore.R;

public class ClueDialog extends ListenerDialog {

    /**
     * Clue index passed back to useClue, copied from the "clue_num" argument.
     */
    private int clueNum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (listener == null) {
            dismissAllowingStateLoss();
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(this + " : LogoViewHolder instance is null"));
            return null;
        }

        // Relies on newInstance having set the arguments; a missing key yields 0.
        clueNum = getArguments().getInt("clue_num");

        View v = inflater.inflate(R.layout.dialog_clue, container, false);
        // The layout is shared with ClueDialog2, whose clue text and close button stay hidden here.
        v.findViewById(R.id.clue_section).setVisibility(View.GONE);

        TextView use = v.findViewById(R.id.btn_yes);
        TextView exit = v.findViewById(R.id.btn_no);

        TextView msg = v.findViewById(R.id.lbl_msg);
        // Fills the [object_lower] placeholder of clue_msg with the object_lower string.
        msg.setText(ResourcesHelper.getString(R.string.clue_msg).replace("[object_lower]", ResourcesHelper.getString(R.string.object_lower)));

        exit.setOnClickListener(v12 -> dismissAllowingStateLoss());

        use.setOnClickListener(v13 -> {
            if (listener != null)
                listener.useClue(clueNum);
            dismissAllowingStateLoss();
        });

        return v;
    }

    /**
     * Only the clue number goes into the Bundle; the listener is held on the instance through
     * setListener.
     */
    public static ClueDialog newInstance(LogoViewHolder listener, int clueNum) {
        ClueDialog dlg = new ClueDialog();
        dlg.setListener(listener);

        Bundle args = new Bundle();
        args.putInt("clue_num", clueNum);
        dlg.setArguments(args);

        return dlg;
    }
}
