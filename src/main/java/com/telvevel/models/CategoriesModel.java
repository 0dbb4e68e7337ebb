/*
 * Keeps the enabled rows of the CATEGORIES table for the language from Locale.getLocale(), keyed
 * by CID in query order. The constructor loads them, and reload swaps in a fresh map and notifies
 * observers without an argument. sync_dbSave writes rows through a database opened by its caller.
 */
package com.telvevel.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.utils.DBManagerLogos;

import java.util.LinkedHashMap;
import java.util.Observable;

public class CategoriesModel extends Observable{
	
	LinkedHashMap<Integer, Category> cat_list;
	
	public CategoriesModel() {
		
		cat_list = new LinkedHashMap<Integer, Category>();
		fetch();

	}
	
	//Fetches the enabled categories of the current language from DB
	public void fetch() {
		
		// Clearing first makes sure categories that were disabled or belong to another language do
		// not linger after a refetch.
		cat_list.clear();
		SQLiteDatabase database;
		
    	database = DBManagerLogos.getInstance().openDatabase();
    	String[] allColumns = new String[] { "CID", "NAME" };
    	// A category appears only if both its LANG matches and its ENABLED value is exactly 'y'.
    	Cursor cursor = database.query("CATEGORIES", allColumns, "LANG = '" + Locale.getLocale() + "' AND ENABLED = 'y'", null, null, null, null);
       
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	Category cat;
        	cat = new Category(cursor.getInt(0), cursor.getString(1));
        	cat_list.put(cat.getCid(), cat);
            cursor.moveToNext();
        }
        cursor.close();
    	DBManagerLogos.getInstance().closeDatabase();

	}
	
	public LinkedHashMap<Integer, Category> getCatList() {
		return cat_list;
	}
	
	//returns the name of the category with that id
	public String getNameById(int cid) {
		if (cat_list.containsKey(cid)) {
			return (cat_list.get(cid).getName());
		}
		else {
			// Also null for a category that exists but was filtered out by language or ENABLED.
			return (null);
		}
	}
	
	//Reload Categories List
	public void reload() {
		
		// A new map is created, so a map obtained earlier from getCatList keeps its old contents.
		cat_list = new LinkedHashMap<Integer, Category>();
		fetch();
    	setChanged();
    	notifyObservers();
		
	}
	
	//============================================================================================================
	//========================**  This block handles all requests from  **=======================================
	//========================**   the SQL Batch Processor (for Sync)   **=======================================
	//============================================================================================================
	
	public static void sync_dbSave(SQLiteDatabase database, int tid, String lang, String name, String enabled) {

		//Save to DB
		ContentValues values = new ContentValues();
		// The tid parameter is stored in the CID column.
		values.put("CID", tid);
		values.put("LANG", lang);
		values.put("NAME", name);
		values.put("ENABLED", enabled);
		// replace inserts the row or, on a uniqueness conflict, puts it in place of the existing
		// one, so repeated syncs do not fail.
		database.replace("CATEGORIES", null, values);

	}
}
