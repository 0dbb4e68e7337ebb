/*
 * Static helpers that find the activity's AnalyticsTracker and log one event through it. Every
 * helper quietly does nothing when the activity is null or does not implement TrackerProvider,
 * because getTracker then returns null.
 */
package com.telvevel.logocore.helpers.analytics;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {
    public static void logEventWithValue(Activity context, String str, Map<String, Object> paramValueBundle, double d) {
        AnalyticsTracker tracker = getTracker(context);
        if (tracker != null) {
            // Writes into the caller's map, so it must be mutable; an existing "value" entry is
            // overwritten.
            paramValueBundle.put("value", d);
            tracker.logEvent(str, paramValueBundle);
        }
    }

    public static void logRewardedVideoUnavailable(Activity context, String source, String count) {
        AnalyticsTracker tracker = getTracker(context);
        if (tracker != null) {
            // Null source or count values are kept in the map, but FirebaseTracker copies only
            // Integer, Double and String values into the bundle, so they are dropped there.
            tracker.logEvent("rewarded_video_unavailable", new HashMap<String, Object>() {{
                put("source", source);
                put("count", count);
            }});
        }
    }

    public static void logMatchScore(Activity context, double score) {
        // Buckets by lower bound, e.g. 85 gives "81-90%", and 50.5 falls below 51 and gives
        // "<50%". Scores above 100 still land in "91-100%".
        String level = score >= 91 ? "91-100%" : score >= 81 ? "81-90%" : score >= 71 ? "71-80%" : score >= 61 ? "61-70%" : score >= 51 ? "51-60%" : "<50%";
        logEventParam(context, "mp_match_complete", "score", level);
    }

    public static void logLogin(Activity context, String channel, String source) {
        // Returns before the parameter map is built.
        if (context == null) {
            return;
        }
        logEvent(context, "login", new HashMap<String, Object>() {{
            put("channel", channel);
            put("source", source);
        }});
    }

    public static void logEvent(Activity context, String str, Map<String, Object> paramValueBundle) {
        AnalyticsTracker tracker = getTracker(context);
        if (tracker != null) {
            tracker.logEvent(str, paramValueBundle);
        }
    }

    public static void logEventParam(Activity context, String str, String paramName, Object paramValue) {
        AnalyticsTracker tracker = getTracker(context);
        if (tracker != null) {
            tracker.logEvent(str, paramName, paramValue);
        }
    }

    public static void logSimpleEvent(Activity context, String str) {
        AnalyticsTracker tracker = getTracker(context);
        if (tracker != null) {
            tracker.logEvent(str);
        }
    }

    public static AnalyticsTracker getTracker(Activity context) {
        // A null activity fails instanceof, so it yields null rather than throwing.
        if (context instanceof AnalyticsTracker.TrackerProvider) {
            return ((AnalyticsTracker.TrackerProvider) context).getTracker();
        }
        return null;
    }
}
