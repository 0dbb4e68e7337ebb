package com.telvevel.logocore.utils;

import android.app.Application;

import com.telvevel.logocore.helpers.appinfo.AppInfo;

/**
 * Process-wide setup run once from Application.onCreate, before any activity starts.
 */
public class AppInitializer {

    public static void initialize(Application application) {
        AppInfo.getInstance().init(application);
        application.registerActivityLifecycleCallbacks(AppLifecycleTracker.getInstance());
    }
}
