/*
 * Serves per-app settings through a lazily created singleton bound to the application context.
 * Each getter reads its value fresh on every call: a key in the "config_manager" preferences file
 * wins, otherwise the shipped resource is used, so a value written there takes effect on the next
 * call. CDN getters add one rule: without an override they join the current API base URL with a
 * shipped path. JSON settings are parsed on each call, and malformed JSON stops with an
 * IllegalStateException that names the key.
 */
package com.telvevel.logocore.models.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.SparseArray;

import com.telvevel.logocore.R;

import app.resources.CrashSafeApplication;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-app settings: game modes, database names and versions, server and CDN addresses, links and the
 * update-dialog values. Each value is the shipped resource "cm_" + key (res/values/config.xml) unless
 * the preferences file "config_manager" holds the key, which overrides it at run time (a local game
 * server writes its "api_base_url" there). The CDN addresses default to paths under the API base URL.
 */
public class ConfigManager {
    /**
     * Public so that code writing overrides uses the same file name that the getters read.
     */
    public static final String PREFERENCES = "config_manager";

    /**
     * Created by the first getInstance call and kept for the rest of the process.
     */
    private static ConfigManager instance;

    private final Resources resources;
    private final String packageName;
    private final SharedPreferences preferences;

    private ConfigManager(Context context) {
        resources = context.getResources();
        // The package is taken from a known cm_ resource, so getIdentifier searches the package
        // that holds the cm_ values.
        packageName = resources.getResourcePackageName(R.string.cm_api_base_url);
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager(CrashSafeApplication.getAppContext());
        }
        return instance;
    }

    private String getString(String key) {
        // The resource default is looked up even when a preference exists, so every key needs a
        // cm_ resource; without one, getIdentifier returns 0 and getString throws
        // Resources.NotFoundException.
        return preferences.getString(key, resources.getString(resources.getIdentifier("cm_" + key, "string", packageName)));
    }

    private int getInt(String key) {
        // An override must be stored as an int, because SharedPreferences throws
        // ClassCastException when the stored value has another type.
        return preferences.getInt(key, resources.getInteger(resources.getIdentifier("cm_" + key, "integer", packageName)));
    }

    private boolean getBoolean(String key) {
        return preferences.getBoolean(key, resources.getBoolean(resources.getIdentifier("cm_" + key, "bool", packageName)));
    }

    private JSONObject getJson(String key) {
        try {
            return new JSONObject(getString(key));
        } catch (JSONException e) {
            throw new IllegalStateException("Bad setting " + key, e);
        }
    }

    // modes

    public boolean isMultipleChoiceMode() {
        return getBoolean("multiple_choice_mode");
    }

    public boolean isMultiplayerModeActive() {
        return getBoolean("multiplayer_mode_active");
    }

    public boolean isMultiplayerStandaloneMode() {
        return getBoolean("multiplayer_standalone_mode");
    }

    public boolean isKbSequenceFlow() {
        return getBoolean("kb_sequence_flow");
    }

    public boolean isLogoPagerInfiniteScrollEnabled() {
        return getBoolean("logo_pager_infinite_scroll_enabled");
    }

    /**
     * Setting "mc_wait_time_by_type" is a JSON object keyed by type id, each value an object of
     * "mc_correct_wait" and "mc_incorrect_wait" in milliseconds.
     */
    public SparseArray<HashMap<String, Integer>> getMcWaitTimeByType() {
        // E.g. {"1": {"mc_correct_wait": 800, "mc_incorrect_wait": 1500}} gives an entry at key 1
        // that maps mc_correct_wait to 800 and mc_incorrect_wait to 1500.
        SparseArray<HashMap<String, Integer>> result = new SparseArray<>();
        JSONObject json = getJson("mc_wait_time_by_type");
        try {
            for (Iterator<String> types = json.keys(); types.hasNext(); ) {
                String type = types.next();
                JSONObject times = json.getJSONObject(type);
                HashMap<String, Integer> map = new HashMap<>();
                for (Iterator<String> keys = times.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, times.getInt(key));
                }
                // Each outer key must be a decimal type id, because Integer.parseInt turns it into
                // the SparseArray key.
                result.put(Integer.parseInt(type), map);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Bad setting mc_wait_time_by_type", e);
        }
        return result;
    }

    public int getHintsPerVideo() {
        return getInt("hints_per_video");
    }

    // databases

    public String getContentDbName() {
        return getString("content_db_name");
    }

    public int getContentDbVersion() {
        return getInt("content_db_version");
    }

    public int getContentDbBuildTime() {
        return getInt("content_db_build_time");
    }

    public String getUsersDbName() {
        return getString("users_db_name");
    }

    public int getUsersDbVersion() {
        return getInt("users_db_version");
    }

    // server and CDN

    public String getApiBaseUrl() {
        return getString("api_base_url");
    }

    public String getApiVersion() {
        return getString("api_version");
    }

    private String getCdnSetting(String key) {
        // An override is taken verbatim as the full address; otherwise the shipped path is
        // appended to the API base URL, which may itself be overridden, e.g. a local server's base
        // B plus the path "cdn/" gives B + "cdn/".
        return preferences.contains(key) ? preferences.getString(key, "") : getApiBaseUrl() + getString(key);
    }

    public String getCdnUrl() {
        return getCdnSetting("cdn_url");
    }

    public String getCdnUrl2() {
        return getCdnSetting("cdn_url2");
    }

    public String getMpImagesHttpsCdnUrl() {
        return getCdnSetting("mp_images_cdn_url");
    }

    public String getDynamicLinkBaseUri() {
        return getCdnSetting("dynamic_link_base_uri");
    }

    public String getDynamicLinkUriPrefix() {
        return getCdnSetting("dynamic_link_uri_prefix");
    }

    // links

    public String getFacebookPageId() {
        return getString("facebook_page_id");
    }

    public String getFacebookPageUrl() {
        return getString("facebook_page_url");
    }

    public String getFacebookUrl() {
        return getString("facebook_url");
    }

    public String getTwitterKey() {
        return getString("twitter_key");
    }

    public String getTwitterSecret() {
        return getString("twitter_secret");
    }

    public String getTwitterScreenName() {
        return getString("twitter_screen_name");
    }

    public String getSupportEmail() {
        return getString("support_email");
    }

    // update dialog

    public int getUpdateMinVersion() {
        return getInt("update_min_version");
    }

    public int getUpdateNewVersion() {
        return getInt("update_new_version");
    }

    public String getUpdateTargetPackageName() {
        return getString("update_target_package_name");
    }

    public String getUpdateCustomTitle() {
        return getString("update_custom_title");
    }

    public String getUpdateCustomMessage() {
        return getString("update_custom_message");
    }

    public String getUpdateChangeLog() {
        return getString("update_change_log");
    }

    public boolean getUpdateHasChangeLog() {
        return getBoolean("update_has_change_log");
    }

    /**
     * Each call returns a newly parsed object, so changes a caller makes to it are not seen by
     * later calls.
     */
    public JSONObject getUpdateBadVersions() {
        return getJson("update_bad_versions");
    }
}
