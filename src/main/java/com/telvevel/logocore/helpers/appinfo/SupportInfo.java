/*
 * Captures the app name, the version and the user's identity when it is built, then formats them
 * as text. buildReport adds a device line with maker, model and OS release, read at call time, and
 * leaves out the secret. toString includes the secret but has no device line.
 */
package com.telvevel.logocore.helpers.appinfo;

import com.telvevel.logocore.models.user.User;

public class SupportInfo {

    private String appName;

    private String versionInfo;

    private String userId;

    private String userSecret;

    /**
     * Values are read once, so later changes to AppInfo or to the user do not show here. A null
     * secret is stored as "N/A".
     */
    public SupportInfo(AppInfo appInfo, User user) {
        appName = appInfo.getAppName();
        // A version code of 42 with name "1.4" gives "42 (1.4)"; if AppInfo.init has not run, the
        // result is "0 (null)".
        versionInfo = appInfo.getVersionCode() + " (" + appInfo.getVersionName() + ")";
        userId = user.getId();
        if (user.getSecret() != null) {
            userSecret = user.getSecret();
        } else {
            userSecret = "N/A";
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public String buildReport() {

        String osVersion = android.os.Build.VERSION.RELEASE;

        StringBuilder buf = new StringBuilder();

        // The result reads like "Maker Model (OS:  13)", with the release string as it comes from
        // Build.
        String deviceInfo = "" + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " (OS:  " + osVersion + ")";

        buf.append("App: ");
        buf.append(appName);
        buf.append("\n");

        buf.append("Version: ");
        buf.append(versionInfo);
        buf.append("\n");

        buf.append("Device: ");
        buf.append(deviceInfo);
        buf.append("\n");

        buf.append("User ID: ");
        buf.append(userId);
        buf.append("\n");

        return buf.toString();

    }

    public String getUserId() {
        return userId;
    }


    public String getUserSecret() {
        return userSecret;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        buf.append("App: ");
        buf.append(appName);
        buf.append("\n");

        buf.append("Version: ");
        buf.append(versionInfo);
        buf.append("\n");

        buf.append("User ID: ");
        buf.append(userId);
        buf.append("\n");

        buf.append("User Secret: ");
        buf.append(userSecret);
        buf.append("\n");

        return buf.toString();
    }
}
