/*
 * Loads every TYPES_STATS row into PackTypeStats keyed by tid and writes single rows back. The
 * reader uses DatabaseManager and calls release after closing the cursor. savePackTypeStats uses
 * the database the caller supplies.
 */
package app.data.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.models.types.PackTypeStats;

import java.util.LinkedHashMap;

public class PackTypeStatsDao {
    public static LinkedHashMap<Integer, PackTypeStats> getPackTypeStats() {
        LinkedHashMap<Integer, PackTypeStats> packtypestats = new LinkedHashMap<>();
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("TYPES_STATS", new String[]{
                "TID", "MEAN", "STD_DEV", "TOTAL", "BREAKDOWN"}, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // MEAN and STD_DEV are read as doubles and BREAKDOWN as a raw string. There is no
            // filter or ORDER BY, so map order is whatever SQLite returns, and a repeated tid
            // replaces the earlier entry.
            PackTypeStats entity = new PackTypeStats(cursor.getInt(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getString(4));
            packtypestats.put(entity.getTid(), entity);
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return packtypestats;
    }

    public static void savePackTypeStats(SQLiteDatabase database, PackTypeStats stats) {
        ContentValues values = new ContentValues();

        values.put("TID", stats.getTid());
        values.put("MEAN", stats.getMean());
        values.put("STD_DEV", stats.getStandardDeviation());
        values.put("TOTAL", stats.getTotal());
        // The breakdown is stored as one string from getBreakDownString, and the reader passes
        // that column to the constructor as a string.
        values.put("BREAKDOWN", stats.getBreakDownString());

        database.replace("TYPES_STATS", null, values);
    }
}
