/*
 * Sends diagnostics to Firebase Crashlytics: breadcrumb log lines, user custom keys and recorded
 * exceptions. CrashContext collects key/value pairs in a Gson JsonObject. recordException turns
 * that object into the error_data key just before recording the exception, so the report carries
 * that context.
 */
package com.telvevel.logocore.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.user.User;

public class CrashReporter {

    /**
     * Builder for structured error context. The put overloads add a string, number, boolean or
     * nested CrashContext under a property name, and reusing a name replaces the earlier value.
     */
    public static class CrashContext {
        private JsonObject data;

        public CrashContext() {
            data = new JsonObject();
        }

        public JsonObject getJsonObject() {
            return data;
        }

        public void put(String property, String value) {
            data.addProperty(property, value);
        }

        public void put(String property, Number value) {
            data.addProperty(property, value);
        }

        public void put(String property, CrashContext ctx) {
            data.add(property, ctx.getJsonObject());
        }

        public void put(String property, Boolean value) {
            data.addProperty(property, value);
        }

        @Override
        public String toString() {
            return data.toString();
        }
    }

    /**
     * @param className Class name that calls the breadcrumb
     * @param msg Breadcrumb message
     */
    public static void logBreadcrumb(String className, String msg) {
        // Breadcrumbs are dropped unless the Config flag is on. Each message is sent as
        // "className|msg".
        if (Config.crashlytics_logs_enabled) {
            String logMsg = String.format("%s|%s", className, msg);
            FirebaseCrashlytics.getInstance().log(logMsg);
        }
    }

    /**
     * user.getSpStats() must not be null here, because two of the keys are read from it.
     */
    public static void setUserKeys(User user) {
        FirebaseCrashlytics.getInstance().setCustomKey("user_id", user.getId());
        FirebaseCrashlytics.getInstance().setCustomKey("hints", user.getHints());
        FirebaseCrashlytics.getInstance().setCustomKey("hints_earned", user.getHintsEarned());
        FirebaseCrashlytics.getInstance().setCustomKey("hints_spent", user.getHintsSpent());
        FirebaseCrashlytics.getInstance().setCustomKey("logos_solved", user.getSpStats().getLogosSolved());
        FirebaseCrashlytics.getInstance().setCustomKey("mc_logos_solved", user.getSpStats().getMcLogosSolved());
    }

    public static void setUserId(String userId ) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    public static void recordException(Exception ex, CrashContext context) {
        // A null context leaves any earlier error_data value in place. The key is set before
        // recordException so that it goes with this report.
        if (context != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("error_data", context.toString());
        }

        FirebaseCrashlytics.getInstance().recordException(ex);
    }

}
