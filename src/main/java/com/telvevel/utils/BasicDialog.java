/*
 * Base class for fragment dialogs that have no title, a transparent window background and an
 * enter/exit window animation, and that cannot be dismissed by back or an outside touch.
 * Subclasses build their own view. show ignores a null FragmentManager, and showSuppressStateLoss
 * logs an IllegalStateException to Crashlytics instead of throwing it.
 */
package com.telvevel.utils;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.telvevel.icongame.R;

@SuppressWarnings("ALL")
public abstract class BasicDialog extends DialogFragment {

    public static final String TAG = "BasicDialog";

    protected Dialog dialog;

    public BasicDialog() {
        super();
        // The fragment is kept across configuration changes instead of being recreated.
        setRetainInstance(true);
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "no-tag");
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // A null manager is only logged, and no dialog is shown.
        if (fragmentManager == null){
            Log.e(TAG, "show: FragmentManager null");
        } else {
            super.show(fragmentManager, tag);
        }
    }

    public void showSuppressStateLoss(FragmentManager fragmentManager, String tag) {
        try {
            show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This sets the dialog field that onStart uses, so a subclass that overrides this method
        // must call super.
        dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Hides the title for the dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        setCancelable(false);

        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is torn down and passes the old view to Utils.unbindDrawables.
        Utils.unbindDrawables(getView());
    }

    @Override
    public void onStart() {
        // The animation is set before super.onStart shows the window, so it applies to this
        // showing.
        dialog.getWindow().setWindowAnimations(R.style.MyAnimation_Window);
        super.onStart();
    }

}
