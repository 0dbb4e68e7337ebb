/*
 * Shows a pack download progress dialog: a title with the pack word filled in, a 0–100 progress
 * bar and a percent label. Callers push values through setProgress and close the dialog with
 * dismissIfShowing. The back button can cancel it, and onStart stretches it to full width.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

public class ProgressDialog2 extends BaseDialog {

    private ProgressBar progressBar;
    private TextView percentText;

    public ProgressDialog2() {
    }

    public static ProgressDialog2 newInstance() {
        return new ProgressDialog2();
    }

    /**
     * Values above 100 are passed on; the bar clamps at its max of 100, but the label shows the
     * raw number, so 120 shows "120%".
     */
    public void setProgress(int progress) {
        // Negative values leave both views as they were.
        if (progress < 0) return;

        // The views are null until onCreateView runs, so earlier calls change nothing.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (percentText != null) {
            percentText.setText(progress + "%");
        }
    }

    public void dismissIfShowing() {
        // dialog is only set between onCreateView and onDestroy, so this skips dialogs never shown
        // or already destroyed.
        if (dialog != null && isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setCancelable(true);

        View v = inflater.inflate(R.layout.dialog_progress, container, false);

        TextView title = v.findViewById(R.id.lbl_title);
        title.setText(ResourcesHelper.getString(R.string.progress_title).replace("[pack_object]", ResourcesHelper.getString(R.string.pack_object)));

        percentText = v.findViewById(R.id.lbl_percent);
        progressBar = v.findViewById(R.id.pbr);
        if (progressBar != null) {
            // Starts the bar empty on a 0–100 scale, matching the percent label.
            progressBar.setProgress(0);
            progressBar.setMax(100);
        }

        return v;
    }

    @Override
    public void onStart() {
        // Called first, so BaseDialog's animation style is applied and the window exists before it
        // is resized.
        super.onStart();

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
