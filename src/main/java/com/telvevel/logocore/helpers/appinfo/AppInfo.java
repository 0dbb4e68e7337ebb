/*
 * Holds app and device details in one lazily created instance. init(Context) must run before the
 * getters return real values: it fills the name, package, version, cache path, screen size and
 * density from the Context, and it reads the two toggle flags from GamePrefs. Before init, the
 * screen getters return -1, density is -1 and the strings are null. The logging and telemetry
 * flags are static, and their setters also write them to GamePrefs, so the next init restores the
 * saved choice.
 */
package com.telvevel.logocore.helpers.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.WindowManager;

import com.telvevel.logocore.utils.GamePrefs;

import com.telvevel.logocore.R;

import java.util.Arrays;
import java.util.List;

public class AppInfo {

    /**
     * Arrays.asList gives a fixed-size list, so callers that add to it or remove from it get an
     * UnsupportedOperationException.
     */
    public static List<String> readPermissions = Arrays.asList("public_profile","user_friends");

    private static AppInfo instance;

    /**
     * True only in a process where runMigration found no launch recorded in GamePrefs.
     */
    private boolean migrationRan = false;

    private String appName;

    private int versionCode;

    private String versionName;

    private String packageName;

    private String cacheDir;

    /**
     * Stays null until init runs; until then the screen getters return -1.
     */
    private Point screenSize = null;

    /**
     * Holds densityDpi as a float once init runs, for example 480.0, not a scale factor such as
     * 3.0.
     */
    private float density = -1;

    private static boolean loggingEnabled = true;

    private static boolean telemetryEnabled = true;

    private static boolean debugMode = false;

    /**
     * Saves the flag as GamePrefs' notifications setting, which init reads back into
     * loggingEnabled.
     */
    public static void setLoggingEnabled(boolean loggingEnabled) {
        GamePrefs.setNotifications(loggingEnabled);
        AppInfo.loggingEnabled = loggingEnabled;
    }

    public static AppInfo getInstance() {
        if (instance == null) instance = new AppInfo();

        return instance;
    }

    /**
     * Setting the launch flag makes every later call skip the block, so migrationRan stays false
     * on later launches.
     */
    private void runMigration() {
        // First time being launched
        if (!GamePrefs.isLaunched()) {
            GamePrefs.setLaunched();
            migrationRan = true;
        }
    }

    public void init(Context context) {
        appName = context.getString(R.string.app_name);
        packageName = context.getPackageName();
        // If the package lookup fails, versionCode stays 0 and versionName stays null; the error
        // is only printed and init carries on.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        cacheDir = context.getCacheDir().getAbsolutePath();

        runMigration();

        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getSize(size);
        screenSize = size;

        density = context.getResources().getDisplayMetrics().densityDpi;

        // Telemetry comes from the sound-effects preference and logging from the notifications
        // preference, which are the same keys the two setters write.
        telemetryEnabled = GamePrefs.isSoundFxEnabled();
        loggingEnabled = GamePrefs.isNotificationsEnabled();

    }

    /**
     * This is an instance method, but it writes the static flag, so the change is seen through
     * every reference.
     */
    public void setTelemetryEnabled(boolean telemetryEnabled) {
        GamePrefs.setSoundFx(telemetryEnabled);
        AppInfo.telemetryEnabled = telemetryEnabled;
    }

    public float getDensity() {
        return density;
    }

    public int getScreenHeight() {
        if (screenSize == null) return -1;
        return screenSize.y;
    }

    public int getScreenWidth() {
        if (screenSize == null) return -1;
        return screenSize.x;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public boolean isTelemetryEnabled() { return telemetryEnabled; }

    public boolean isMigrationRan() {
        return migrationRan;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setDebugMode(boolean debugMode) {
        AppInfo.debugMode = debugMode;
    }

    public String getAppName() {
        return appName;
    }
}
