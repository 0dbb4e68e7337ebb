/*
 * Caches the enabled logos of each pack from the LOGOS table and marks each one solved when
 * Game.answers already holds an answer for it. The model observes Game.answers, so a new answer
 * flips the cached logo's flag. The pid field chooses which pack the getters serve, so setPid must
 * come before them. reload refreshes the cache and notifies this model's own observers.
 */
package com.telvevel.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.utils.DBManagerLogos;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

public class LogosModel extends Observable implements Observer {
	/**
	 * Maps pid to that pack's logos, keyed by lid in the query's ORDER sequence, which the
	 * LinkedHashMap keeps.
	 */
	private Hashtable<Integer, LinkedHashMap<Integer, Logo>> logosByPack = new Hashtable<Integer, LinkedHashMap<Integer, Logo>>();
	private int pid;
	
	public LogosModel() {
		// Registration happens here, so every instance stays attached to Game.answers until
		// destroy is called.
		Game.answers.addObserver(this);
	}
	
	public void destroy() {
		Game.answers.deleteObserver(this);
	}
	
	public void fetch(int pid) {
		// The answers are read first so that each logo's solved flag can be set from whether its
		// LID is a key in this map.
		LinkedHashMap<Integer,Answer> packAnswers = Game.answers.getPackAnswers(Game.user.getUid(), pid);
		
		SQLiteDatabase db = DBManagerLogos.getInstance().openDatabase();
		String[] columns = {"LID", "PID", "CID", "NAME", "IMAGE_Q", "IMAGE_A", "IMAGE_F", "HINTS", "CLUES", "LINK", "LEGAL", "LANG", "RATING", "`ORDER`", "ENABLED"};
		LinkedHashMap<Integer, Logo> packLogos = new LinkedHashMap<Integer, Logo>();
		
		// ORDER is a SQL keyword, so it is backtick-quoted.
		Cursor cursor = db.query("LOGOS", columns, "PID = " + pid + " and ENABLED = 'y'", null, null, null, "`ORDER`");
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			// The cursor indices follow the columns array; the last argument is the solved flag.
			Logo logo = new Logo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getInt(12), cursor.getInt(13), cursor.getString(14), packAnswers.containsKey(cursor.getInt(0)));
			packLogos.put(logo.getLid(), logo);
			cursor.moveToNext();
		}
		cursor.close();
		// The pid parameter shadows the field, so fetch caches that pack without changing the
		// selected pid. Any earlier entry for that pack is replaced.
		logosByPack.put(pid, packLogos);
		DBManagerLogos.getInstance().closeDatabase();
	}

	public void reload() {
		// All cached packs are dropped; only the selected pid is loaded again, and the others load
		// lazily when next requested.
		logosByPack = new Hashtable<Integer, LinkedHashMap<Integer, Logo>>();
		fetch(pid);
		
		setChanged();
		notifyObservers();
	}
	
	public void setPid(int pid) {
		this.pid = pid;
	}
	
	public int getPid() {
		return pid;
	}
	
	public LinkedHashMap<Integer, Logo> getPackLogos() {
		// A pack with no enabled logos is cached as an empty map, so it is not queried again.
		if(!logosByPack.containsKey(pid)) {
			fetch(pid);
		}
		
		return logosByPack.get(pid);
	}
	
	public ArrayList<Logo> getPackLogosArray() {
		return new ArrayList<Logo>(getPackLogos().values());
	}
	
	public boolean hasPackNextLogo(int pos) {
		// pos is 0-based. With 5 logos, pos 3 gives true because 4 < 5, and pos 4 gives false.
		return ((pos + 1)  <  getPackLogos().size());
	}
	
	private void setLogoSolved(Logo logo) {
		int pid = logo.getPid();
		int lid = logo.getLid();
		// Only packs already in the cache are updated; a pack loaded later reads its solved state
		// from the answers during fetch.
		if (logosByPack.containsKey(pid)) {
			logosByPack.get(pid).get(lid).setSolved(true);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Notifications from any other observable, or with any other payload, are ignored.
		if (observable instanceof AnswersModel && data instanceof Logo) {
			setLogoSolved((Logo)data);
		}
	}
	
	public static void sync_dbSave(SQLiteDatabase db, int lid, int pid, int cid, String name, String image_q, String image_a, String image_f, String hints, String clues, String link, String legal, String lang, int rating, int order, String enabled) {
		ContentValues cValues = new ContentValues();
		cValues.put("LID", lid);
		cValues.put("PID", pid);
		cValues.put("CID", cid);
		cValues.put("NAME", name);
		cValues.put("IMAGE_Q", image_q);
		cValues.put("IMAGE_A", image_a);
		cValues.put("IMAGE_F", image_f);
		cValues.put("HINTS", hints);
		cValues.put("RATING", rating);
		cValues.put("CLUES", clues);
		cValues.put("LINK", link);
		cValues.put("LEGAL", legal);
		cValues.put("LANG", lang);
		cValues.put("`ORDER`", order);
		cValues.put("ENABLED", enabled);
		// SQLiteDatabase.replace overwrites a row that conflicts on the table's unique keys, or
		// inserts a new one.
		db.replace("LOGOS", null, cValues);
	}
}
