/*
 * Base dialog fragment for the multiplayer screens. It removes the title, makes the window
 * background transparent, turns cancellation off by default and applies a configurable window
 * animation in onStart. Subclasses such as CachedEventDialog call onCreateView first to get this
 * setup and then supply their own view, since this class returns none. Showing goes through
 * showSafely, which turns an IllegalStateException from the fragment manager into a false result
 * and a Crashlytics report.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.LogHelper;

import com.telvevel.logocore.R;

public class MatchDialog extends DialogFragment {

    public static final String TAG = MatchDialog.class.getSimpleName();

    protected Dialog dialog2;

    private int windowAnimation = R.style.FadeDialogAnimation2;

    public MatchDialog() {
        // A retained instance keeps the fragment and its fields, such as windowAnimation, across
        // configuration changes instead of recreating them.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialog2 = getDialog();
        // FEATURE_NO_TITLE must be requested before the dialog's content is set, which is why this
        // runs here and not in onStart.
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.setCanceledOnTouchOutside(false);

        // Back press and a touch outside stay ineffective until a subclass calls
        // setDismissable(true).
        setCancelable(false);

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialog2 = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.noOp(getView());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager is only logged and nothing is thrown, so showSafely still returns true in
        // that case.
        if (null == manager) {
            Log.e(TAG, "show: FragmentManager null");
        } else {
            super.show(manager, tag);
        }
    }

    public boolean showSafely(FragmentManager manager, String tag) {
        try {
            show(manager, tag);
            LogHelper.logDebug("TestMatchInvite", "Dialog show should be working: " + tag);
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            LogHelper.logDebug("TestMatchInvite", "Dialog show failed: " + tag);
            return false;
        }
    }

    protected void setWindowAnimations(int windowAnimation) {
        this.windowAnimation = windowAnimation;
    }

    /**
     * This reads dialog2, so it may be called only after this class's onCreateView has run and
     * before onDestroy.
     */
    protected void setDismissable(boolean dismissable){
        setCancelable(dismissable);
        dialog2.setCanceledOnTouchOutside(dismissable);
    }

    protected int getWindowAnimation() {
        return windowAnimation;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart, so a value set through setWindowAnimations before showing takes
        // effect.
        dialog2.getWindow().setWindowAnimations(getWindowAnimation());
    }
}
