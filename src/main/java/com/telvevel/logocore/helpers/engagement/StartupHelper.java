package com.telvevel.logocore.helpers.engagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.views.BaseActivity;

import app.utils.RemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote config for BaseActivity: the JSON object saved under "values" in the preferences file
 * "remote_config", read at start and handed to the activity. Nothing in the app or the game-server
 * stand-in writes it; only the tests do (settings.Steps.remoteConfig, hints.HintsRun and others),
 * so a plain start finds none and every value stays built in. Keys are Config field names; a
 * missing key keeps the built-in value.
 */
public class StartupHelper {
    public static final String TAG = "StartupHelper";
    public static final String PREFERENCES = "remote_config";
    public static final String KEY_VALUES = "values";

    private BaseActivity activity;
    private RemoteConfig remoteConfig;

    public interface RemoteConfigCallback {
        void onLoaded(RemoteConfig remoteConfig);
    }

    public StartupHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void init() {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        JSONObject values;
        try {
            values = new JSONObject(preferences.getString(KEY_VALUES, "{}"));
        } catch (JSONException e) {
            LogHelper.logError(TAG, "Bad remote config, using defaults", e);
            values = new JSONObject();
        }
        remoteConfig = new JsonRemoteConfig(values);
    }

    /**
     * The callback runs on the main thread after the current message, like a fetched config.
     */
    public void loadRemoteConfig(RemoteConfigCallback callback) {
        if (remoteConfig == null) {
            init();
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(remoteConfig));
    }

    private static class JsonRemoteConfig implements RemoteConfig {
        private final JSONObject values;

        JsonRemoteConfig(JSONObject values) {
            this.values = values;
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            return values.optBoolean(key, defaultValue);
        }

        @Override
        public String getString(String key, String defaultValue) {
            return values.has(key) ? values.optString(key, defaultValue) : defaultValue;
        }

        @Override
        public double getDouble(String key, double defaultValue) {
            return values.optDouble(key, defaultValue);
        }

        @Override
        public JSONArray getJsonArray(String key, JSONArray defaultValue) throws JSONException {
            return values.has(key) ? values.getJSONArray(key) : defaultValue;
        }

        @Override
        public JSONObject getJsonObject(String key, JSONObject defaultValue) throws JSONException {
            return values.has(key) ? values.getJSONObject(key) : defaultValue;
        }

        @Override
        public JSONObject getJsonObject(String key) throws JSONException {
            return values.getJSONObject(key);
        }

        @Override
        public int getInt(String key, int defaultValue) {
            return values.optInt(key, defaultValue);
        }

        @Override
        public long getLong(String key, long defaultValue) {
            return values.optLong(key, defaultValue);
        }
    }
}
