/*
 * Reads per-user rows of the HINTS table. getHints and countHintBits each open the database
 * through DatabaseHolder and call release when they are done. queryHints takes a database the
 * caller supplies and leaves releasing it to that caller.
 */
package app.data.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.logocore.helpers.database.DatabaseHolder;
import com.telvevel.logocore.models.types.Hint;

import java.util.ArrayList;

@Deprecated
public class HintDao {

    /**
     * Return list of hints stored for user.
     *
     * @param uid user id.
     */
    public static ArrayList<Hint> getHints(long uid) {
        ArrayList<Hint> hints = queryHints(DatabaseHolder.getInstance().openDatabase(), uid);
        DatabaseHolder.getInstance().release();
        return hints;
    }

    /**
     * Adds up the set bits of the HINTS and CLUES integers over all of the user's rows. For
     * example, HINTS 5 (binary 101) and CLUES 3 (binary 11) add 2 + 2 = 4.
     */
    public static int countHintBits(long uid) {
        Cursor cursor = DatabaseHolder.getInstance().openDatabase().query("HINTS", new String[]{"HINTS", "CLUES"}, "UID = " + uid, null, null, null, null);
        int bits = 0;

        // fetch all results
        while (cursor.moveToNext()) {
            try {
                bits += Integer.bitCount(cursor.getInt(0));
                bits += Integer.bitCount(cursor.getInt(1));
            } catch (android.database.CursorIndexOutOfBoundsException e) {
            }
        }
        cursor.close();
        DatabaseHolder.getInstance().release();

        return bits;
    }

    @Deprecated
    public static ArrayList<Hint> queryHints(SQLiteDatabase database, long uid) {
        Cursor cursor = database.query("HINTS", new String[]{"UID", "PID", "LID", "HINTS", "CLUES"}, "UID = " + uid, null, null, null, null);
        cursor.moveToFirst();
        ArrayList<Hint> hints = new ArrayList<>();

        // fetch all results
        while (!cursor.isAfterLast()) {
            hints.add(new Hint(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4)));
            cursor.moveToNext();
        }
        cursor.close();

        return hints;
    }
}
