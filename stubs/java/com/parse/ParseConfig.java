// Stand-in for the Parse SDK (ParseConfig): there is no Parse server here, so the config holds no
// values and every getter answers its default (no overrides).
package com.parse;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class ParseConfig {
    private static final ParseConfig current = new ParseConfig();

    private ParseConfig() {
    }

    public static ParseConfig getCurrentConfig() {
        return current;
    }

    /** The fetch finishes at once, on the main thread, with the empty config. */
    public static void getInBackground(ConfigCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.done(current, null));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    public JSONObject getJSONObject(String key) {
        return null;
    }
}
