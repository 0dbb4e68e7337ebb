/*
 * Loads all LANGUAGES rows into Language objects and writes single rows back. getLanguages reads
 * through DatabaseManager and calls release after closing the cursor. saveLanguage uses the
 * database the caller passes in.
 */
package app.data.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.models.types.Language;

import java.util.LinkedHashMap;

public class LanguageDao {

    public static LinkedHashMap<String, Language> getLanguages() {
        LinkedHashMap<String, Language> languages = new LinkedHashMap<>();
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("LANGUAGES", new String[]{
                "ID", "LOCALE", "NAME", "ALPHABET", "DIRECTION"}, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Language language = new Language(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
            // The key is the ID column read as a string. The map keeps cursor order, and a
            // repeated ID replaces the earlier entry.
            languages.put(cursor.getString(0), language);
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return languages;
    }


    /**
     * ALPHABET is filled from getAlphbet. replace overwrites the row with the same key instead of
     * adding a second one.
     */
    public static void saveLanguage(SQLiteDatabase database, Language language) {
        ContentValues values = new ContentValues();
        values.put("ID", language.getId());
        values.put("NAME", language.getName());
        values.put("ALPHABET", language.getAlphbet());
        values.put("DIRECTION", language.getDirection());
        values.put("LOCALE", language.getLocale());

        database.replace("LANGUAGES", null, values);
    }
}
