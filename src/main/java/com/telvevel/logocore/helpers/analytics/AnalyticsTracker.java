/*
 * Forwards event logging, user properties, screen names and the user id to a FirebaseTracker built
 * from the given activity, and adds a few properties derived from login state and A/B setup.
 * Activities expose their instance through TrackerProvider, which is how the static EventLogger
 * helpers find it.
 */
package com.telvevel.logocore.helpers.analytics;

import android.app.Activity;

import com.telvevel.logocore.helpers.AuthHelper;

import java.util.Map;

public class AnalyticsTracker implements app.utils.event.EventLogger {
    private FirebaseTracker firebaseTracker;

    public interface TrackerProvider {
        AnalyticsTracker getTracker();
    }

    public AnalyticsTracker(Activity activity) {
        firebaseTracker = new FirebaseTracker(activity);
    }

    @Override
    public void logEvent(String str) {
        firebaseTracker.logEvent(str);
    }

    public void setUserProperty(String paramName, String paramValue) {
        firebaseTracker.setUserProperty(paramName, paramValue);
    }

    public void setScreen(String screenName) {
        firebaseTracker.setScreen(screenName);
    }

    public void setAuthTypeProperty() {
        // Facebook is checked first, so a user signed in with both providers is reported as
        // "facebook"; with neither, the value is "none".
        String type = AuthHelper.isFacebookLoggedIn() ? "facebook": AuthHelper.isGoogleLoggedIn() ? "google" : "none";
        setUserProperty("auth_type", type);
    }

    @Override
    public void logEvent(String str, String paramName, Object paramValue) {
        firebaseTracker.logEvent(str, paramName, paramValue);
    }

    /**
     * The analytics instance is fetched again before the id is set, so the id goes to the freshly
     * fetched instance.
     */
    public void restartSession(String googleUserId) {
        firebaseTracker.initialize();
        setUserId(googleUserId);
    }

    @Override
    public void logEvent(String str, Map<String,Object> paramValuesMap) {
        firebaseTracker.logEvent(str, paramValuesMap);
    }

    public void setExperiment(String id, String variant) {
        setUserProperty("ab_experiment_id", id);
        setUserProperty("ab_experiment_variant", variant);
    }

    public void onResume() {
        firebaseTracker.onResume();
    }

    public void onPause() {
        firebaseTracker.onPause();
    }

    public void onDestroy() {

    }

    public void setUserId(String googleUserId) {
        // A null id or the literal "default" is ignored, and any id set earlier stays in place.
        if (googleUserId != null && ! googleUserId.equals("default")) {
            firebaseTracker.setUserId(googleUserId);
        }
    }
}
