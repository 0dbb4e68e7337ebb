/*
 * Caches one user's solved answers from the ANSWER table in three maps. The first holds answers
 * per pack, keyed by logo id and loaded lazily one pack at a time. The other two hold solved
 * counts per pack and per type; the type counts are summed from pack counts using PacksModel's raw
 * packs. processAnswer checks a guess, writes it to the database, updates all three maps and
 * notifies observers with the solved logo. The static sync_ methods work on a database the caller
 * has already opened, while the other database methods open and close it through DBManagerUsers
 * themselves.
 */
package com.telvevel.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvevel.utils.DBManagerUsers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Observable;

public class AnswersModel extends Observable {

	private static final String TAG = "AnswersModel";
	/**
	 * Outer key is the pack id, inner key is the logo id, with entries kept in cursor order.
	 */
	private LinkedHashMap<Integer, LinkedHashMap<Integer, Answer>> answersByPack;
	private LinkedHashMap<Integer, Integer> packsAnswersCounts;
	private LinkedHashMap<Integer, Integer> typesAnswersCounts;
	
	public AnswersModel(long uid) {
		answersByPack = new LinkedHashMap<Integer, LinkedHashMap<Integer,Answer>>();
		packsAnswersCounts = new LinkedHashMap<Integer, Integer>();
		typesAnswersCounts = new LinkedHashMap<Integer, Integer>();
		// Only the counts are loaded up front; per-pack answers wait for getPackAnswers or
		// processAnswer.
		fetchPacksCounts(uid);
	}

	/**
	 * Type totals are added onto existing entries, so this expects the empty maps that the
	 * constructor and reload provide.
	 */
	public void fetchPacksCounts(long uid) {
		
		SQLiteDatabase database;
		
        //Fetch Packs' solved count from DB 
    	database = DBManagerUsers.getInstance().openDatabase();
    	String[] allColumns = new String[] { "PID", "COUNT(*)" };
    	// Grouping by PID gives one row per pack with its row count. For example, rows (pack 3,
    	// logo 1), (3, 2) and (5, 7) become {3: 2, 5: 1}.
    	Cursor cursor = database.query("ANSWER", allColumns, "UID = " + uid, null, "PID", null, null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and the counts stay empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	
        	packsAnswersCounts.put(cursor.getInt(0), cursor.getInt(1));
        	
            cursor.moveToNext();
        }
        cursor.close();
    	DBManagerUsers.getInstance().closeDatabase();

        //fetch Types' Count 
        ArrayList<ContentValues> raw_packs = PacksModel.getRawPacks();
        for (ContentValues one : raw_packs) {
        	int pid = one.getAsInteger("PID");
        	int tid = one.getAsInteger("TID");
        	
        	int pack_count = getPackAnswersCount(pid);
        	if (pack_count > 0) {
            	if (typesAnswersCounts.containsKey(tid)) {
            		int type_count = typesAnswersCounts.get(tid) + pack_count;
            		typesAnswersCounts.put(tid, type_count);
            	}
            	else {
            		typesAnswersCounts.put(tid, pack_count);
            	}
        	}
        }

	}

	//Fetch pack's answers from DB and store in Model
	public void fetch(long uid, int pid) {

		SQLiteDatabase database;
		
    	database = DBManagerUsers.getInstance().openDatabase();
    	String[] allColumns = new String[] { "UID", "PID", "LID" };
    	LinkedHashMap<Integer, Answer> ansList = new LinkedHashMap<Integer, Answer>();
    	Cursor cursor = database.query("ANSWER", allColumns, "UID = " + uid + " and PID = " + pid, null, null, null, null);
    	
        //fill the list with all answers
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	Answer ans = new Answer(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2));
        	// Keyed by logo id, so if two rows share a logo id only the later one remains.
        	ansList.put(ans.getLid(), ans);
            cursor.moveToNext();
        }
        cursor.close();
        
        // Any cached map for this pack is replaced. An empty result is still stored, so
        // getPackAnswers does not query that pack again.
        answersByPack.put(pid, ansList);
        
        DBManagerUsers.getInstance().closeDatabase();
    	

	}
	
	/**
	 * Builds new maps rather than clearing the old ones, reloads only the counts, and notifies
	 * observers with no argument.
	 */
	public void reload(long uid) {
		answersByPack = new LinkedHashMap<Integer, LinkedHashMap<Integer,Answer>>();
		packsAnswersCounts = new LinkedHashMap<Integer, Integer>();
		typesAnswersCounts = new LinkedHashMap<Integer, Integer>();
		fetchPacksCounts(uid);	
    	setChanged();
    	notifyObservers();
	}
	
	//Save logo's answer in DB
	public static void updateAnswer(long uid, int pid, int lid) {
		// Routes through the shared Game.answers instance and writes to the database only; the
		// in-memory maps are not updated.
		Game.answers.saveAnswer(uid, pid, lid);
	}

	public void saveAnswer(long uid, int pid, int lid) {
		
		//Save to DB
    	SQLiteDatabase database;
    	database = DBManagerUsers.getInstance().openDatabase();
    	dbSave(database, uid, pid, lid);
    	DBManagerUsers.getInstance().closeDatabase();
	}

	/**
	 * Returns the cached map itself, not a copy, loading it from the database the first time a
	 * pack is asked for.
	 */
	public LinkedHashMap<Integer, Answer> getPackAnswers(long uid, int pid) {
		if (!answersByPack.containsKey(pid)) {
			fetch(uid, pid);
		}
		return answersByPack.get(pid);
	}

	//Return number of answers solved in all packs of the Type identified by tid
	public int getTypeAnswersCount(int tid) {
		
		int count = 0;
		if (typesAnswersCounts.containsKey(tid)) {
			count = typesAnswersCounts.get(tid);
		}
		return count;
		
	}

	//Return number of answers solved in Pack identified by its pack_id
	public int getPackAnswersCount(int pid) {

		int count = 0;
		if (packsAnswersCounts.containsKey(pid)) {
			count = packsAnswersCounts.get(pid);
		}
		return count;
		
	}
	
	//process user's answer and return true if the answer is correct
	public boolean processAnswer(Logo logo, String userAnswer) {
		
        // Both sides are uppercased with the English locale, so the match ignores case whatever
        // the device locale is. For example, "apple" matches "Apple". Surrounding whitespace is
        // not trimmed.
        userAnswer = userAnswer.toUpperCase(java.util.Locale.ENGLISH);

        String answer = logo.getName().toUpperCase(java.util.Locale.ENGLISH);

		long uid = Game.user.getUid();
		int pid = logo.getPid();
		int lid = logo.getLid();
		
        if (answer.equals(userAnswer)) {
        	
        	logo.setSolved(true);

        	//save to DB first
        	Answer newAnswer = new Answer(uid, pid, lid);
        	// The row is written before the maps are touched. That way the fetch below already
        	// reads it.
        	saveAnswer(uid, pid, lid);
        	
        	if (answersByPack.containsKey(newAnswer.getPid())) {
        		answersByPack.get(newAnswer.getPid()).put(newAnswer.getLid(), newAnswer);
        	}
        	else {
        		// fetch reloads the whole pack, including the row just saved, so the put that
        		// follows simply overwrites that same entry.
        		fetch(uid, newAnswer.getPid());
        		answersByPack.get(newAnswer.getPid()).put(newAnswer.getLid(), newAnswer);
        	}

        	int countbypack = 0;
        	if (packsAnswersCounts.containsKey(logo.getPid())) {
        		countbypack = packsAnswersCounts.get(logo.getPid());
        	}
        	// Pre-increment stores the new count. For example, 4 becomes 5, and a pack with no
        	// entry starts at 1.
        	packsAnswersCounts.put(logo.getPid(), ++countbypack);

        	// The pack must be known to Game.packs; its type id picks which type count to raise.
        	Pack pack = Game.packs.getPack(logo.getPid());
        	int tid = pack.getTid();
        	int countByType = 0;
        	if (typesAnswersCounts.containsKey(tid)) {
        		countByType = typesAnswersCounts.get(tid);
        	}
        	typesAnswersCounts.put(tid, ++countByType);
        	
        	Game.user.updateScore(logo.getRating());
        	
        	setChanged();
        	// Observers receive the solved logo as the argument, unlike reload, which passes none.
        	notifyObservers(logo);
        	
        	Config.logo_solved_since_last_synced++;
        	
        	return (true);
        }
        else {
        	return (false);
        }

	}
	


	/**
	 * Removes the current user's rows from the database only; the maps keep their values until
	 * reload is called.
	 */
	public static void resetAnswers() {
		SQLiteDatabase database;
		database = DBManagerUsers.getInstance().openDatabase();
		database.delete("ANSWER",  "UID = " + Game.user.getUid(), null);
		DBManagerUsers.getInstance().closeDatabase();
	}
	
	
	//============================================================================================================
	//========================**  This block handles all requests from  **=======================================
	//========================**   the SQL Batch Processor (for Sync)   **=======================================
	//============================================================================================================
	
	
	public static ArrayList<Answer> sync_dbFetchAll(SQLiteDatabase database, long uid) {
		
		ArrayList<Answer> anslist = new ArrayList<Answer>(); 
		
    	String[] allColumns = new String[] { "UID", "PID", "LID" };
    	Cursor cursor = database.query("ANSWER", allColumns, "UID = " + uid, null, null, null, null);
    	
        //fill the list with all answers and return 
        cursor.moveToFirst();
        // If a CursorIndexOutOfBoundsException is thrown, the loop stops, the error is logged, and
        // the answers gathered so far are returned.
        try {
        while (!cursor.isAfterLast()) {
        	Answer ans = new Answer(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2));
        	anslist.add(ans);
            cursor.moveToNext();
        }
        }
        catch (CursorIndexOutOfBoundsException e) {
        	Log.e(TAG, "Cursor out of bound while fetching all answers!");
        }

        cursor.close();
        
        return anslist;
        
	}
	
	public static void sync_dbSave(SQLiteDatabase database, long uid, int pid, int lid) {

		//Save to DB
    	dbSave(database, uid, pid, lid);

	}
	
	/**
	 * Moves every answer row from the old user id to the new one. The in-memory maps are left as
	 * they are.
	 */
	public static void updateUserUid(long uidOld, long uidNew) {
    	SQLiteDatabase database;
    	database = DBManagerUsers.getInstance().openDatabase();
    	ContentValues values = new ContentValues();
    	values.put("UID", uidNew);
    	database.update("ANSWER", values, "UID = " + uidOld, null);
    	DBManagerUsers.getInstance().closeDatabase();		
	}

	
	
	//============================================================================================================
	//======================================**  All DB Handling  **==============================================
	//============================================================================================================

	public static void dbSave(SQLiteDatabase database, long uid, int pid, int lid) {
		
		ContentValues values = new ContentValues();
		values.put("UID", uid);
		values.put("PID", pid);
		values.put("LID", lid);
		
		try {
			database.insertOrThrow("ANSWER", null, values);
		}
		//insert failures (e.g. an already saved answer) are ignored
		catch (Exception e) {
		}

		
	}


}
