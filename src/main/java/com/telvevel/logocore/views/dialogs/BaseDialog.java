/*
 * Gives the app's dialogs a shared DialogFragment setup. onCreateView stores the framework Dialog
 * in the protected dialog field, removes its title and background and makes it non-cancelable, and
 * subclasses call it before inflating their own layout. onStart then applies the chosen window
 * animation style. show and showSafely guard against a null FragmentManager and an
 * IllegalStateException. The dialog field is set in onCreateView and cleared in onDestroy, so
 * setDismissable and onStart depend on onCreateView having run first.
 */
package com.telvevel.logocore.views.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.utils.AppUtils;

import com.telvevel.logocore.R;

public abstract class BaseDialog extends DialogFragment {
    /**
     * Holds getDialog() from onCreateView until onDestroy and is null outside that span.
     */
    protected Dialog dialog;
    /**
     * Default animation style; subclasses can replace it through setWindowAnimations before
     * onStart reads it.
     */
    private int windowAnimations = R.style.dialog_animation;

    public BaseDialog() {
        // Retain dialog instance across configuration changes
        setRetainInstance(true);
    }

    // Used to safely show a dialog (show() may throw IllegalStateException)
    public boolean showSafely(FragmentManager fragmentManager, String tag) {
        try {
            // A null manager goes to the overridden show below, which logs and returns, so this
            // still reports true.
            show(fragmentManager, tag);
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    // Used to set the window animation style
    protected void setWindowAnimations(int windowAnimations) {
        this.windowAnimations = windowAnimations;
    }

    /**
     * Sets both back-press cancel and outside-touch cancel, and needs dialog to be set already by
     * onCreateView.
     */
    protected void setDismissable(boolean dismissable) {
        setCancelable(dismissable);
        dialog.setCanceledOnTouchOutside(dismissable);
    }

    protected int getWindowAnimations() {
        return windowAnimations;
    }

    // Call from child onCreateView() before inflating the layout
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dialog = getDialog();

        // Drops the title bar. The transparent background on the next line lets the inflated
        // layout draw its own frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Non-cancelable by default; subclasses that allow back-press cancel call
        // setCancelable(true) after this super call.
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        // Subclasses ignore this null and return their own inflated view.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        final View view = getView();

        AppUtils.noOp(view);
    }

    @Override
    public void onStart() {
        // Applied before super.onStart shows the window, so the style takes effect on the first
        // appearance.
        if (dialog.getWindow() != null) dialog.getWindow().setWindowAnimations(getWindowAnimations());
        super.onStart();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null) {
            Log.e("BasicDialog", "show: FragmentManager null");
            return;
        }

        super.show(manager, tag);
    }
}
