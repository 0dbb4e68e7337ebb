/*
 * Analytics contract: exposes a Tracker and sendEvent overloads with category, action, optional
 * label and value.
 */
package ca.lanrator.utils;

import com.google.android.gms.analytics.Tracker;

public interface IAnalyticsHelper {

    Tracker getTracker();

    void sendEvent(String category, String action);

    void sendEvent(String category, String action, String label);

    void sendEvent(String category, String action, String label, long value);
}
