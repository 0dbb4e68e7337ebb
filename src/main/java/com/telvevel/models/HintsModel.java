/*
 * Persists per-user, per-logo hint and clue usage in the HINTS table of the users database. fetch
 * reads the row for the current user's UID and the logo's LID into a LogoHints, and save writes
 * that object's used count and clue mask back with replace, so the two calls round-trip a logo's
 * state. useHint and useReveal are the save paths that LogoHints calls after spending a hint, clue
 * or reveal, and useHint first calls Game.user.deductHint. The instance methods open and close the
 * shared DBManagerUsers database around each statement, while the static sync_ methods work on a
 * database the caller passes in and leave it open.
 */
package com.telvevel.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.utils.DBManagerUsers;

import java.util.LinkedHashMap;
import java.util.Observable;

public class HintsModel extends Observable {
  public static final String TAG = HintsModel.class.getSimpleName();

  /**
   * fetch hints as per current logo
   */
  public LogoHints fetch(Logo logo) {
    SQLiteDatabase db = DBManagerUsers.getInstance().openDatabase();
    String[] columns = {"HINTS", "CLUES"};
    Cursor cursor =
        db.query("HINTS", columns,
            "UID = " + Game.user.getUid() + " and "
                + "LID = " + logo.getLid(), null, null, null,
            null);

    // If no row matches, the cursor has no current row, getInt throws
    // CursorIndexOutOfBoundsException and it is caught, so both counts stay 0 and an unseen logo
    // starts with no hints or clues used.
    cursor.moveToFirst();
    int hints_count = 0;
    int clues_count = 0;
    try {
      hints_count = cursor.getInt(0);
      clues_count = cursor.getInt(1);
    } catch (CursorIndexOutOfBoundsException e) {
    }
    cursor.close();
    DBManagerUsers.getInstance().closeDatabase();

    LogoHints logoHints = new LogoHints(logo, hints_count, clues_count);
    return logoHints;
  }

  /**
   * save hints count as per current logo
   */
  public boolean save(LogoHints logoHint) {
    Logo logo = logoHint.getLogo();
    SQLiteDatabase db = DBManagerUsers.getInstance().openDatabase();

    ContentValues values = new ContentValues();
    values.put("UID", Game.user.getUid());
    values.put("PID", logo.getPid());
    values.put("LID", logo.getLid());
    values.put("HINTS", logoHint.getUsedCount());
    values.put("CLUES", logoHint.getCurrentClues());

    // replace returns -1 when the row cannot be written, and save reports that as false; HINTS
    // gets the used-hint count and CLUES gets the clue bitmask kept by LogoHints.
    long res = db.replace("HINTS", null, values);

    DBManagerUsers.getInstance().closeDatabase();

    return res != -1;
  }

  /**
   * provides object of current hint for new logo instance
   */
  public LogoHints getLogoHints(Logo logo) {
    // Each call builds a new LogoHints, which registers as an observer of Game.user until its
    // destroy is called.
    return (LogoHints) fetch(logo);
  }

  /**
   * after using a hint use this function
   */
  public void useHint(LogoHints hintsNew) {
    // The user's balance is deducted before the row is saved, and the saved counts come from
    // hintsNew, which the caller has already advanced.
    Game.user.deductHint();
    save(hintsNew);

  }

  /**
   * saves the hints state after revealing the answer
   */
  public void useReveal(LogoHints hintsNew) {
    save(hintsNew);
  }

  /**
   * Deletes every HINTS row of the current user, so later fetch calls return zero counts for every
   * logo.
   */
  public static void resetHints() {
    SQLiteDatabase db = DBManagerUsers.getInstance().openDatabase();
    db.delete("HINTS", "UID = "
        + Game.user.getUid(), null);

    DBManagerUsers.getInstance().closeDatabase();
  }

  /**
   * to get hints used for a particular pack type
   */
  public int getHintsUsedByTid(int tid) {
    SQLiteDatabase db = DBManagerUsers.getInstance().openDatabase();
    // The aggregate yields a single row, and the PID list from Game.pack_types.getPidsString(tid)
    // is placed directly inside the SQL IN clause.
    String[] columns = {"Sum(HINTS) as count"};
    Cursor cursor =
        db.query("HINTS", columns, "UID"
                + " = " + Game.user.getUid() + " and " + "PID" + " in("
                + Game.pack_types.getPidsString(tid) + ")", null, null, null,
            null);
    cursor.moveToFirst();
    int hints_count = 0;
    try {
      hints_count = cursor.getInt(0);
    } catch (CursorIndexOutOfBoundsException e) {
    }
    cursor.close();
    DBManagerUsers.getInstance().closeDatabase();

    return hints_count;
  }

  /**
   * Reads every HINTS row of uid_current from the given open database, keyed by LID in cursor
   * order; if a LID appears twice, the later row's values replace the earlier ones but keep the
   * first position.
   */
  public static LinkedHashMap<Integer, Hint> sync_dbFetchAll(
      SQLiteDatabase db_users, long uid_current) {

    String[] columns =
        {"UID", "PID", "LID", "HINTS", "CLUES"};

    Cursor cursor = db_users.query("HINTS", columns,
        "UID = " + uid_current, null, null, null, null);

    cursor.moveToFirst();

    LinkedHashMap<Integer, Hint> hints_rows = new LinkedHashMap<>();

    while (!cursor.isAfterLast()) {
      Hint hint_row = new Hint(cursor.getLong(0), cursor.getInt(1), cursor
          .getInt(2), cursor.getInt(3), cursor.getInt(4));
      hints_rows.put(hint_row.getLid(), hint_row);
      cursor.moveToNext();
    }
    cursor.close();

    return hints_rows;
  }

  /**
   * Writes one row with replace into the caller's database, leaves it open and ignores the result.
   */
  public static void sync_dbSave(SQLiteDatabase db_users, long uid,
                                 int pid, int lid, int hints, int clues) {

    ContentValues values = new ContentValues();
    values.put("UID", uid);
    values.put("PID", pid);
    values.put("LID", lid);
    values.put("HINTS", hints);
    values.put("CLUES", clues);

    db_users.replace("HINTS", null, values);
  }

  /**
   * Moves every HINTS row from old_uid to current_uid, so hint usage recorded under the old UID
   * stays with the user.
   */
  public static void updateUserUid(long old_uid, long current_uid) {
    SQLiteDatabase db = DBManagerUsers.getInstance().openDatabase();

    ContentValues values =
        new ContentValues();
    values.put("UID", current_uid);

    db.update("HINTS", values,
        "UID = " + old_uid, null);

    DBManagerUsers.getInstance().closeDatabase();

  }
}
