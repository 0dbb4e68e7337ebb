/*
 * The confirmation takes no arguments: the listener is set only through newInstance, and the cost
 * comes from Config.reveal_cost when the view is built. On Yes it calls revealAnswer on the
 * LogoViewHolder listener, then dismisses. With no listener, the dialog dismisses at once and
 * records an IllegalStateException to Crashlytics.
 */
package com.telvevel.logocore.views.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.views.adapters.LogoViewHolder;

import com.telvevel.logocore.R;

// Dialog asking whether to spend hints on a reveal
public class RevealHintDialog extends ListenerDialog {

    public static final String TAG = RevealHintDialog.class.getSimpleName();

    public static RevealHintDialog newInstance(LogoViewHolder listener) {
        RevealHintDialog dlg = new RevealHintDialog();
        dlg.setListener(listener);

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

        View v = inflater.inflate(R.layout.dialog_reveal_hint, container, false);

        TextView msg = v.findViewById(R.id.lbl_msg);
        TextView use = v.findViewById(R.id.btn_yes);
        TextView exit = v.findViewById(R.id.btn_no);

        // Activity context, non-null while the view is being created.
        Context ctx = getActivity();

        // Example: a cost of 1 yields "1 " plus the singular hint string; a cost of 3 yields "3 "
        // plus the plural hints string, and either replaces [hints_amount].
        String msgStr = ctx.getResources()
                .getString(R.string.reveal_cost_msg)
                .replace("[hints_amount]",
                        Config.reveal_cost + " " + ctx.getResources().getString(Config.reveal_cost == 1 ? R.string.hint : R.string.hints));
        msg.setText(msgStr);

        exit.setOnClickListener(v1 -> dismissAllowingStateLoss());

        use.setOnClickListener(v12 -> {
            if (listener != null)
                listener.revealAnswer();
            dismissAllowingStateLoss();
        });

        return v;
    }
}
