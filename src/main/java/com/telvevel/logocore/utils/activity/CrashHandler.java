/*
 * Takes the last activity from a LastActivityTracker built on the application. In handleCrash it
 * finishes that activity, relaunches the app when a context is given, and only then ends the
 * process.
 */
package com.telvevel.logocore.utils.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.telvevel.logocore.utils.LogHelper;

/**
 * Closes the app after an uncaught exception: finishes the last created activity, starts the
 * launch activity in a fresh task and ends the process.
 */
public class CrashHandler {

    private final LastActivityTracker activityTracker;

    public CrashHandler(Application application) {
        activityTracker = new LastActivityTracker(application);
    }

    public void handleCrash(Context context) {
        Activity lastActivity = activityTracker.getLastActivity();
        if (lastActivity != null) {
            LogHelper.logDebug(LastActivityTracker.TAG, "Finishing after crash: " + lastActivity);
            lastActivity.finish();
            activityTracker.clearLastActivity();
        }

        if (context != null) {
            // Null when the package has no launch activity, in which case nothing is restarted.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                // NEW_TASK is needed to start from a non-activity context, and CLEAR_TASK drops
                // whatever remains of the old task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }

        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
