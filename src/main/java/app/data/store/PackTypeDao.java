/*
 * Reads enabled TYPES rows into PackType objects and writes them back. Both readers select the
 * same thirteen columns sorted by ORDER, build each PackType by position, key it by its tid and
 * call DatabaseManager release after closing the cursor. They differ only in the language filter:
 * English for getPackTypes and the LocaleHelper language for getPackTypesForLanguage. savePackType
 * writes to a database the caller passes in.
 */
package app.data.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.models.types.PackType;

import java.util.LinkedHashMap;

/**
 * PackType data source.
 */
public class PackTypeDao {
    /**
     * Read pack types.
     */
    public static LinkedHashMap<Integer, PackType> getPackTypes() {
        LinkedHashMap<Integer, PackType> packtypes = new LinkedHashMap<>();
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("TYPES", new String[]{
                "TID", "NAME", "FULL_NAME", "FULL_NAME_P", "UNLOCK_SCORE", "UNLOCK_TID", "UNLOCK_PACKS_COMPLETE", "PRIORITY_LOCALES", "COLOR", "IMAGE", "ENABLED", "OPTIONS", "`ORDER`"}, "ENABLED = 'y' and LANG = 'en'", null, null, null, "`ORDER`");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Arguments follow the column order of the projection. TID, UNLOCK_SCORE, UNLOCK_TID
            // and UNLOCK_PACKS_COMPLETE (0, 4, 5, 6) and ORDER (12) are read as ints and the rest
            // as strings, so the projection and this call must change together.
            PackType packType = new PackType(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getInt(12));
            // The LinkedHashMap keeps the ORDER sort; a repeated tid overwrites the value but
            // keeps the slot of its first row.
            packtypes.put(packType.getTid(), packType);
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return packtypes;
    }

    public static LinkedHashMap<Integer, PackType> getPackTypesForLanguage() {
        LinkedHashMap<Integer, PackType> packtypes = new LinkedHashMap<>();
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("TYPES", new String[]{
                "TID", "NAME", "FULL_NAME", "FULL_NAME_P", "UNLOCK_SCORE", "UNLOCK_TID", "UNLOCK_PACKS_COMPLETE", "PRIORITY_LOCALES", "COLOR", "IMAGE", "ENABLED", "OPTIONS", "`ORDER`"}, "ENABLED = 'y' and LANG = '" + LocaleHelper.getLanguage() + "'", null, null, null, "`ORDER`");
        // Starting before the first row lets moveToNext drive the loop; the result is the same as
        // the moveToFirst and isAfterLast loop in getPackTypes.
        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            PackType packType = new PackType(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getInt(12));
            packtypes.put(packType.getTid(), packType);
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return packtypes;
    }

    public static void savePackType(SQLiteDatabase database, PackType packType) {
        ContentValues values = new ContentValues();
        values.put("TID", packType.getTid());
        values.put("LANG", packType.getLang());
        values.put("NAME", packType.getName());
        values.put("FULL_NAME", packType.getFullName());
        values.put("FULL_NAME_P", packType.getFullNameP());
        values.put("UNLOCK_SCORE", packType.getUnlockScore());
        values.put("UNLOCK_TID", packType.getUnlockTid());
        values.put("UNLOCK_PACKS_COMPLETE", packType.getUnlockPacksComplete());
        values.put("COLOR", packType.getColor());
        values.put("IMAGE", packType.getImage());
        values.put("ENABLED", packType.getEnabled());
        values.put("OPTIONS", packType.getOptions());
        // Priority locales are stored in the string form from getPriorityLocalesStr, and both
        // readers take column 7 back as a string.
        values.put("PRIORITY_LOCALES", packType.getPriorityLocalesStr());
        values.put("`ORDER`", packType.getOrder());

        // replace overwrites an existing row with the same key rather than adding a second one.
        database.replace("TYPES", null, values);
    }
}
