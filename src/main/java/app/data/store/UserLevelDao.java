/*
 * Loads all LEVELS rows, sorted by LID, into UserLevel objects keyed by getNumber, then closes the
 * cursor and calls DatabaseManager release.
 */
package app.data.store;

import android.database.Cursor;

import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.models.types.UserLevel;

import java.util.LinkedHashMap;

public class UserLevelDao {
    public static LinkedHashMap<Integer, UserLevel> getUserLevels() {
        LinkedHashMap<Integer, UserLevel> rankings = new LinkedHashMap<>();
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("LEVELS", new String[]{
                "LID", "NAME", "UNLOCK_SCORE"}, null, null, null, null, "LID");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            UserLevel rankUpdate = new UserLevel(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
            // The map keeps the LID sort; an entry whose getNumber repeats an earlier one replaces
            // that entry and keeps its position.
            rankings.put(rankUpdate.getNumber(), rankUpdate);
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return rankings;
    }
}
