/*
 * Loads the user row marked CURRENT = 'y' through DatabaseHolder and maps it into a DBUser.
 */
package app.data.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.database.DatabaseHolder;
import com.telvevel.logocore.models.types.DBUser;

/**
 * User data source.
 */
@Deprecated
public class UserDao {

    /**
     * Read the current user record from database.
     */
    public static DBUser getCurrentUser() {
        SQLiteDatabase database = DatabaseHolder.getInstance().openDatabase();
        DBUser user = null;
        // An SQLiteException from the query or the read is sent to Crashlytics and the method
        // returns null. Because release comes after the try block, the open is balanced on both
        // the normal and the caught path.
        try {
            Cursor cursor = database.query("USERS", new String[]{"UID", "LEVEL", "SCORE", "TIME_ZONE", "TIME_ADD", "TIME_LAST_VISIT",
                    "LOGOS_GUESSED", "HINTS", "FULL_NAME", "FIRST_NAME", "GENDER", "PERMISSION", "LOCALE", "COUNTRY", "CURRENT"}, "CURRENT = 'y'", null, null, null, null);

            // move user record into memory
            if (cursor.moveToFirst()) {
                user = mapCursorToUser(cursor);
                // setMultiLogosGuessed is given the LOGOS_GUESSED value that was just read.
                user.setMultiLogosGuessed(user.getLogosGuessed());
            }
            cursor.close();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        DatabaseHolder.getInstance().release();
        return user;
    }

    /**
     * Reads the fifteen columns by position, in the projection order of getCurrentUser. UID,
     * TIME_ADD and TIME_LAST_VISIT are read as longs, so the projection and this mapping must
     * change together.
     */
    private static DBUser mapCursorToUser(Cursor cursor) {
        return new DBUser(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getLong(4), cursor.getLong(5), cursor.getInt(6),
                cursor.getInt(7), cursor.getString(8),
                cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14));

    }

}
