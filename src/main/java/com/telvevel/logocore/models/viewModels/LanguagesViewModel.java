/*
 * Loads every language from LanguageDao once, at construction, and serves lookups by code with
 * English as the fallback.
 */
package com.telvevel.logocore.models.viewModels;

import android.database.sqlite.SQLiteDatabase;

import com.telvevel.logocore.models.types.Language;

import app.data.store.LanguageDao;

import java.util.LinkedHashMap;

public class LanguagesViewModel {

    LinkedHashMap<String, Language> languages = new LinkedHashMap<>();

    public LanguagesViewModel() {
        fetch();
    }

    private void fetch() {
        languages = LanguageDao.getLanguages();
    }

    /**
     * An unknown code returns the "en" entry, or null if that is absent too.
     */
    public Language getLanguageById(String code) {
        if (languages.containsKey(code)) {
            return languages.get(code);
        }
        return languages.get("en");
    }

    /**
     * Static; writes through the caller's database handle.
     */
    public static void sync_dbSave(SQLiteDatabase db, Language language)
    {
        LanguageDao.saveLanguage(db, language);
    }
}
