/*
 * Shows a cancelable dialog with one action button and hides the layout's close and retry buttons.
 * Tapping the action calls the listener given to setListener, if there is one, and then dismisses
 * the dialog.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.R;

public class ActionDialog2 extends BaseDialog {

    public interface ActionListener {
        void onAction();
    }

    private ActionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
        View contentView = inflater.inflate(R.layout.dialog_action, container, false);
        TextView action = (TextView) contentView.findViewById(R.id.action_button);
        // The layout's close and retake buttons belong to the retake confirmation.
        contentView.findViewById(R.id.close_button).setVisibility(View.GONE);
        contentView.findViewById(R.id.retry_button).setVisibility(View.GONE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener lives only in this field and not in the arguments, so an instance
                // the system recreates has none, and the tap then only dismisses.
                if (listener != null) {
                    listener.onAction();
                }
                // Dismissal comes after the callback and is allowed after state is saved, so a
                // late tap does not throw.
                dismissAllowingStateLoss();
            }
        });
        return contentView;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
