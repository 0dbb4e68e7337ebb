// Stand-in for the Tapjoy SDK: connects at once without a server; sessions and completed actions go to the log.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Tapjoy {
    private static final String TAG = "Tapjoy";
    private static boolean connected;

    public static boolean connect(Context context, String sdkKey) {
        connected = sdkKey != null && !sdkKey.isEmpty();
        Log.d(TAG, "connect: " + (connected ? "connected" : "no SDK key"));
        return connected;
    }

    public static void onActivityStart(Activity activity) {
        Log.d(TAG, "session start " + activity.getClass().getSimpleName());
    }

    public static void onActivityStop(Activity activity) {
        Log.d(TAG, "session stop " + activity.getClass().getSimpleName());
    }

    public static void actionComplete(String actionId) {
        Log.d(TAG, "action complete: " + actionId + (connected ? "" : " (not connected)"));
    }
}
