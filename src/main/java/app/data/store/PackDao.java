/*
 * Reads enabled PACKS rows as ContentValues and writes Pack objects back. Both readers sort by the
 * ORDER column, close the cursor and then call DatabaseManager release. getPacks filters on
 * English rows and turns the whole cursor into a list through AppUtils. getPacksForLanguage
 * filters on the LocaleHelper language and keys each row by PID. savePack works on a database the
 * caller supplies.
 */
package app.data.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.utils.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PackDao {
    public static ArrayList<ContentValues> getPacks() {
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("PACKS", new String[]{
                "PID", "TID", "NAME", "LOGOS_COUNT", "`ORDER`", "UNLOCK_SCORE", "UNLOCK_LEVEL", "IMAGE", "ENABLED", "OPTIONS"}, "ENABLED = 'y' and LANG = 'en'", null, null, null, "`ORDER`", null);

        ArrayList<ContentValues> packs = AppUtils.cursorToContentValues(cursor);
        cursor.close();
        DatabaseManager.getInstance().release();
        return packs;
    }

    public static LinkedHashMap<Integer, ContentValues> getPacksForLanguage() {
        LinkedHashMap<Integer, ContentValues> packs = new LinkedHashMap<>();
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("PACKS", new String[]{
                "PID", "LANG", "TID", "NAME", "LOGOS_COUNT", "`ORDER`", "UNLOCK_SCORE", "UNLOCK_LEVEL", "IMAGE", "ENABLED", "OPTIONS"}, "ENABLED = 'y' and LANG = '" + LocaleHelper.getLanguage() + "'", null, null, null, "`ORDER`", null);

        // Puts the cursor before the first row so the moveToNext loop reads every row, the first
        // one included.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // Each row needs a fresh ContentValues because the map stores the object itself;
            // reusing one object would leave every key pointing at the last row's values.
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            // The LinkedHashMap keeps the ORDER sort; a repeated PID overwrites the earlier row
            // but keeps the earlier position.
            packs.put(values.getAsInteger("PID"), values);
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return packs;
    }

    public static void savePack(SQLiteDatabase database, Pack pack) {
        ContentValues values = new ContentValues();

        values.put("PID", pack.getPid());
        values.put("TID", pack.getTid());
        values.put("NAME", pack.getName());
        values.put("LANG", pack.getLang());
        values.put("LOGOS_COUNT", pack.getLogosCount());
        values.put("`ORDER`", pack.getOrder());
        values.put("UNLOCK_SCORE", pack.getUnlockScore());
        // UNLOCK_LEVEL comes from getUnlockLevelFromServer. replace swaps out any existing row
        // with the same key.
        values.put("UNLOCK_LEVEL", pack.getUnlockLevelFromServer());
        values.put("IMAGE", pack.getImage());
        values.put("ENABLED", pack.getEnabled());
        values.put("OPTIONS", pack.getOptions());
        database.replace("PACKS", null, values);
    }
}
