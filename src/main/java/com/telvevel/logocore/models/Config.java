/*
 * Holds the game's settings as public static fields and loads them in layers. init fills each
 * field from a matching shipped resource, builds the language list and renderers, and reads the
 * offline and remove-ads choices from the "preferences" file. applyRemoteConfig then overwrites
 * the scalar and JSON fields with remote values, re-reads the stored offline choice, forces ads
 * off again if they are removed, and notifies the single registered callback. init must run before
 * toggleOfflineMode, which writes through the preferences init opens. The remove-ads flag is
 * cached and reapplied after each load, so a later load cannot turn the banner or interstitials
 * back on.
 */
package com.telvevel.logocore.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.helpers.render.ButtonKeyRenderer;
import com.telvevel.logocore.helpers.render.KeyRenderer;
import com.telvevel.logocore.helpers.render.LogoRenderer;
import com.telvevel.logocore.helpers.render.RowLogoRenderer;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;

import app.resources.CrashSafeApplication;
import app.utils.AppChecker;
import app.utils.AppStore;
import app.utils.RemoteConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game settings. The field names are the setting keys: init reads the shipped defaults from the
 * resources named "config_" + key (res/values/config.xml), applyRemoteConfig overrides them with the
 * remote values of the same keys, and ABTestHelper sets them by name. Fields therefore stay public
 * static and non-final.
 */
public class Config {
    /**
     * Log tag for the error logged when a remote value cannot be applied.
     */
    private static final String TAG = "Config";
    /**
     * Key in the "preferences" file for the player's own offline-mode choice; a stored value
     * outranks both the shipped and the remote defaults.
     */
    private static final String PREF_OFFLINE_MODE = "offline_mode_enabled_by_user";
    /**
     * Key in the same file; enableRemoveAds is the only writer here, and it only ever writes true.
     */
    private static final String PREF_REMOVE_ADS = "remove_ads_purchased";

    /**
     * Notified at the end of each applyRemoteConfig, after the remote values and the remove-ads
     * override are in place.
     */
    public interface ConfigLoadCallback {
        void onConfigLoaded();
    }

    /**
     * A single listener slot: setConfigLoadCallback replaces any earlier listener, and passing
     * null turns notification off.
     */
    private static ConfigLoadCallback configLoadCallback;
    /**
     * Opened by init and null until then; applyRemoteConfig checks for null, while
     * toggleOfflineMode needs init to have run.
     */
    private static SharedPreferences preferences;
    /**
     * Cached result of updateRemoveAds, read by applyRemoveAds and hasRemoveAds.
     */
    private static boolean removeAds;

    /**
     * Read when the class loads, since BaseActivity checks it before Game.init runs.
     */
    public static String PARSE_SERVER = CrashSafeApplication.getAppContext().getString(R.string.config_PARSE_SERVER);
    public static boolean ab_test_enabled;
    public static int ab_test_end_time;
    public static String ab_test_id = "";
    /**
     * Set only from a non-empty string resource or from a remote JSON value; otherwise it keeps
     * its initial null.
     */
    public static JSONObject ab_test_ratios;
    public static JSONObject ab_test_variants;
    public static int achievement_dialogs_enabled;
    public static boolean allow_fullscreen_logo;
    /**
     * Neither loader handles this type, so init assigns it in code and neither the resources nor
     * remote config can change it.
     */
    public static LogoRenderer answer_renderer;
    public static int app_download_hints;
    /**
     * AppChecker is not a type either loader handles, so this keeps the given store unless other
     * code assigns it.
     */
    public static AppChecker app_market = AppStore.GOOGLE;
    public static String application_id = "";
    public static int award_hint_amount;
    public static int award_hint_every;
    public static boolean awarded_rate_us_enabled;
    public static boolean banner_ad_enabled_v2;
    public static boolean blink_free_hint;
    public static boolean bonus_hints_enabled;
    public static int clue_hint_cost;
    public static boolean crashlytics_logs_enabled;
    public static int daily_hints_amount;
    public static boolean daily_puzzle_enabled;
    public static int daily_puzzle_notification_days;
    public static int daily_puzzle_pid;
    public static int daily_puzzle_unlock_amount;
    public static boolean earn_hints_subheadings_enabled;
    public static int events_version;
    public static boolean fill_shown_letters;
    public static int first_hint_cost;
    public static String font = "";
    public static String font_bold = "";
    public static boolean has_image_credits;
    public static boolean has_questions;
    public static int highlight_correct_answer_min_retakes;
    public static int hints_for_login;
    public static boolean iap_enabled;
    public static boolean interstitial_ad_daily_close_enabled;
    public static boolean interstitial_ad_enabled;
    public static int interstitial_ad_interval;
    public static int interstitial_ad_load_delay;
    public static boolean interstitial_ad_logo_solve_enabled;
    public static int interstitial_ad_min_delay;
    public static boolean interstitial_ad_pack_open_enabled;
    public static int interstitial_rv_wait_time;
    public static boolean ironsource_ads_enabled;
    public static boolean is_debug;
    public static boolean is_offline_mode_enabled_by_default;
    public static boolean is_offline_mode_enabled_by_server;
    public static boolean is_offline_mode_enabled_by_user;
    public static KeyRenderer keyboard_renderer;
    public static boolean like_and_dislike_enabled;
    public static boolean localization_enabled;
    /**
     * Replaced in init by a list built from the config_localization_languages array.
     */
    public static ArrayList<LocaleHelper.SupportedLanguage> localization_languages = new ArrayList<>();
    /**
     * Point fields come from two-entry integer array resources, x first and y second; remote
     * config does not touch them.
     */
    public static Point logo_image_size_large = new Point();
    public static String logo_image_size_name = "";
    public static Point logo_image_size_thumb = new Point();
    public static Point logo_image_size_xlarge = new Point();
    public static boolean logo_solve_fb_login_enabled;
    public static int logo_solve_fb_login_max_logos;
    public static boolean logo_solve_rate_us_enabled;
    public static int logo_solve_rate_us_max_logos;
    public static int logo_solve_rate_us_min_logos;
    public static int logo_solved_since_last_synced;
    public static int mp_answer_display_time;
    public static int mp_max_round_score;
    public static int mp_round_time;
    public static int mp_round_transition_time;
    public static int multiplayer_unlock_at;
    public static String multiplayer_unlock_strategy = "";
    public static boolean offerwall_enabled;
    public static boolean our_apps_realign_onsession;
    public static int pack_complete_hints_amount;
    public static int pack_complete_imperfect_score_hints_amount;
    public static int pack_list_adapter;
    public static boolean pack_list_remember_last_open;
    public static int pack_manual_download_limit;
    public static int pack_retry_hint_amount;
    /**
     * The shipped default comes from an integer resource, so it is limited to the int range; the
     * remote value is read as a long.
     */
    public static long pack_retry_interval;
    public static double pack_retry_time_decrement_by;
    public static int pack_unlock_hints_amount;
    public static boolean packs_more_soon_message_enabled;
    public static int periodic_hints_amount;
    public static int primary_play_flags;
    public static int primary_play_type_id;
    public static int promo_pid;
    public static boolean rate_us_button_enabled;
    public static boolean remove_ads_close_button_enabled;
    public static boolean remove_ads_dialog_after_intersitial_enabled;
    public static int reveal_cost;
    public static boolean reverse_emoji;
    public static boolean rewarded_video_ad_enabled;
    /**
     * salesEnabled treats a multiplier above 1.0 as a running sale, so the initial 1.0 means no
     * sale.
     */
    public static double sales_multiplier = 1.0;
    public static int scrambled_image_total_cols;
    public static int scrambled_image_total_rows;
    /**
     * Loaded only from an integer array resource; remote config leaves it as shipped.
     */
    public static int[] scrambled_types = new int[0];
    public static boolean scrollable_subheader;
    public static int second_hint_cost;
    public static boolean secondary_play_disable_tutorial;
    public static int secondary_play_flags;
    public static int secondary_play_type_id;
    public static boolean settings_rate_us_enabled;
    public static boolean show_correct_answer_dialog;
    public static boolean sister_app_btn_enabled;
    public static String sister_app_btn_label = "";
    public static boolean sister_app_btn_new_flag_enabled;
    public static String sister_app_btn_package = "";
    public static boolean spell_assist_enabled;
    public static int spell_assist_letters_per_mistake;
    public static int spell_assist_min_word_size;
    public static int start_hints_count;
    public static String tapjoy_action_complete = "";
    public static boolean tapjoy_enabled;
    public static String tapjoy_sdk_key = "";
    public static int types_animation_delay;
    public static int types_flags;
    public static boolean use_jpeg_images;
    public static boolean user_percentile_enabled;
    public static int user_rank_enabled;
    public static double user_rank_min_show_percentile;
    public static int user_rank_min_show_rank;
    public static int user_significant_value;
    public static String ads_provider = "";
    /**
     * newSale compares this with the last sale id stored in GamePrefs.
     */
    public static int sale_id;

    /**
     * Loads the shipped defaults of every field that has a "config_" resource; fields without one
     * keep their value. Then sets the per-game objects and the state kept in preferences.
     */
    public static void init(Context context) {
        Resources res = context.getResources();
        // The package that holds the config resources (the app's resource package).
        String pkg = res.getResourcePackageName(R.string.config_PARSE_SERVER);
        // Only public fields are returned, so the private constants and state above are never
        // touched; a field whose type matches no branch below is skipped.
        for (Field field : Config.class.getFields()) {
            // set(null, ...) works only on static fields, so instance fields are passed over.
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // The resource name is the field name with a prefix, e.g. reveal_cost is read from
            // config_reveal_cost.
            String name = "config_" + field.getName();
            Class<?> type = field.getType();
            try {
                // Long fields are also read from integer resources, because Android has no long
                // resource type.
                if (type == int.class || type == long.class) {
                    int id = res.getIdentifier(name, "integer", pkg);
                    // getIdentifier returns 0 when no resource of that name and type exists, and
                    // the field then keeps its initial value.
                    if (id != 0) {
                        if (type == int.class) field.setInt(null, res.getInteger(id));
                        else field.setLong(null, res.getInteger(id));
                    }
                } else if (type == boolean.class) {
                    int id = res.getIdentifier(name, "bool", pkg);
                    if (id != 0) field.setBoolean(null, res.getBoolean(id));
                } else if (type == String.class || type == double.class || type == JSONObject.class) {
                    int id = res.getIdentifier(name, "string", pkg);
                    if (id != 0) {
                        // An empty string leaves a JSON field unchanged, which is null if nothing
                        // set it, while a String field stores the empty value as it is.
                        String value = res.getString(id);
                        if (type == String.class) field.set(null, value);
                        else if (type == double.class) field.setDouble(null, Double.parseDouble(value));
                        else if (!value.isEmpty()) field.set(null, new JSONObject(value));
                    }
                } else if (type == int[].class || type == Point.class) {
                    // An array resource fills an int[] field whole; a Point uses only the first
                    // two entries, e.g. {512, 384} gives Point(512, 384).
                    int id = res.getIdentifier(name, "array", pkg);
                    if (id != 0) {
                        int[] values = res.getIntArray(id);
                        if (type == int[].class) field.set(null, values);
                        else field.set(null, new Point(values[0], values[1]));
                    }
                }
            } catch (IllegalAccessException | JSONException e) {
                // A value that cannot be parsed stops init with the resource name, so a broken
                // shipped default shows up at start-up.
                throw new IllegalStateException("Bad config value " + name, e);
            }
        }

        // "code|name" entries; the flag is the drawable "flag_" + code where the game has one.
        localization_languages = new ArrayList<>();
        // Each entry is split on the pipe, which is escaped because split takes a regex; e.g.
        // "fr|Français" gives code fr, name Français and the id of drawable flag_fr, or 0 when the
        // game has no such drawable.
        for (String entry : res.getStringArray(R.array.config_localization_languages)) {
            String[] parts = entry.split("\\|");
            localization_languages.add(new LocaleHelper.SupportedLanguage(parts[0], parts[1],
                    res.getIdentifier("flag_" + parts[0], "drawable", pkg)));
        }

        // Assigned after the loop, so the app's package name replaces any shipped
        // config_application_id.
        application_id = context.getPackageName();
        // The renderers are objects, so init sets them in code: row answers and button keys.
        answer_renderer = new RowLogoRenderer();
        keyboard_renderer = new ButtonKeyRenderer();

        // The same file that updateRemoveAds and enableRemoveAds open by name.
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // A stored choice wins; without one, the player starts in offline mode if either the
        // shipped user flag or the default flag is true, e.g. false and true give true.
        is_offline_mode_enabled_by_user = preferences.getBoolean(PREF_OFFLINE_MODE,
                is_offline_mode_enabled_by_user || is_offline_mode_enabled_by_default);
        // Runs last, so the override applies to the ad flags just loaded from resources.
        updateRemoveAds(context);
    }

    /**
     * Overrides the int, long, double, boolean, String and JSON fields with the remote value of the
     * same key; a key the remote config lacks keeps the current value. Then tells the registered
     * callback.
     */
    public static void applyRemoteConfig(RemoteConfig remoteConfig) {
        // The field name is used as the remote key as it stands, without init's "config_" prefix;
        // int[], Point and object fields keep their values.
        for (Field field : Config.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String key = field.getName();
            Class<?> type = field.getType();
            try {
                if (type == int.class) field.setInt(null, remoteConfig.getInt(key, field.getInt(null)));
                else if (type == long.class) field.setLong(null, remoteConfig.getLong(key, field.getLong(null)));
                else if (type == double.class) field.setDouble(null, remoteConfig.getDouble(key, field.getDouble(null)));
                else if (type == boolean.class) field.setBoolean(null, remoteConfig.getBoolean(key, field.getBoolean(null)));
                else if (type == String.class) field.set(null, remoteConfig.getString(key, (String) field.get(null)));
                else if (type == JSONObject.class) field.set(null, remoteConfig.getJsonObject(key, (JSONObject) field.get(null)));
            } catch (IllegalAccessException | JSONException e) {
                // A bad value is logged and skipped, so the remaining fields still load and the
                // callback still runs.
                LogHelper.logError(TAG, "Bad remote config value " + key, e);
            }
        }
        // Re-read because the remote pass may have changed the user or default offline flags, and
        // a stored choice must still win; before init, preferences is null and this step is
        // skipped.
        if (preferences != null) {
            is_offline_mode_enabled_by_user = preferences.getBoolean(PREF_OFFLINE_MODE,
                    is_offline_mode_enabled_by_user || is_offline_mode_enabled_by_default);
        }

        // Reapplied after the loop because remote values may have turned the banner or
        // interstitials back on.
        applyRemoveAds();

        // Called last, so listeners see the final values.
        if (configLoadCallback != null) {
            configLoadCallback.onConfigLoaded();
        }
    }

    public static void setConfigLoadCallback(ConfigLoadCallback callback) {
        configLoadCallback = callback;
    }

    /**
     * Ads are removed once the remove-ads product is bought, unless ads testing is switched on.
     */
    public static void updateRemoveAds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // E.g. a purchase with ads testing off gives true; the same purchase with testing on gives
        // false, so ads show again while the stored purchase stays recorded.
        removeAds = prefs.getBoolean(PREF_REMOVE_ADS, false) && !GamePrefs.shouldShowAdsForTesting();
        // A false result changes no field, so the ad flags come back only when a later init or
        // remote load sets them.
        applyRemoveAds();
    }

    /**
     * With ads removed the banner and the interstitials stay off, whatever the config says.
     */
    private static void applyRemoveAds() {
        if (removeAds) {
            banner_ad_enabled_v2 = false;
            interstitial_ad_enabled = false;
        }
    }

    /**
     * Records the bought remove-ads product (the store calls this for an owned purchase).
     */
    public static void enableRemoveAds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the in-memory copy that updateRemoveAds
        // reads through the same file name already holds true.
        prefs.edit().putBoolean(PREF_REMOVE_ADS, true).apply();
        updateRemoveAds(context);
    }

    public static boolean hasRemoveAds() {
        return removeAds;
    }

    /**
     * Flips and stores only the player's choice; offline mode also needs the server flag, as
     * isOfflineModeEnabled shows.
     */
    public static void toggleOfflineMode() {
        is_offline_mode_enabled_by_user = !is_offline_mode_enabled_by_user;
        preferences.edit().putBoolean(PREF_OFFLINE_MODE, is_offline_mode_enabled_by_user).apply();
    }

    public static boolean isOfflineModeEnabled() {
        // Both the server and the player must allow offline mode, so a false server flag overrides
        // a true player choice.
        return is_offline_mode_enabled_by_server && is_offline_mode_enabled_by_user;
    }

    public static boolean hasPromoPack() {
        // An id of zero or less means no promo, and a positive id counts only if Game.packs holds
        // that pack.
        return promo_pid > 0 && Game.packs.getPack(promo_pid) != null;
    }

    public static boolean salesEnabled() {
        // The comparison is strict, so a multiplier of exactly 1.0, or any lower value, means no
        // sale.
        return sales_multiplier > 1.0;
    }

    /**
     * True once for each sale id: the id is remembered as the last sale shown.
     */
    public static boolean newSale() {
        // E.g. with sale_id 7 after 7 was stored this returns false; a new sale_id of 8 is stored
        // and returns true once.
        if (sale_id == GamePrefs.getLastSale()) {
            return false;
        }
        GamePrefs.setLastSale(sale_id);
        return true;
    }

    /**
     * Loaded like any String field: first from config_ads_provider, then from the remote key
     * ads_provider.
     */
    public static String getAdsProvider() {
        return ads_provider;
    }
}
