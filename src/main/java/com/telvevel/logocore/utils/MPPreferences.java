/*
 * Reads and writes multiplayer values (the FCM token, the server time difference and a stored
 * user) in a private SharedPreferences file named mp_preferences, which is fetched from the
 * application context on each call.
 */
package com.telvevel.logocore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvevel.logocore.helpers.GsonHelper;
import com.telvevel.logocore.models.multiplayer.MPUser;

import app.resources.CrashSafeApplication;

public class MPPreferences {

    public static void saveFcmToken(String token) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("fcm_token", token);
        // apply() writes to disk in the background, but a read right after this call already sees
        // the new value.
        editor.apply();
    }

    public static String getFcmToken() {
        // Returns an empty string when no token has been saved.
        return getPreferences().getString("fcm_token", "");
    }

    public static long getServerTimeDifference() {
        // Defaults to 0 when no difference has been stored yet.
        return getPreferences().getLong("server_time_difference", 0);
    }

    @Deprecated
    public static MPUser getUser() {
        String jsonMyObject = getPreferences().getString("user_data", "");
        return GsonHelper.fromJson(jsonMyObject, MPUser.class);
    }

    public static void setServerTimeDifference(long stats) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong("server_time_difference", stats);
        editor.apply();
    }

    public static SharedPreferences getPreferences() {
        return CrashSafeApplication.getAppContext().getSharedPreferences("mp_preferences", Context.MODE_PRIVATE);
    }
}
