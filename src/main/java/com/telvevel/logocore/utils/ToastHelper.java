/*
 * Shows a long toast through the application context, but only when Config.is_debug is true;
 * otherwise it does nothing.
 */
package com.telvevel.logocore.utils;

import android.widget.Toast;

import com.telvevel.logocore.models.Config;

import app.resources.CrashSafeApplication;

public class ToastHelper {

    public static void showDebugToast(String message) {
        if (Config.is_debug) {
            Toast toast = Toast.makeText(CrashSafeApplication.getAppContext(), message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

}
