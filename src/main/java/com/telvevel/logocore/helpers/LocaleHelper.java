package com.telvevel.logocore.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;

import java.util.Locale;

/**
 * The content language (the LANG the content tables are read with) and the device language. The
 * content language is the user's pick, else the device language when it is supported, else
 * English; only languages in Config.localization_languages count, and only with localization
 * enabled.
 */
public class LocaleHelper {
    public static final String TAG = "LocaleHelper";
    private static final String DEFAULT_LANGUAGE = "en";

    private static String language = DEFAULT_LANGUAGE;
    private static String systemLanguage = DEFAULT_LANGUAGE;

    public static class SupportedLanguage {
        private String code;
        private String name;
        private int id;

        /**
         * id is the drawable of the language's flag.
         */
        public SupportedLanguage(String code, String name, int id) {
            this.code = code;
            this.name = name;
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }

    public static String getLanguage() {
        return language;
    }

    public static String getSystemLanguage() {
        return systemLanguage;
    }

    /**
     * Needs Game.pref, so it runs after the preferences are opened.
     */
    public static void initLocalization(Context context) {
        // The system configuration keeps the device language whatever the app applied.
        systemLanguage = getDeviceLocale().getLanguage();
        GamePrefs.setSystemLanguage(systemLanguage);

        String selected = GamePrefs.getSelectedLanguage(systemLanguage);
        if (Config.localization_enabled && isSupported(selected)) {
            language = selected;
        } else {
            language = DEFAULT_LANGUAGE;
        }

        if (Config.localization_enabled) {
            applyLocale(context, language);
        }
        LogHelper.logDebug(TAG, "Language: " + language + " System: " + systemLanguage);
    }

    /**
     * An unlisted language returns 0, the first entry.
     */
    public static int getLanguageIndex() {
        for (int i = 0; i < Config.localization_languages.size(); i++) {
            if (Config.localization_languages.get(i).getCode().equals(language)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Saves the pick and restarts the app, so every screen and the content are loaded again in
     * the new language.
     */
    public static void setLanguage(Activity activity, String code) {
        if (activity == null || code == null || code.equals(language)) {
            return;
        }

        GamePrefs.setSelectedLanguage(code);
        language = code;
        applyLocale(activity.getApplicationContext(), code);
        GameResetHelper.restartApp(activity);
    }

    private static boolean isSupported(String code) {
        for (SupportedLanguage supported : Config.localization_languages) {
            if (supported.getCode().equals(code)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static Locale getDeviceLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Context context, String code) {
        Locale locale = new Locale(code);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
