package com.telvevel.logocore.helpers.engagement;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.views.dialogs.DialogHelper;

import com.telvevel.logocore.R;

/**
 * Feedback by email (the same mail BaseActivity's rate-us feedback action sends) and the way into
 * the in-app store for hints.
 */
public class FeedbackHelper {
    private Activity activity;

    public FeedbackHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Feedback is offered where the rate-us prompt is not.
     */
    public static boolean isFeedbackAllowed(boolean rateDialogNotShown) {
        return rateDialogNotShown;
    }

    public void open() {
        if (activity == null) {
            return;
        }
        AppUtils.sendEmail(activity, activity.getString(R.string.feedbackEmail));
    }

    public void openStore() {
        if (activity instanceof FragmentActivity && AppUtils.isActivityAlive(activity)) {
            DialogHelper.showStoreDialog(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    /**
     * The mail app's result needs no handling.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        activity = null;
    }
}
