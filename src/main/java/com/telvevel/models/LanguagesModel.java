/*
 * Loads the LANGUAGES table of the logos database into a map keyed by ID that keeps table order;
 * the constructor fills it once, and reload rebuilds it and then notifies observers.
 * getLanguageById falls back to the "en" entry for an unknown ID, and sync_dbSave writes one row
 * with replace into a database the caller keeps open.
 */
package com.telvevel.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.utils.DBManagerLogos;

import java.util.LinkedHashMap;
import java.util.Observable;

public class LanguagesModel extends Observable {
  LinkedHashMap<String, Language> language_list;

  public LanguagesModel() {
    language_list = new LinkedHashMap<String, Language>();

    fetch();
  }

  public void fetch() {
    language_list.clear();

    SQLiteDatabase db = DBManagerLogos.getInstance().openDatabase();
    String[] columns =
        {"ID", "LOCALE", "NAME",
            "ALPHABET", "DIRECTION"};
    Cursor cursor = db.query("LANGUAGES", columns, null,
            null, null, null, null);

    cursor.moveToFirst();

    while (!cursor.isAfterLast()) {
      Language language =
          new Language(cursor.getString(0), cursor.getString(1),
              cursor.getString(2), cursor.getString(3),
              cursor.getString(4));
      // Keyed by ID (column 0), so a duplicate ID keeps the last row's Language at the first row's
      // position.
      language_list.put(cursor.getString(0), language);

      cursor.moveToNext();
    }
    cursor.close();

    DBManagerLogos.getInstance().closeDatabase();
  }

  public LinkedHashMap<String, Language> getLanguageList() {
    return language_list;
  }

  public Language getLanguageById(String id) {
    // An unknown id returns the "en" entry, which is null if LANGUAGES has no "en" row.
    return language_list.containsKey(id) ? language_list.get(id) : language_list
        .get("en");
  }

  public void reload() {
    // A fresh map rather than clear(), so a map returned earlier by getLanguageList keeps its old
    // content.
    language_list = new LinkedHashMap<String, Language>();

    fetch();

    setChanged();
    notifyObservers();
  }

  public static void sync_dbSave(SQLiteDatabase db_logos, String id,
                                 String name, String locale, String alphabet, String direction) {

    ContentValues values = new ContentValues();
    values.put("ID", id);
    values.put("NAME", name);
    values.put("ALPHABET", alphabet);
    values.put("DIRECTION", direction);
    values.put("LOCALE", locale);

    db_logos.replace("LANGUAGES", null, values);
  }
}
