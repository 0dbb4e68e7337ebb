/*
 * Second confirmation step, attached to the positive button of confirmReset's first dialog. It
 * shows another dialog whose positive button is a ResetActionListener that starts the reset; the
 * negative button only cancels. The activity and disposable are stored so that listener can read
 * them.
 */
package com.telvevel.logocore.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

import io.reactivex.disposables.CompositeDisposable;

final class ResetConfirmListener implements DialogInterface.OnClickListener {

    final FragmentActivity activity;
    final CompositeDisposable callback;

    ResetConfirmListener(FragmentActivity activity, CompositeDisposable callback) {
        this.activity = activity;
        this.callback = callback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String message = activity.getString(R.string.g4);
        // The positive label is a format string filled with the same text that confirmReset uses
        // for its own button.
        String positiveText = String.format(ResourcesHelper.getString(R.string.h4), ResourcesHelper.getString(R.string.v3));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.i4)
                .setMessage(message)
                .setPositiveButton(positiveText, new ResetActionListener(this))
                .setNegativeButton(R.string.f4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

}
