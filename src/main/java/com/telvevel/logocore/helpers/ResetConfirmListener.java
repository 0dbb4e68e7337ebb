package com.telvevel.logocore.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.utils.ResourcesHelper;

import app.resources.ResourceIds2;

import i.a.n.a;

/**
 * Second confirmation, shown after the first dialog's positive button. It keeps the activity and
 * callback so ResetActionListener can start the reset.
 */
final class ResetConfirmListener implements DialogInterface.OnClickListener {

    final FragmentActivity activity;
    final a callback;

    ResetConfirmListener(FragmentActivity activity, a callback) {
        this.activity = activity;
        this.callback = callback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String message = activity.getString(ResourceIds2.g4);
        String positiveText = String.format(ResourcesHelper.getString2(ResourceIds2.h4), ResourcesHelper.getString2(ResourceIds2.v3));

        new AlertDialog.Builder(activity)
                .setTitle(ResourceIds2.i4)
                .setMessage(message)
                .setPositiveButton(positiveText, new ResetActionListener(this))
                .setNegativeButton(ResourceIds2.f4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

}
