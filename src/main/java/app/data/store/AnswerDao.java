/*
 * Reads the ANSWER rows for one user into Answer objects. getAnswers opens the shared database
 * through DatabaseHolder, passes it to queryAnswers, then calls release so the open is paired with
 * a release. queryAnswers works on a database the caller supplies and leaves releasing it to that
 * caller.
 */
package app.data.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.logocore.helpers.database.DatabaseHolder;
import com.telvevel.logocore.models.types.Answer;
import com.telvevel.logocore.utils.LogHelper;

import java.util.ArrayList;

public class AnswerDao {

    /**
     * Return list of logos solved by user.
     *
     * @param uid user id.
     */
    public static ArrayList<Answer> getAnswers(long uid) {
        ArrayList<Answer> answers = queryAnswers(DatabaseHolder.getInstance().openDatabase(), uid);
        DatabaseHolder.getInstance().release();
        return answers;
    }

    public static ArrayList<Answer> queryAnswers(SQLiteDatabase database, long uid) {
        ArrayList<Answer> answers = new ArrayList<>();
        Cursor cursor = database.query("ANSWER", new String[]{"UID", "PID", "LID"}, "UID = " + uid, null, null, null, null);
        cursor.moveToFirst();

        // fetch all results
        try {
            // With no matching rows, moveToFirst leaves the cursor already after the last row, so
            // the loop is skipped and an empty list is returned, not null.
            while (!cursor.isAfterLast()) {
                answers.add(new Answer(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2)));
                cursor.moveToNext();
            }
        } catch (android.database.CursorIndexOutOfBoundsException e) {
            // An out-of-bounds read ends the scan; the rows added before it are still returned
            // once the cursor is closed.
            LogHelper.logErrorMessage("AnswersViewModel", "Cursor out of bound while fetching all answers!");
        }
        cursor.close();

        return answers;
    }
}
