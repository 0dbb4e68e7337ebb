/*
 * Converts an event name and parameter map into a Bundle and sends it to FirebaseAnalytics,
 * fetching the analytics instance lazily from the stored activity on first use. setUserId also
 * passes the id to Crashlytics. initialize fetches the instance eagerly and replaces any cached
 * one.
 */
package com.telvevel.logocore.helpers.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class FirebaseTracker implements app.utils.event.EventLogger {
    private FirebaseAnalytics analytics;
    private Activity activity;

    public FirebaseTracker(Activity activity) {
        this.activity = activity;
    }

    /**
     * The instance stays null while activity is null, and setScreen is the only caller here that
     * checks activity first.
     */
    private FirebaseAnalytics getAnalytics() {
        if (analytics == null && activity != null) {
            analytics = FirebaseAnalytics.getInstance(activity);
            // Each newly fetched instance gets the same session timeout that initialize sets.
            analytics.setSessionTimeoutDuration(1800L);
        }

        return analytics;
    }

    @Override
    public void logEvent(String str) {
        // An empty map produces an empty bundle, so the event is sent with no parameters.
        logEvent(str, new HashMap());
    }

    public void setScreen(String screenName) {
        if (activity != null) {
            getAnalytics().setCurrentScreen(activity, screenName, null);
        }
    }

    public void setUserId(String googleUserId) {
        getAnalytics().setUserId(googleUserId);
        FirebaseCrashlytics.getInstance().setUserId(googleUserId);
    }

    @Override
    public void logEvent(String str, String paramName, Object paramValue) {
        // Wraps the single pair in a one-entry map so all events share the bundle conversion
        // below.
        logEvent(str, new HashMap<String, Object>() {{
            put(paramName, paramValue);
        }});
    }


    @Override
    public void logEvent(String str, Map<String, Object> paramValuesMap) {
        Bundle paramValueBundle = new Bundle();
        for (Map.Entry<String, Object> entry : paramValuesMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Only Integer, Double and String values are copied; for example, {"score": "81-90%"}
            // becomes a string entry, while a Long, Boolean or null value is skipped.
            if (value instanceof Integer) {
                paramValueBundle.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                paramValueBundle.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                paramValueBundle.putString(key, (String) value);
            }

            // Runs for every entry, including values that were skipped above.
            LogHelper.logDebug("FirebaseAnalyticsHelper", "Event: " + str + " KEY: " + key + " VALUE: " + value);
        }
        getAnalytics().logEvent(str, paramValueBundle);
    }

    public void setUserProperty(String paramName, String paramValue) {
        getAnalytics().setUserProperty(paramName, paramValue);
    }

    public void initialize() {
        if (this.activity != null) {
            // Unlike getAnalytics, this replaces the cached instance even if one already exists.
            this.analytics = FirebaseAnalytics.getInstance(this.activity);
            this.analytics.setSessionTimeoutDuration(1800L);
        } else {
            LogHelper.logDebug("FirebaseAnalyticsHelper", "Activity is null");
        }
    }

    /**
     * onResume and onPause do nothing, so AnalyticsTracker's forwarding calls have no effect.
     */
    public void onResume() {

    }

    public void onPause() {

    }
}
