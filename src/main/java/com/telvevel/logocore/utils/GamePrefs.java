/*
 * Reads and writes app state in several named SharedPreferences files, and in the store exposed as
 * Game.pref with its shared editor Game.pref_editor. Objects such as the user, friends and
 * first-attempt logo lists are kept as JSON strings. Liked and disliked logo ids are kept as
 * comma-separated text, which the add methods extend and the id getters parse back. Per-pack and
 * per-type values live under keys built from ids, and getPackProgress and
 * getFirstAttemptPlayedLogos recover those ids by parsing key names. The class holds no fields:
 * each accessor opens its file through the application context on every call. Writes go through
 * apply, except setLikedAndDislikedLogos, which uses commit.
 */
package com.telvevel.logocore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvevel.logocore.helpers.GsonHelper;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.sync.MCLogoData;
import com.telvevel.logocore.models.types.Friend;
import com.telvevel.logocore.models.user.User;

import app.resources.CrashSafeApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class GamePrefs {

    private static SharedPreferences getPrefs(String type) {
        // Each call fetches the named file from the application context in private mode; nothing
        // is cached, so every accessor resolves its file on each call.
        return CrashSafeApplication.getAppContext().getSharedPreferences(type, Context.MODE_PRIVATE);
    }

    //region UserData

    private static SharedPreferences getUserPrefs() {
        return getPrefs("UserData");
    }

    /**
     * When nothing has been saved, "" is passed to GsonHelper.fromJson.
     */
    public static User getUser() {
        String str = getUserPrefs().getString("user", "");
        return GsonHelper.fromJson(str, User.class);
    }

    public static void saveUser(User user) {
        // The JSON is stored only when non-empty; an empty result leaves the previously saved user
        // in place instead of clearing it.
        SharedPreferences prefs = getUserPrefs();
        String str = GsonHelper.toJson(user);
        if (!TextUtils.isEmpty(str)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("user", str);
            editor.apply();
        }
    }

    public static void setAuthToken(String token) {
        // The auth values go to the Game.pref store through the shared Game.pref_editor, not to
        // the UserData file that holds the user object.
        Game.pref_editor.putString("auth_token", token);
        Game.pref_editor.apply();
    }

    public static String getAuthToken() {
        return Game.pref.getString("auth_token", "");
    }

    public static void clearAuthToken() {
        // Overwrites with an empty string instead of removing the key, so getAuthToken reads the
        // same value whether the token was cleared or never set.
        Game.pref_editor.putString("auth_token", "");
        Game.pref_editor.apply();
    }

    public static void setAuthVia(String via) {
        Game.pref_editor.putString("auth_via", via);
        Game.pref_editor.apply();
    }

    public static String getAuthVia() {
        return Game.pref.getString("auth_via", "");
    }

    public static void setPreviousUserAuthToken(String token) {
        // Kept under its own key, so it is untouched by setAuthToken and clearAuthToken, which
        // write only auth_token.
        Game.pref_editor.putString("previous_user_auth_token", token);
        Game.pref_editor.apply();
    }

    public static String getPreviousUserAuthToken() {
        return Game.pref.getString("previous_user_auth_token", "");
    }

    //endregion

    //========================================================================================

    //region FriendsData

    private static SharedPreferences getFriendsPrefs() {
        return getPrefs("FriendsData");
    }

    public static void saveFriends(ArrayList<Friend> friends) {
        SharedPreferences prefs = getFriendsPrefs();
        String str = GsonHelper.toJson(friends);
        if (!TextUtils.isEmpty(str)) {
            prefs.edit().putString("friends_data", str).apply();
        }
    }

    public static ArrayList<Friend> getFriends() {
        String str = getFriendsPrefs().getString("friends_data", "");
        // A plain Gson with a TypeToken keeps the list's element type. Gson returns null for an
        // empty string, and the next line turns that into an empty list, so callers never get
        // null.
        ArrayList<Friend> friends = new Gson().fromJson(str, new TypeToken<ArrayList<Friend>>() {}.getType());
        return friends == null ? new ArrayList<>() : friends;
    }

    //endregion

    //========================================================================================

    //region GameData

    private static SharedPreferences getGameDataPrefs() {
        return getPrefs("GameData");
    }

    public static String getListBuffer(int listSize) {
        // The buffer is one comma-joined string per list size and is returned unsplit.
        return Game.pref.getString(getListBufferKey(listSize), "");
    }

    public static void saveListBuffer(ArrayList<String> list, int listSize) {
        Game.pref_editor.putString(getListBufferKey(listSize), AppUtils.joinWithComma(list)).apply();
    }

    private static String getListBufferKey(int listSize) {
        // Locale.US keeps the digits ASCII whatever the device locale, so the key stays stable:
        // size 10 gives list_buffer_10.
        return String.format(Locale.US, "list_buffer_%d", listSize);
    }

    public static void setMcGameData(String data) {
        // The raw JSON is stored as given and parsed only on read by getMcGameData; null or empty
        // input is ignored and the old value kept.
        SharedPreferences prefs = getGameDataPrefs();
        if (!TextUtils.isEmpty(data)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("mc_game_data", data);
            editor.apply();
        }
    }

    public static MCGameData getMcGameData() {
        String str = getGameDataPrefs().getString("mc_game_data", "");
        return GsonHelper.fromJson(str, MCGameData.class);
    }

    public static void setKbGameData(String data) {
        SharedPreferences prefs = getGameDataPrefs();
        if (!TextUtils.isEmpty(data)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("kb_game_data", data);
            editor.apply();
        }
    }

    public static KBGameData getKbGameData() {
        String str = getGameDataPrefs().getString("kb_game_data", "");
        // A missing value parses to null and is returned as is; any parsed object has
        // onDeserialize applied before callers see it.
        KBGameData data = GsonHelper.fromJson(str, KBGameData.class);
        if (data != null) {
            data.onDeserialize();
        }
        return data;
    }

    //endregion

    //========================================================================================

    //region LogosData

    private static SharedPreferences getLogosPrefs() {
        return getPrefs("LogosData");
    }

    public static String getHintsAwardedLogos() {
        return getLogosPrefs().getString("hints_awarded_logos", "");
    }

    public static void setHintsAwardedLogos(String str) {
        getLogosPrefs().edit().putString("hints_awarded_logos", str).apply();
    }

    public static String getLikedAndDislikedLogos() {
        return getLogosPrefs().getString("liked_and_disliked_logos", "");
    }

    public static boolean setLikedAndDislikedLogos(String str) {
        // Uses commit, so it blocks until the write finishes and returns whether it succeeded.
        return getLogosPrefs().edit().putString("liked_and_disliked_logos", str).commit();
    }

    public static void clearLogos() {
        getLogosPrefs().edit().clear().apply();
    }

    //endregion

    //========================================================================================

    //region PacksData

    private static SharedPreferences getPacksPrefs() {
        return getPrefs("PacksData");
    }

    @Deprecated
    public static long getPackCompletedAt(int packTypeId) {
        // The three deprecated readers use keys of the form pack_<id>_<field>. A result of -1 from
        // getPackBestAnswers means no best score was stored.
        return getPacksPrefs().getLong("pack_" + packTypeId + "_completed_at", 0);
    }

    @Deprecated
    public static int getPackBestAnswers(int packTypeId) {
        return getPacksPrefs().getInt("pack_" + packTypeId + "_best_answers", -1);
    }

    @Deprecated
    public static int getPackRetakeCount(int packTypeId) {
        return getPacksPrefs().getInt("pack_" + packTypeId + "_retake_count", 0);
    }

    /**
     * The start is stored as wall-clock time in nanoseconds, so it stays comparable across
     * restarts and reboots.
     */
    public static void setPackStartTime(int packTypeId) {
        getPacksPrefs().edit().putLong("pack_" + packTypeId + "_pack_start_time", TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis())).apply();
    }

    /**
     * Truncates toward zero: 90 s elapsed gives 1. With no stored start the default 0 is used, so
     * the result is the whole wall-clock reading in minutes.
     */
    public static long getMinutesSincePackStarted(int packTypeId) {
        long startTime = getPackStartTime(packTypeId);
        long timeElapsed = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis()) - startTime;
        long minutesElapsed = TimeUnit.MINUTES.convert(timeElapsed, TimeUnit.NANOSECONDS);
        return minutesElapsed;
    }

    public static long getPackStartTime(int packTypeId) {
        // Written in nanoseconds by setPackStartTime; 0 when never set or after clearPacks.
        return getPacksPrefs().getLong("pack_" + packTypeId + "_pack_start_time", 0);
    }

    public static void clearPacks() {
        // Clears every PacksData key, including start times and the progress entries scanned by
        // getPackProgress.
        getPacksPrefs().edit().clear().apply();
    }

    @Deprecated
    public static HashMap<Integer, Integer> getPackProgress() {
        // Scans every PacksData key ending in _progress and takes the text between the first and
        // second underscore as the type id: pack_12_progress gives s1 12_progress, then s2 12.
        // Both the id and the value's text are parsed as ints, so a non-numeric part throws
        // NumberFormatException. Two keys with the same id keep whichever is visited last.
        Map<String, ?> prefs = getPacksPrefs().getAll();
        HashMap<Integer, Integer> packProgress = new HashMap<>();
        String suffix = "_progress";
        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith(suffix)) {
                String s1 = key.substring(key.indexOf("_") + 1);
                String s2 = s1.substring(0, s1.indexOf("_"));
                Integer typeId = Integer.parseInt(s2);
                Integer progress = Integer.parseInt(entry.getValue().toString());
                packProgress.put(typeId, progress);
            }
        }
        return packProgress;
    }

    public static HashMap<Integer, ArrayList<MCLogoData>> getFirstAttemptPlayedLogos() {
        // Reads EventsData, where saveFirstAttemptPlayedLogos writes, not PacksData. Key
        // pack_5_first_attempt_played_logos yields type id 5. Each value is parsed as a JSON list,
        // and a null parse becomes an empty list.
        Map<String, ?> prefs = getEventsPrefs().getAll();
        HashMap<Integer, ArrayList<MCLogoData>> logos = new HashMap<>();
        String suffix = "_first_attempt_played_logos";
        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith(suffix)) {
                String s1 = key.substring(key.indexOf("_") + 1);
                String s2 = s1.substring(0, s1.indexOf("_"));
                Integer typeId = Integer.parseInt(s2);
                ArrayList<MCLogoData> played = new Gson().fromJson(entry.getValue().toString(), new TypeToken<ArrayList<MCLogoData>>() {}.getType());
                if (played == null) {
                    played = new ArrayList<>();
                }
                logos.put(typeId, played);
            }
        }
        return logos;
    }

    public static void saveFirstAttemptPlayedLogos(int typeId, CopyOnWriteArrayList<MCLogoData> logos) {
        // Stored in EventsData under pack_<typeId>_first_attempt_played_logos, the key shape
        // getFirstAttemptPlayedLogos parses; an empty JSON result is not written. clearEvents also
        // wipes these lists.
        String str = GsonHelper.toJson(logos);
        if (!TextUtils.isEmpty(str)) {
            getEventsPrefs().edit().putString("pack_" + typeId + "_first_attempt_played_logos", str).apply();
        }
    }

    public static void setLastPackOpened(int packId) {
        // The key takes Game.getTypeId() at call time, so each type keeps its own last pack.
        // getLastPackedOpened takes the type id explicitly and returns 0 when none is stored.
        Game.pref_editor.putInt("last_packed_opened_" + Game.getTypeId(), packId).apply();
    }

    public static int getLastPackedOpened(int typeId) {
        return Game.pref.getInt("last_packed_opened_" + typeId, 0);
    }

    public static void clearLastPackOpened(int packId) {
        Game.pref_editor.remove("last_packed_opened_" + packId).apply();
    }

    //endregion

    //========================================================================================

    //region EventsData

    private static SharedPreferences getEventsPrefs() {
        return getPrefs("EventsData");
    }

    public static void clearEvents() {
        // Removes the liked and disliked lists and every first-attempt played-logo list, since all
        // of them live in EventsData.
        getEventsPrefs().edit().clear().apply();
    }

    public static String getLikedLogos() {
        return getEventsPrefs().getString("liked_logos", "");
    }

    public static JSONArray getLikedLogoIds() {
        String str = getLikedLogos();
        // Each comma-separated entry is parsed as an int: "3,8" gives [3,8]. An empty store gives
        // an empty array, and a non-numeric entry throws NumberFormatException.
        JSONArray likedLogoIds = new JSONArray();
        if (!TextUtils.isEmpty(str)) {
            String[] split = str.split(",");
            for (String s : split) {
                likedLogoIds.put(Integer.parseInt(s));
            }
        }
        return likedLogoIds;
    }

    public static void addLikedLogo(int logoId) {
        // The duplicate check compares text after splitting: with "3,8" stored, adding 8 returns
        // early and adding 9 stores "3,8,9". On an empty store, split yields one empty entry that
        // never matches, so the first id is stored alone with no leading comma.
        SharedPreferences prefs = getEventsPrefs();
        String likedStr = getLikedLogos();
        String[] split = likedStr.split(",");
        if (Arrays.asList(split).contains(String.valueOf(logoId))) {
            return;
        }
        if (!likedStr.isEmpty()) {
            likedStr = likedStr + "," + logoId;
        } else {
            likedStr = String.valueOf(logoId);
        }
        prefs.edit().putString("liked_logos", likedStr).apply();
    }

    public static String getDislikedLogos() {
        return getEventsPrefs().getString("disliked_logos", "");
    }

    public static JSONArray getDislikedLogoIds() {
        String str = getDislikedLogos();
        JSONArray dislikedLogoIds = new JSONArray();
        if (!TextUtils.isEmpty(str)) {
            String[] split = str.split(",");
            for (String s : split) {
                dislikedLogoIds.put(Integer.parseInt(s));
            }
        }
        return dislikedLogoIds;
    }

    public static void addDislikedLogo(int logoId) {
        // Same append-without-duplicates logic as addLikedLogo, on the disliked_logos key. Neither
        // method checks the other list, so one id can be in both.
        SharedPreferences prefs = getEventsPrefs();
        String disLikedStr = getDislikedLogos();
        String[] split = disLikedStr.split(",");
        if (Arrays.asList(split).contains(String.valueOf(logoId))) {
            return;
        }
        if (!disLikedStr.isEmpty()) {
            disLikedStr = disLikedStr + "," + logoId;
        } else {
            disLikedStr = String.valueOf(logoId);
        }
        prefs.edit().putString("disliked_logos", disLikedStr).apply();
    }

    //endregion

    //========================================================================================

    //region LastSynced

    private static SharedPreferences getLastSyncedPrefs() {
        // Opens "last_synced" directly, which gives the same file as getPrefs("last_synced").
        return CrashSafeApplication.getAppContext().getSharedPreferences("last_synced", Context.MODE_PRIVATE);
    }

    public static int getLastSyncedTime(int defaultValue) {
        // The caller's default is returned when no time has been stored or after clearLastSynced.
        return getLastSyncedPrefs().getInt("time", defaultValue);
    }

    public static void setLastSyncedTime(int time) {
        getLastSyncedPrefs().edit().putInt("time", time).apply();
    }

    public static void clearLastSynced() {
        getLastSyncedPrefs().edit().clear().apply();
    }

    public static String getLastSyncedTimes() {
        // The key is per user, built from User.getInstance().getId(), so each user reads its own
        // entry and "0" is returned when unset. The get, set and clear methods reach the same key
        // only while that id is unchanged.
        String lastSyncedTimesKey = "last_synced_times_" + User.getInstance().getId();
        return getPreferences().getString(lastSyncedTimesKey, "0");
    }

    public static void setLastSyncedTimes(String lastSyncedTimes) {
        String lastSyncedTimesKey = "last_synced_times_" + User.getInstance().getId();
        getPreferences().edit().putString(lastSyncedTimesKey, lastSyncedTimes).apply();
    }

    public static void clearLastSyncedTimes() {
        String lastSyncedTimesKey = "last_synced_times_" + User.getInstance().getId();
        getPreferences().edit().remove(lastSyncedTimesKey).apply();
    }

    //endregion

    //========================================================================================

    //region Preferences

    private static SharedPreferences getPreferences() {
        return getPrefs("preferences");
    }

    public static void setSystemLanguage(String systemLanguage) {
        Game.pref_editor.putString("system_language", systemLanguage).apply();
    }

    public static String getSystemLanguage(String defaultLanguage) {
        return Game.pref.getString("system_language", defaultLanguage);
    }

    public static void setSelectedLanguage(String selectedLanguage) {
        Game.pref_editor.putString("selected_language", selectedLanguage).apply();
    }

    public static String getSelectedLanguage(String defaultLanguage) {
        return Game.pref.getString("selected_language", defaultLanguage);
    }

    @Deprecated
    public static int getCurrentCorrectStreak() {
        return Game.pref.getInt("current_correct_streak", 0);
    }

    @Deprecated
    public static int getHighestCorrectStreak() {
        return Game.pref.getInt("highest_correct_streak", 0);
    }

    public static int getHintsUsedCount() {
        return Game.pref.getInt("hints_used_count", 0);
    }

    public static void setHintsUsedCount(int hintsUsed) {
        Game.pref_editor.putInt("hints_used_count", hintsUsed).apply();
    }

    public static int getCluesUsedCount() {
        return Game.pref.getInt("clues_used_count", 0);
    }

    public static void setClueUsedCount(int cluesUsed) {
        Game.pref_editor.putInt("clues_used_count", cluesUsed).apply();
    }

    public static void setDailyChallengeCompletionNow() {
        // Stores wall-clock milliseconds; getDailyChallengeCompletion returns -1 when never set or
        // after clearDailyChallengeData.
        Game.pref_editor.putLong("daily_challenge_completion", System.currentTimeMillis()).apply();
    }

    public static long getDailyChallengeCompletion() {
        return Game.pref.getLong("daily_challenge_completion", -1);
    }

    public static void setDailyChallengeDayAndPosition(long openDay, int position) {
        // Both values are written in one apply, so they change together.
        Game.pref_editor.putLong("daily_challenge_open_day", openDay).putInt("daily_challenge_position", position).apply();
    }

    public static long getDailyChallengeOpenDay() {
        return Game.pref.getLong("daily_challenge_open_day", -1);
    }

    public static int getDailyChallengePositionWithOffset(int offset) {
        // The offset is added to the stored position: stored 3 with offset 1 gives 4. With nothing
        // stored, the result is just the offset.
        return Game.pref.getInt("daily_challenge_position", 0) + offset;
    }

    public static void setDailyChallengeOpenTime(long openTime) {
        Game.pref_editor.putLong("daily_challenge_open_time", openTime).apply();
    }

    public static long getDailyChallengeOpenTime() {
        return Game.pref.getLong("daily_challenge_open_time", -1);
    }

    public static void setDailyChallengeReminderShown(long reminderShownDay) {
        Game.pref_editor.putLong("daily_challenge_reminder_shown", reminderShownDay).apply();
    }

    public static long getDailyChallengeReminderShown() {
        return Game.pref.getLong("daily_challenge_reminder_shown", -1);
    }

    public static void clearDailyChallengeData() {
        // Five removals are queued on the shared editor and written by one apply, so every
        // daily-challenge key goes at once and the getters fall back to their defaults.
        Game.pref_editor.remove("daily_challenge_open_day");
        Game.pref_editor.remove("daily_challenge_open_time");
        Game.pref_editor.remove("daily_challenge_completion");
        Game.pref_editor.remove("daily_challenge_position");
        Game.pref_editor.remove("daily_challenge_reminder_shown");
        Game.pref_editor.apply();
    }

    public static boolean isFilterSorted() {
        return Game.pref.getBoolean("filter_sorted", false);
    }

    public static void toggleFilterSorted() {
        // Reads and then writes the inverse. An unset flag reads as false, so the first toggle
        // stores true.
        Game.pref_editor.putBoolean("filter_sorted", !isFilterSorted());
        Game.pref_editor.apply();
    }

    public static void setPackTypeBadgeUnlockInfoDismissed() {
        Game.pref_editor.putBoolean("pack_type_badge_unlock_info_dismissed", true).apply();
    }

    public static boolean isPackTypeBadgeUnlockInfoDismissed() {
        return Game.pref.getBoolean("pack_type_badge_unlock_info_dismissed", false);
    }

    public static boolean isFirstHintDialogShown() {
        return Game.pref.getBoolean("first_hint_dialog_shown", false);
    }

    public static void setFirstHintDialogShown() {
        Game.pref_editor.putBoolean("first_hint_dialog_shown", true);
        Game.pref_editor.apply();
    }

    public static boolean isSecondHintDialogShown() {
        return Game.pref.getBoolean("second_hint_dialog_shown", false);
    }

    public static void setSecondHintDialogShown() {
        Game.pref_editor.putBoolean("second_hint_dialog_shown", true);
        Game.pref_editor.apply();
    }

    public static void setLastPlayedTid(int tid) {
        Game.pref_editor.putInt("last_played_tid", tid).apply();
    }

    public static int getLastPlayedTid() {
        return Game.pref.getInt("last_played_tid", -1);
    }


    public static boolean shouldShowPackTypesTooltip() {
        // Inverted: returns true until setPackTypesTooltipDone has run.
        return !Game.pref.getBoolean("pack_types_tooltip_done", false);
    }

    public static void setPackTypesTooltipDone() {
        Game.pref_editor.putBoolean("pack_types_tooltip_done", true);
        Game.pref_editor.apply();
    }

    public static long getDailyHintsTooltipTs() {
        return Game.pref.getLong("daily_hints_tooltip_ts", 0);
    }

    public static void setDailyHintsTooltipTs(long ts) {
        Game.pref_editor.putLong("daily_hints_tooltip_ts", ts).apply();
    }

    //endregion

    //========================================================================================

    //region mopub
    private static SharedPreferences getMopubPrefs() {
        return getPrefs("mopub");
    }

    public static boolean shouldShowAdsForTesting() {
        return getMopubPrefs().getBoolean("show_ads_for_testing", false);
    }

    public static void setShowAdsForTesting(boolean adsWhenTesting) {
        SharedPreferences prefs = getMopubPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_ads_for_testing", adsWhenTesting);
        editor.apply();
    }

    public static int getInterstitialAdsShown() {
        return getMopubPrefs().getInt("interstitial_ads_shown", 0);
    }

    public static void setInterstitialAdsShown(int count) {
        SharedPreferences sharedPreferences = getMopubPrefs();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("interstitial_ads_shown", count);
        editor.apply();
    }

    public static void incrementInterstitialAdsShown() {
        // Reads, adds one and writes back through setInterstitialAdsShown: a stored 0 becomes 1.
        int count = getInterstitialAdsShown();
        count++;
        setInterstitialAdsShown(count);
    }

    //endregion

    //========================================================================================

    //region Other

    public static boolean isSoundFxEnabled() {
        // Defaults to true, as does isNotificationsEnabled, so both count as on until explicitly
        // turned off.
        return getPreferences().getBoolean("sound_fx", true);
    }

    public static void setSoundFx(boolean enabled) {
        getPreferences().edit().putBoolean("sound_fx", enabled).apply();
    }

    public static boolean isOfflineMode(boolean defaultMode) {
        // The caller's default applies only while the key has never been written.
        return getPreferences().getBoolean("offline_mode", defaultMode);
    }

    public static void setOfflineMode(boolean offline) {
        getPreferences().edit().putBoolean("offline_mode", offline).apply();
    }

    public static boolean isOfflineModeDialogSeen() {
        return getPreferences().getBoolean("offline_mode_dialog_seen", false);
    }

    public static void setOfflineModeDialogSeen(boolean seen) {
        getPreferences().edit().putBoolean("offline_mode_dialog_seen", seen).apply();
    }

    public static boolean isBonusHintsEnabled(boolean defaultMode) {
        return getPreferences().getBoolean("bonus_hints_enabled", defaultMode);
    }

    public static void setBonusHintsEnabled(boolean enabled) {
        getPreferences().edit().putBoolean("bonus_hints_enabled", enabled).apply();
    }

    public static void setNotifications(boolean enabled) {
        getPreferences().edit().putBoolean("notifications", enabled).apply();
    }

    public static boolean isNotificationsEnabled() {
        return getPreferences().getBoolean("notifications", true);
    }

    public static boolean isMultiplayerUnlocked() {
        return getPreferences().getBoolean("multiplayer_unlocked", false);
    }

    public static void setMultiplayerUnlocked(boolean unlocked) {
        getPreferences().edit().putBoolean("multiplayer_unlocked", unlocked).apply();
    }

    public static boolean isLaunched() {
        return getPreferences().getBoolean("launched", false);
    }

    public static void setLaunched() {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("launched", true);
        editor.apply();
    }

    public static int getNotifCount(int type) {
        return Game.pref.getInt(getNotifCountKey(type), 0);
    }

    public static void incrementNotifCount(int type) {
        // The counter lives under type_<type>_notif_count: for type 2 with 4 stored, the result is
        // 5. clearNotifCount removes the key, so the next read gives 0.
        String notifCountKey = getNotifCountKey(type);
        int count = Game.pref.getInt(notifCountKey, 0);
        Game.pref_editor.putInt(notifCountKey, ++count).apply();
    }

    public static void clearNotifCount(int type) {
        Game.pref_editor.remove(getNotifCountKey(type)).apply();
    }

    private static String getNotifCountKey(int type) {
        return "type_" + type + "_notif_count";
    }

    public static String getAdvertisingId() {
        return Game.pref.getString("advertising_id", "");
    }

    public static void setAdvertisingId(String advertisingId) {
        Game.pref_editor.putString("advertising_id", advertisingId);
        Game.pref_editor.apply();
    }

    public static int getTotalRequestFbPermission() {
        return Game.pref.getInt("total_request_fb_permission", 0);
    }

    public static void setTotalRequestFbPermission(int count) {
        Game.pref_editor.putInt("total_request_fb_permission", count);
        Game.pref_editor.apply();
    }

    public static void resetTotalRequestFbPermission() {
        setTotalRequestFbPermission(0);
    }

    public static void incrementTotalRequestFbPermission() {
        // Builds on getTotalRequestFbPermission, so an unset count reads as 0 and the first
        // increment stores 1.
        setTotalRequestFbPermission(getTotalRequestFbPermission() + 1);
    }

    public static long getUserGoogleRank(String userId) {
        // One key per user id, user_google_rank_<userId>, with 0 returned when absent.
        return Game.pref.getLong("user_google_rank_" + userId, 0);
    }

    public static void setUserGoogleRank(String userId, long rank) {
        Game.pref_editor.putLong("user_google_rank_" + userId, rank);
        Game.pref_editor.apply();
    }

    public static void setLastCrashTime(long crashTime) {
        getPreferences().edit().putLong("last_crash_time", crashTime).apply();
    }

    public static long getLastCrashTime() {
        return getPreferences().getLong("last_crash_time", 0);
    }

    public static int getLastSale() {
        return getPreferences().getInt("last_sale", 0);
    }

    public static void setLastSale(int lastSale) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_sale", lastSale);
        editor.apply();
    }

    public static void removePref(String key) {
        // These generic helpers act only on the Game.pref store, not on the named files above;
        // getIntPref returns 0 for a missing key.
        Game.pref_editor.remove(key).apply();
    }

    public static void putIntPref(String key, int value) {
        Game.pref_editor.putInt(key, value).apply();
    }

    public static int getIntPref(String pref) {
        return Game.pref.getInt(pref, 0);
    }

    //endregion
}
