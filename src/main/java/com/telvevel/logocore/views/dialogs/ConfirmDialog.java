/*
 * Shows a cancelable confirmation dialog without a title bar. The confirm button runs the optional
 * listener and then closes the dialog, while cancelling by an outside tap or by back runs nothing.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telvevel.logocore.R;

public class ConfirmDialog extends BaseDialog {

    public static final String TAG = ConfirmDialog.class.getSimpleName();

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener listener = null;

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        dialog = getDialog();
        // Window features must be requested before content is added, so this happens here, before
        // the view is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
        View contentView = inflater.inflate(R.layout.dialog_confirm, container, false);
        TextView action = (TextView) contentView.findViewById(R.id
                .confirm_button);
        action.setOnClickListener(view -> {
            if (listener != null) {
                listener.onConfirm();
            }
            dismissAllowingStateLoss();
        });
        return contentView;
    }
}
