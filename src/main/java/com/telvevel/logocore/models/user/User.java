/*
 * Keeps the one shared player profile: identity fields, the hint balance with lifetime earned and
 * spent totals, single-player and multiplayer stats, and the in-memory multiplayer state.
 * getInstance loads the saved profile from GamePrefs. If there is none, it builds a new one and
 * copies legacy data from UserDao, HintDao and MPPreferences. Methods that change hints or stats
 * write the whole object back through saveUserInPref and post events such as HINTS_EARNED,
 * HINTS_DEDUCTED, USER_UPDATED and MP_USER_STATE_CHANGED on EventBus.
 */
package com.telvevel.logocore.models.user;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.helpers.GsonHelper;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.MPUser;
import com.telvevel.logocore.models.types.DBUser;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.MPPreferences;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;

import app.data.store.HintDao;
import app.data.store.UserDao;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * The id a new profile carries until updateFrom copies one from incoming user data.
     */
    public static final String DEFAULT_ID = "default";
    /**
     * Map keys in the MP_USER_STATE_CHANGED payload built by setMpUserState.
     */
    public static final String KEY_NEW_STATE = "new_state";
    public static final String KEY_PREVIOUS_STATE = "previous_state";
    public static final int SIGNIFICANT_VALUE_SCORE = 1;
    public static final int SIGNIFICANT_VALUE_SOLVED = 2;
    /**
     * Created lazily by getInstance. reset swaps in a fresh object, so references taken earlier
     * keep pointing at the old profile.
     */
    private static User instance;
    private String country;
    private String email;
    private String facebookUserId;
    private String firstName;
    private String googleUserId;
    /**
     * The current spendable balance. hintsEarned and hintsSpent are lifetime totals, and
     * updateFrom compares them to decide whose hint numbers win.
     */
    private int hints;
    private int hintsEarned;
    private int hintsSpent;
    private String id = DEFAULT_ID;
    private String language;
    private int level = 1;
    private String name;
    private String picture;

    @GsonHelper.GsonExclude
    private MPUserState mpUserState = MPUserState.IDLE;

    private MPStats mpStats;
    private String secret;
    private SPStats spStats;

    /**
     * A new profile starts with Config.start_hints_count hints and records them as earned, so
     * hints equals earned minus spent. With a start count of 3 that gives 3, 3 and 0.
     */
    public User() {
        spStats = new SPStats();
        mpStats = new MPStats();

        hints = Config.start_hints_count;
        incrementHintsEarned(hints);
    }

    /**
     * Prefers the profile saved in GamePrefs; only when none exists does it create one and migrate
     * legacy data. The migrated values are not saved here, so they reach storage at the next
     * saveUserInPref call.
     */
    public static User getInstance() {
        if (instance == null) {
            instance = GamePrefs.getUser();

            if (instance == null) {
                instance = new User();
                instance.migrateOldUser();
            }
        }

        return instance;
    }

    // Payload = HashMap<String, MPUserState> with {previous_state -> old state, new_state -> new state}
    public void setMpUserState(MPUserState currentState) {
        MPUserState previousState = mpUserState;

        // Returning before logging and posting means repeated calls with the same state produce no
        // event.
        if (previousState == currentState) return;

        LogHelper.logInfo(MPPlayFragment.TAG, "User state changed: Previous state: " + previousState + " New State: " + currentState);

        mpUserState = currentState;

        GameEvent event = GameEvent.MP_USER_STATE_CHANGED;
        event.withPayload(new HashMap<String, MPUserState>() {
            {
                put(KEY_PREVIOUS_STATE, previousState);
                put(KEY_NEW_STATE, currentState);
            }
        });
        EventBus.post(event);
    }

    /**
     * Reads the legacy database user first and the legacy multiplayer user second, so when both
     * exist the multiplayer record's name and first name win. The earned total is rebuilt as
     * balance plus spent hint rows: 40 hints with 15 spent gives 55 earned, replacing the start
     * hints the constructor added. Values above 10000 are only reported to Crashlytics as
     * non-fatal errors and are kept as read.
     */
    private void migrateOldUser() {
        DBUser oldUser = UserDao.getCurrentUser();
        if (oldUser != null) {
            name = oldUser.getName();
            firstName = oldUser.getFirstName();

            hints = oldUser.getHints();
            hintsSpent = HintDao.countHintBits(oldUser.getUserId());
            hintsEarned = oldUser.getHints() + hintsSpent;

            spStats.migrateFrom(oldUser);

            if (hints > 10000) {
                CrashReporter.setUserKeys(this);
                FirebaseCrashlytics.getInstance().recordException(
                        new IllegalArgumentException("Migration Error: Hint value is too large: Hints: " + hints));
            }

            if (hintsSpent > 10000) {
                CrashReporter.setUserKeys(this);
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException(
                        "Migration Error: HintsSpent value is too large: HintsSpent: " + hintsSpent));
            }
        }

        MPUser oldMPUser = MPPreferences.getUser();
        if (oldMPUser != null) {
            facebookUserId = oldMPUser.getFacebookId();
            googleUserId = oldMPUser.getGoogleId();
            email = oldMPUser.getEmail();
            name = oldMPUser.getName();
            firstName = oldMPUser.getFirstName();
            picture = oldMPUser.getPicture();
            // The language is set to en rather than taken from the old record.
            language = "en";
            country = oldMPUser.getCountry();

            // This is the profile-level level; the single-player level is kept separately in
            // spStats.
            level = oldMPUser.getLevel();
            mpStats.migrateFrom(oldMPUser);
        }
    }

    /**
     * Zero and negative amounts are ignored, with no event and no save. Otherwise the balance and
     * earned total rise together, and amounts over 10000 are reported to Crashlytics but still
     * applied. HINTS_EARNED carries the amount as its payload, and the profile is saved last.
     */
    public void awardHints(int value) {
        if (value <= 0) return;

        LogHelper.logDebug(AdManager.TAG, "Hints Awarded: " + value);

        hints += value;
        incrementHintsEarned(value);

        if (value > 10000) {
            CrashReporter.setUserKeys(this);
            FirebaseCrashlytics.getInstance().recordException(
                    new IllegalArgumentException("Award Hints Error: Award amount is too large: Hints: " + value));
        }

        GameEvent event = GameEvent.HINTS_EARNED;
        event.withPayload(value);
        EventBus.post(event);

        saveUserInPref();
    }

    // Payload = HashMap<String, Object> with {hints -> Amount, source -> Who deducted}
    public void deductHints(int hints, String source) {
        this.hints -= hints;
        incrementHintsSpent(hints);

        GameEvent event = GameEvent.HINTS_DEDUCTED;
        event.withPayload(
                new HashMap<String, Object>() {{
                    put("hints", hints);
                    put("source", source);
                }}
        );
        EventBus.post(event);

        saveUserInPref();
    }

    public void dispatchUserUpdated() {
        EventBus.post(GameEvent.USER_UPDATED);
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGoogleUserId() {
        return googleUserId;
    }

    public int getHints() {
        return hints;
    }

    public int getHintsEarned() {
        return hintsEarned;
    }

    public int getHintsSpent() {
        return hintsSpent;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public int getLevel() {
        return this.level;
    }

    public MPStats getMpStats() {
        return mpStats;
    }

    public MPUserState getMpUserState() {
        return mpUserState;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getSecret() {
        return secret;
    }

    public SPStats getSpStats() {
        return spStats;
    }

    public void incrementHintsEarned(int value) {
        hintsEarned += value;
    }

    public void incrementHintsSpent(int value) {
        hintsSpent += value;
    }

    /**
     * Only broadcasts USER_UPDATED so listeners can read the current profile.
     */
    public void init() {
        dispatchUserUpdated();
    }

    /**
     * Replaces the shared instance with a new profile holding only the start hints, and saves it
     * at once, overwriting the stored profile.
     */
    public void reset() {
        instance = new User();
        instance.saveUserInPref();
    }

    public void saveUserInPref() {
        GamePrefs.saveUser(this);
    }

    public void setHints(int hints) {
        this.hints = hints;
    }

    /**
     * Serializes the static instance rather than this; the two are the same object when reached
     * through getInstance. Returns null if the JSON text cannot be parsed.
     */
    public JSONObject toJsonObject() {
        String data = GsonHelper.toJson(instance);

        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Identity fields, level and both stats objects are taken from the incoming data without
     * comparison, and the stats objects are shared by reference. Hint numbers are replaced only
     * when the incoming earned or spent total is larger. For example, local 50 earned and 20 spent
     * against incoming 50 and 25 takes the incoming balance, while equal totals keep the local
     * numbers.
     */
    public void updateFrom(User newUserData) {
        this.id = newUserData.getId();
        facebookUserId = newUserData.getFacebookUserId();
        googleUserId = newUserData.getGoogleUserId();

        secret = newUserData.getSecret();
        email = newUserData.getEmail();
        name = newUserData.getName();
        firstName = newUserData.getFirstName();
        picture = newUserData.getPicture();
        language = newUserData.getLanguage();
        country = newUserData.getCountry();
        level = newUserData.getLevel();

        if (newUserData.getHintsEarned() > hintsEarned || newUserData.getHintsSpent() > hintsSpent) {
            this.hints = newUserData.getHints();
            this.hintsSpent = newUserData.getHintsSpent();
            this.hintsEarned = newUserData.getHintsEarned();
        }

        spStats = newUserData.getSpStats();
        mpStats = newUserData.getMpStats();

        saveUserInPref();
    }

    /**
     * Clears the logo's awarded amount first, so only an award made in this call is reported.
     * Every Config.award_hint_every-th solve (with 10: the 10th, 20th and so on) awards hints,
     * unless a reveal was used, in which case only the reveal flag is cleared. In multiple-choice
     * mode a logo that already got an award is treated like a reveal. The keyboard branch also
     * updates score, solved count and level and refreshes the daily puzzle. Both branches save at
     * the end.
     */
    public void updateLogoSolveStats(Logo logo) {
        logo.setAwardedHintsAmount(0);

        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            spStats.incrementMcLogosSolved();

            if (spStats.getMcLogosSolved() % Config.award_hint_every == 0) {
                if (!logo.isRevealUsed() && !logo.isHintsAwarded()) {
                    awardHints(Config.award_hint_amount);

                    logo.setAwardedHintsAmount(Config.award_hint_amount);
                    logo.setHintsAwarded();
                } else {
                    logo.setRevealUsed(false);
                }
            }
        } else {
            // The new level is computed from the score before this logo's rating is added.
            int newLevel = Game.user_levels.calcUserLevel(spStats.getScore(), spStats.getLevel());

            spStats.incrementScore(logo.getRating());
            spStats.incrementLogosSolved(1);
            spStats.setLevel(newLevel);

            if (spStats.getLogosSolved() % Config.award_hint_every == 0) {
                if (!logo.isRevealUsed()) {
                    awardHints(Config.award_hint_amount);

                    logo.setAwardedHintsAmount(Config.award_hint_amount);
                } else {
                    logo.setRevealUsed(false);
                }
            }

            EventBus.post(GameEvent.USER_UPDATED);
            Game.daily_puzzle.update();
        }

        saveUserInPref();
    }

    /**
     * After a multiple-choice pack is finished, score and level return to 0 and 1, while the
     * solved count grows by the pack's new solves. The save happens before USER_UPDATED is posted.
     */
    public void updatePackCompleteStatsMC(int newLogosSolved) {
        spStats.setScore(0);
        spStats.setLevel(1);
        spStats.setLogosSolved(spStats.getLogosSolved() + newLogosSolved);

        saveUserInPref();

        EventBus.post(GameEvent.USER_UPDATED);
        Game.daily_puzzle.update();
    }

    /**
     * The player's position in the multiplayer flow. Changes go through setMpUserState so that
     * listeners are told.
     */
    public enum MPUserState {
        IDLE, IN_MATCH_MAKING, IN_GAME, ON_RESULT, ON_RESULT_CLOSE
    }

    public interface UserDataListener {
        void onUserChanged();
    }
}
