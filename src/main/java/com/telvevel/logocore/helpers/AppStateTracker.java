/*
 * Keeps the last resume and pause times, in seconds, in static fields shared by all instances. On
 * each state change it reports a fresh foreground only at first start, when no pause has been
 * recorded, or after a pause longer than 300 seconds.
 */
package com.telvevel.logocore.helpers;

import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.utils.AppUtils;

public class AppStateTracker {

    public static int lastSeenTime;
    private static int pauseTime;

    AnalyticsTracker listener;

    public AppStateTracker(AnalyticsTracker listener) {
        this.listener = listener;
    }

    /**
     * The parameter shadows the field: the state callbacks go to the parameter, and the analytics
     * event goes to the field.
     */
    public void onAppStateChanged(AppStateListener listener) {
        lastSeenTime = AppUtils.nowInSeconds();

        if (pauseTime != 0) {
            int sessionGap = lastSeenTime - pauseTime;
            if (sessionGap > 300) {
                // Clearing the pause makes the block below run in this same call, so a timeout is
                // followed by onForeground.
                pauseTime = 0;
                listener.onBackgroundTimeout();
            }
        }

        // Log online/offline on app opened
        if(pauseTime == 0) {
            if (this.listener != null) {
                String eventName = AppUtils.isNetworkAvailable() ? "user_online" : "user_offline";
                this.listener.logEvent(eventName);
            }
            listener.onForeground();
        }
    }

    public void recordPause() {
        pauseTime = AppUtils.nowInSeconds();
    }

    public interface AppStateListener {
        void onForeground();
        void onBackgroundTimeout();
    }
}
