package com.telvevel.logocore.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Counts the started activities of the process: with none started the app is in the background.
 * It counts only once registered with the application (AppInitializer does that in onCreate).
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final AppLifecycleTracker instance = new AppLifecycleTracker();

    private int startedActivities;

    public static AppLifecycleTracker getInstance() {
        return instance;
    }

    public boolean isInBackground() {
        return startedActivities <= 0;
    }

    public boolean isInForeground() {
        return !isInBackground();
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
