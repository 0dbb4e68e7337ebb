/*
 * Reads the logos of one pack merged with their translation for the current language. Base logo
 * rows are written to LOGOS and translated rows to LOGOS_LANGS. getLogosByPack gets its database
 * from DatabaseManager and calls release after the cursor closes. The save methods and
 * getLogoPackMap use a database the caller passes in and leave its lifetime to the caller.
 */
package app.data.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.models.types.Logo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LogoDao {

    public static LinkedHashMap<Integer, Logo> getLogosByPack(int pid) {
        LinkedHashMap<Integer, Logo> logos = new LinkedHashMap<>();
        // The LEFT OUTER JOIN keeps every enabled logo of the pack even when it has no enabled
        // translation in the current language; in that case every B column in the row is NULL.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
                "SELECT " +
                        "A.LID, A.LANG, A.PID, A.CID, A.NAME, A.QUESTION, A.ANSWER_OPTIONS, A.IMAGE_Q, A.IMAGE_A, A.IMAGE_F, A.HINTS, " +
                        "A.SHOWN_LETTERS, A.KEYBOARD_KEYS, A.CLUES, A.LINK, A.LEGAL, A.RATING, A.`ORDER`, A.ENABLED, " +
                        "B.LANG, B.NAME, B.QUESTION, B.ANSWER_OPTIONS, B.IMAGE_Q, B.IMAGE_A, B.HINTS, B.SHOWN_LETTERS, B.KEYBOARD_KEYS, B.CLUES, B.LINK, B.LEGAL, B.ENABLED " +
                        "FROM LOGOS A " +
                        "LEFT OUTER JOIN LOGOS_LANGS B " +
                        "ON (A.LID = B.LID and B.LANG = '" + LocaleHelper.getLanguage() + "' and B.ENABLED = 'y') " +
                        "WHERE A.PID = " + pid + " and A.ENABLED = 'y'", null);

        cursor.moveToFirst();
        // parse local logo
        while (!cursor.isAfterLast()) {
            // Columns 0 to 18 are the LOGOS fields in SELECT order, with LID at 0, ORDER at 17 and
            // ENABLED at 18. They are passed by position, so reordering the SELECT list breaks
            // this mapping.
            Logo logo = new Logo(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5),
                    cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getInt(11),
                    cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getInt(16), cursor.getInt(17),
                    cursor.getString(18), false, false);
            // Columns 19 to 31 are the LOGOS_LANGS fields, from B.LANG at 19 through B.ENABLED at
            // 31, and they must stay in step with the second half of the SELECT list.
            logo.setLocalization(cursor.getString(19), cursor.getString(20), cursor.getString(21), cursor.getString(22), cursor.getString(23),
                    cursor.getString(24), cursor.getString(25), cursor.getInt(26), cursor.getString(27), cursor.getString(28), cursor.getString(29), cursor.getString(30), cursor.getString(31));
            // Logos are keyed by LID in cursor order. If the join returns more than one row for a
            // LID, the last row read replaces the Logo in the map.
            logos.put(logo.getLid(), logo);
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return logos;
    }

    public static void saveLogoLocalization(SQLiteDatabase database, Logo logo) {
        ContentValues values = new ContentValues();
        // Null image names are stored as empty strings. KEYBOARD_KEYS is written as an empty
        // string whatever the Logo holds.
        String imageQ = logo.getImageQ() != null ? logo.getImageQ() : "";
        String imageA = logo.getImageA() != null ? logo.getImageA() : "";

        values.put("LID", logo.getLid());
        values.put("LANG", logo.getLang());
        values.put("NAME", logo.getName());
        values.put("QUESTION", logo.getQuestion());
        values.put("ANSWER_OPTIONS", logo.getAnswerOptionsStr());
        values.put("IMAGE_Q", imageQ);
        values.put("IMAGE_A", imageA);
        values.put("HINTS", logo.getHints());
        values.put("SHOWN_LETTERS", logo.getShownLetters());
        values.put("KEYBOARD_KEYS", "");
        values.put("CLUES", logo.getClues());
        values.put("LINK", logo.getLink());
        values.put("LEGAL", logo.getLegal());
        values.put("ENABLED", logo.getEnabled());

        database.replace("LOGOS_LANGS", null, values);
    }

    /**
     * Writes the same columns as the translation row plus PID, CID, IMAGE_F, RATING and ORDER.
     * ORDER is backquoted because it is an SQL keyword.
     */
    public static void saveLogo(SQLiteDatabase database, Logo logo) {
        ContentValues values = new ContentValues();
        String imageQ = logo.getImageQ() != null ? logo.getImageQ() : "";
        String imageA = logo.getImageA() != null ? logo.getImageA() : "";

        values.put("LID", logo.getLid());
        values.put("LANG", logo.getLang());
        values.put("PID", logo.getPid());
        values.put("CID", logo.getCid());
        values.put("NAME", logo.getName());
        values.put("QUESTION", logo.getQuestion());
        values.put("ANSWER_OPTIONS", logo.getAnswerOptionsStr());
        values.put("IMAGE_Q", imageQ);
        values.put("IMAGE_A", imageA);
        values.put("IMAGE_F", logo.getImageF() != null ? logo.getImageF() : "");
        values.put("HINTS", logo.getHints());
        values.put("SHOWN_LETTERS", logo.getShownLetters());
        values.put("KEYBOARD_KEYS", "");
        values.put("RATING", logo.getRating());
        values.put("CLUES", logo.getClues());
        values.put("LINK", logo.getLink());
        values.put("LEGAL", logo.getLegal());
        values.put("`ORDER`", logo.getOrder());
        values.put("ENABLED", logo.getEnabled());

        database.replace("LOGOS", null, values);
    }

    /**
     * Maps the LID of every enabled logo to its PID across the LOGOS table; with no enabled logos
     * the map is empty.
     */
    public static HashMap<Integer, Integer> getLogoPackMap(SQLiteDatabase database, ArrayList<Integer> packIds) {
        HashMap<Integer, Integer> map = new HashMap<>();
        Cursor cursor = database.query("LOGOS", new String[]{
                "LID", "PID"}, "ENABLED = 'y'", null, null, null, null, null);

        // Puts the cursor before the first row so that the first moveToNext lands on row 0.
        cursor.moveToPosition(-1);
        ContentValues values = new ContentValues();
        while (cursor.moveToNext()) {
            map.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();

        return map;
    }

}
