/*
 * Receives the outcome of the rate-us flow for a CorrectAnswerDialog. Declining closes the dialog,
 * finishing the flow fades out and removes the dialog's rate button, and "not now" changes
 * nothing.
 */
package com.telvevel.logocore.views.dialogs;

import android.animation.Animator;
import android.view.View;

import com.telvevel.logocore.utils.AnimatorEndListener;

import app.ratedialog.RateUsHelper;

class AnswerDialogListener implements RateUsHelper.RateUsCallback {
    final CorrectAnswerDialog dialog;

    AnswerDialogListener(CorrectAnswerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onNotNow() {
    }

    @Override
    public void onDeclined() {
        dialog.dismiss();
    }

    @Override
    public void onRateFlowDone() {
        // Fades the button over 500 ms after a 100 ms delay, then sets it GONE so it no longer
        // takes up layout space.
        dialog.rateUsButton.animate()
                .alpha(0.0f)
                .setDuration(500)
                .setStartDelay(100)
                .setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dialog.rateUsButton.setVisibility(View.GONE);
                    }
                })
                .start();
    }
}
