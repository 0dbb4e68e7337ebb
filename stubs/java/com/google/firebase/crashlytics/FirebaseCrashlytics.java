// Stand-in for Firebase Crashlytics: reports, breadcrumbs, keys and the user id go to the log (android.util.Log).
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception recorded", throwable);
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Keys are only logged, so unlike Crashlytics nothing is attached to later reports.
     */
    public void setCustomKey(String key, String value) {
        Log.i(TAG, "Custom key " + key + " = " + value);
    }

    public void setCustomKey(String key, int value) {
        Log.i(TAG, "Custom key " + key + " = " + value);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "User id = " + identifier);
    }
}
