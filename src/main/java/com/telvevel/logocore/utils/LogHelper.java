/*
 * Thin wrappers over android.util.Log. Errors and warnings are always logged, while info, verbose
 * and debug messages are written only when Config.is_debug is true.
 */
package com.telvevel.logocore.utils;

import android.util.Log;

import com.telvevel.logocore.models.Config;

public class LogHelper {

    /**
     * The throwable is passed through so its stack trace appears in the log entry.
     */
    public static void logError(String tag, String message, Throwable tr) {
        Log.e(tag, message, tr);
    }

    public static void logErrorMessage(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logInfo(String tag, String message) {
        if (Config.is_debug) {
            Log.i(tag, message);
        }
    }

    public static void logVerbose(String tag, String message) {
        if (Config.is_debug) {
            Log.v(tag, message);
        }
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logDebug(String tag, String message) {
        if (Config.is_debug) {
            Log.d(tag, message);
        }
    }
}
