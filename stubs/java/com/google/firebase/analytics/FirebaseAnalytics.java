// Stand-in for Firebase Analytics: events, screens and user properties go to the log (android.util.Log).
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        Log.d(TAG, "Session timeout = " + milliseconds);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "Screen: " + screenName + " ("
                + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()) + ")");
    }

    public void setUserId(String id) {
        Log.d(TAG, "User id = " + id);
    }

    /**
     * Any name and params are logged as given; Firebase Analytics' checks on event names and
     * parameters are not applied, so an event it would drop still appears here.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "Event: " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "User property " + name + " = " + value);
    }
}
