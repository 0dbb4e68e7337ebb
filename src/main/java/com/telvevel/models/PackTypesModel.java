/*
 * Loads the enabled pack types for the current locale from the TYPES table into a map keyed by
 * tid, kept in ORDER sequence. It gives lookups, and pid lists built from Game.packs. It orders
 * types so that those with a priority entry for a locale come first, sorted by priority.
 * Notification-count calls are passed on to PackType's static helpers. reload rebuilds the map and
 * notifies observers, and sync_dbSave writes TYPES rows.
 */
package com.telvevel.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.telvevel.models.PackType.PriorityLocale;
import com.telvevel.utils.DBManagerLogos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

public class PackTypesModel extends Observable {
	/**
	 * Insertion order follows the query's ORDER column, which sets the order of values() in
	 * getPrioritizedTypesList.
	 */
	LinkedHashMap<Integer, PackType> type_list = new LinkedHashMap<Integer, PackType>();

	public PackTypesModel() {
		// Building the model queries the database at once.
		fetch();
	}

	public void fetch() {
		// The map is cleared first, so rows that disappeared from the table are dropped.
		type_list.clear();

		SQLiteDatabase db = DBManagerLogos.getInstance().openDatabase();
		String[] columns = {"TID", 
				"NAME", 
				"FULL_NAME", 
				"FULL_NAME_P", 
				"PRIORITY_LOCALES", 
				"COLOR", 
				"IMAGE", 
				"ENABLED", 
				"`ORDER`"};

		// Only enabled rows whose LANG equals Locale.getLocale() are read, sorted by ORDER.
		Cursor cursor = db.query("TYPES", columns, "ENABLED = 'y' and LANG = '" + Locale.getLocale() + "'", null, null, null, "`ORDER`");
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			// The cursor indices follow the columns array.
			PackType term = new PackType(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8));
			type_list.put(term.getTid(), term);
			cursor.moveToNext();
		}
		cursor.close();
		DBManagerLogos.getInstance().closeDatabase();
	}

	public PackType fetchEnglish(int tid) {
		PackType type = null;

		SQLiteDatabase db = DBManagerLogos.getInstance().openDatabase();
		String[] columns = {"TID", 
				"NAME", 
				"FULL_NAME", 
				"FULL_NAME_P", 
				"PRIORITY_LOCALES", 
				"COLOR", 
				"IMAGE", 
				"ENABLED", 
				"`ORDER`"};

		// Language is fixed to 'en'. If several rows match, the last one read wins, and with none
		// the method returns null.
		Cursor cursor = db.query("TYPES", columns, "ENABLED = 'y' and LANG = 'en' and TID = '" + tid + "'", null, null, null, "`ORDER`");
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			type = new PackType(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8));
			cursor.moveToNext();
		}
		cursor.close();
		DBManagerLogos.getInstance().closeDatabase();

		return type;
	}

	public LinkedHashMap<Integer, PackType> getTypeList() {
		return type_list;
	}

	public boolean hasMultiple() {
		return type_list.size() > 1;
	}
	
	public static String getNameById(int type_id) {
		// This static lookup reads Game.pack_types, not a specific instance.
		PackType type = Game.pack_types.getTypeList().get(type_id);
		return type.getName();
	}
	
	public String getColor(int type_id) {
		PackType type = Game.pack_types.getTypeList().get(type_id);
		return type.getColor();
	}

	public ArrayList<Integer> getPids(int type_id) {
		ArrayList<Integer> pids = new ArrayList<Integer>();
		// The ids come in the order that Game.packs.getPacksListArray returns.
		ArrayList<Pack> packs_list = Game.packs.getPacksListArray(type_id);
		for (Pack pack : packs_list) {
			pids.add(pack.getPid());
		}
		return pids;
	}

	/**
	 * Example: pids 3, 7 and 9 give "3,7,9", and a type with no packs gives "".
	 */
	public String getPidsString(int type_id) {
		String pids = "";
		ArrayList<Pack> packs_list = Game.packs.getPacksListArray(type_id);
		for (Pack pack : packs_list) {
			pids += pack.getPid() + ",";
		}
		if (pids.isEmpty()) {
			return pids;
		}
		// Drops the trailing comma left by the loop.
		return pids.substring(0, pids.length() - 1);
	}

	private ArrayList<PackType> getTypesListWithPriorityLocale(String localeName) {
		ArrayList<Pair<PackType, PriorityLocale>> priorityLocales = new ArrayList<Pair<PackType, PriorityLocale>>();
				
		for (Map.Entry<Integer, PackType> entry : type_list.entrySet()) {
			PackType packType = entry.getValue();
			PriorityLocale priorityLocale = packType.findPriorityLocale(localeName);

			// Types with no matching priority locale are left out of the result.
			if (priorityLocale != null) {
				Pair<PackType, PriorityLocale> pair = new Pair<PackType, PriorityLocale>(packType, priorityLocale);
				priorityLocales.add(pair);
			}
		}
		
		// The sort is ascending by priority. Collections.sort is stable, so types with equal
		// priority keep their type_list order.
		Collections.sort(priorityLocales, new Comparator<Pair<PackType, PackType.PriorityLocale>>() {
		    public int compare(Pair<PackType, PriorityLocale> lhs, Pair<PackType, PriorityLocale> rhs) {
		    	Integer lhsInt = lhs.second.getPriority();
		    	Integer rhsInt = rhs.second.getPriority();
		        return lhsInt.compareTo(rhsInt);
		    }
		});	
		
		ArrayList<PackType> ret = new ArrayList<PackType>();
		for (Iterator<Pair<PackType, PriorityLocale>> iterator = priorityLocales.iterator(); iterator.hasNext();) {
			final Pair<PackType, PriorityLocale> ppair = iterator.next();
			ret.add(ppair.first);
		}

		return ret;
	}
	
	public PackType getDefault() {
		// The default type is the first type prioritized for the user's locale.
		return getPrioritizedTypesList(Locale.getUserLocale()).get(0);
	}

	/**
	 * Example: types A, B and C in ORDER, and only C has a priority locale that matches. The
	 * result is C, A, B.
	 */
	public ArrayList<PackType> getPrioritizedTypesList(String localeName) {
		final ArrayList<PackType> allTypesList = new ArrayList<PackType>(type_list.values());
		final ArrayList<PackType> priorityPackTypesList = getTypesListWithPriorityLocale(localeName);

		ArrayList<PackType> ret = new ArrayList<PackType>();
		for (PackType ptype : priorityPackTypesList)
			ret.add(ptype);
		
		for (int i = 0; i < allTypesList.size(); i++) {
			PackType type = allTypesList.get(i);

			// The contains check stops a prioritized type from being added a second time.
			if (!priorityPackTypesList.contains(type)) {
				ret.add(type);
			}
		}

		return ret;
	}
	
	public void incrementNotificationsCount(int tid) {
		PackType.incrementNotificationsCount(tid);
	}
	
	public void clearNotificationsCount(int tid) {
		PackType.clearNotificationsCount(tid);		
	};
	
	public void getNotificationsCount(int tid) {
		PackType.getNotificationsCount(tid);				
	}

	public void reload() {
		// fetch clears the map anyway, so the new map starts empty.
		type_list = new LinkedHashMap<Integer, PackType>();
		this.fetch();

		setChanged();
		// Observers are told only after the new rows are loaded.
		notifyObservers();
	}
	
	public static void sync_dbSave(SQLiteDatabase db, int tid, String lang, String name, String full_name, 
			String full_name_p, String color, String image, String enabled, String priority_locales, int order) {
		ContentValues cValues = new ContentValues();

		cValues.put("TID", tid);
		cValues.put("LANG", lang);
		cValues.put("NAME", name);
		cValues.put("FULL_NAME", full_name);
		cValues.put("FULL_NAME_P", full_name_p);
		cValues.put("COLOR", color);
		cValues.put("IMAGE", image);
		cValues.put("ENABLED", enabled);
		cValues.put("PRIORITY_LOCALES", priority_locales);
		cValues.put("`ORDER`", order);

		// Overwrites a row that conflicts on the table's unique keys, or inserts a new one.
		db.replace("TYPES", null, cValues);
	}
}
