/*
 * Shows a closable try-again dialog with an image loaded through AppUtils and one of two texts.
 * The optional "try_again" argument picks the text: true shows the retry label, while false or no
 * arguments shows the message label. messageView, retryText and tryAgain are protected, so
 * subclasses can adjust them after calling this onCreateView.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvevel.logocore.utils.AppUtils;

import com.telvevel.logocore.R;

public class TryAgainDialog extends BaseDialog {
    protected TextView messageView;
    protected TextView retryText;
    private ImageView tryAgainImage;
    /**
     * Stays false when the dialog has no arguments.
     */
    protected boolean tryAgain = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (getArguments() != null) {
            tryAgain = getArguments().getBoolean("try_again");
        }

        View v = inflater.inflate(R.layout.dialog_try_again, container, false);

        TextView exit = v.findViewById(R.id.ico_exit);
        tryAgainImage = v.findViewById(R.id.iv_try_again_x);
        messageView = v.findViewById(R.id.lbl_message);
        retryText = v.findViewById(R.id.lbl_try_again);

        // Exactly one of the two labels is visible, chosen by tryAgain.
        messageView.setVisibility(tryAgain ? View.GONE : View.VISIBLE);
        retryText.setVisibility(tryAgain ? View.VISIBLE : View.GONE);

        AppUtils.loadDrawableInto(R.drawable.img_try_again, tryAgainImage);

        exit.setOnClickListener(v1 -> dismissAllowingStateLoss());

        return v;
    }
}
