/*
 * Final step of the reset chain: a click starts resetAccount with the activity and disposable held
 * by the confirmation listener.
 */
package com.telvevel.logocore.helpers;

import android.content.DialogInterface;

class ResetActionListener implements DialogInterface.OnClickListener {

    final ResetConfirmListener confirmListener;

    ResetActionListener(ResetConfirmListener listener) {
        confirmListener = listener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        GameResetHelper.resetAccount(confirmListener.activity, confirmListener.callback);
    }
}
