/*
 * UserModel holds one player's profile and progress from the USERS SQLite table and tells
 * observers of changes with a string tag ("user", "hint_user" or "hints"). The no-argument
 * constructor loads the row marked CURRENT = 'y'. The field constructor builds detached copies,
 * which fetchUserList collects into user_list. Score and hint changes are written to the database
 * at once and then announced. The Facebook login path runs switchToSessionUser, then a Graph "me"
 * request, then dbSaveFbUser, which merges or inserts the row, then switchUser, which makes it
 * current and refreshes the game models, and finally fbLoadInstalledFriends.
 */
package com.telvevel.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.telvevel.helpers.FbHelper;
import com.telvevel.utils.CompleteCallback;
import com.telvevel.utils.DBManagerUsers;

import java.util.LinkedHashMap;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends Observable {
	public static final String TAG = "UserModel";
	/**
	 * When the current user has this uid, a Facebook login renames the guest row to the Facebook
	 * id instead of inserting a new row (see dbSaveFbUser and dbUpdateExistingUser).
	 */
	public static final int DEFAULT_UID = 1; //local guest user
	
	private long uid;
	private int level;
	private int score;
	private long time_add;
	private long time_last_visit;
	private int time_zone;
	private int logo_guessed;
	private int hints;
	private String country;
	private String current; //y or n, only one currentuser in database
	private String name;
	private String first_name;
	private String gender;
	private String permission;
	private String locale;
	
	/**
	 * Stays null until fetchUserList runs. It is keyed by UID in ascending order, because the
	 * query sorts by UID and LinkedHashMap keeps insertion order. dbUpdateUserFbData reads it, so
	 * it relies on dbSaveFbUser having refreshed it first.
	 */
	private LinkedHashMap<Long, UserModel> user_list;
	
	/**
	 * Reads the database at once, so a row with CURRENT = 'y' must already exist. No observer can
	 * be registered yet, so the notification sent from fetch reaches nobody here.
	 */
	public UserModel() {
		fetch();
	}
	
	/**
	 * Touches neither the database nor observers. The arguments follow the column order of the
	 * queries: fn is the full name, f the first name and c the CURRENT flag.
	 */
	public UserModel(
			long u,
			int l,
			int s,
			int tz,
			long ta,
			long tlv,
			int lg,
			int h,
			String fn,
			String f,
			String g,
			String per,
			String lo,
			String coun,
			String c)
	{
		uid = u;
		level = l;
		score = s;
		time_zone = tz;
		time_add = ta;
		time_last_visit = tlv;
		logo_guessed = lg;
		hints = h;
		name = fn;
		first_name = f;
		gender = g;
		permission = per;
		locale = lo;
		country = coun;
		current = c;		
	}
	
	/**
	 * Only the first row matching CURRENT = 'y' is read, and the code expects at least one such
	 * row. Column indexes below follow the order of allColumns.
	 */
	private void fetch() {
		SQLiteDatabase database = (SQLiteDatabase) DBManagerUsers.getInstance().openDatabase();
		
		String[] allColumns = {
				"UID",
				"LEVEL",
				"SCORE",
				"TIME_ZONE",
				"TIME_ADD",
				"TIME_LAST_VISIT",
				"LOGOS_GUESSED",
				"HINTS",
				"FULL_NAME",
				"FIRST_NAME",
				"GENDER",
				"PERMISSION",
				"LOCALE",
				"COUNTRY",
				"CURRENT"};
		
		Cursor cursor = database.query("USERS", allColumns, "CURRENT = 'y'", null, null, null, null);
		cursor.moveToFirst();
		this.uid = cursor.getLong(0);
		this.level = cursor.getInt(1);
		this.score = cursor.getInt(2);
		this.time_zone = cursor.getInt(3);
		this.time_add = cursor.getInt(4);
		this.time_last_visit = cursor.getInt(5);
		this.logo_guessed = cursor.getInt(6);
		this.hints = cursor.getInt(7);
		this.name = cursor.getString(8);
		this.first_name = cursor.getString(9);
		this.gender = cursor.getString(10);
		this.permission = cursor.getString(11);
		this.locale = cursor.getString(12);
		this.country = cursor.getString(13);
		this.current = cursor.getString(14);
		
		cursor.close();
		DBManagerUsers.getInstance().closeDatabase();
		
		// Observable sends nothing unless setChanged is called before notifyObservers.
		this.setChanged();
		this.notifyObservers("user");
	}
	
	public void reload() {
		fetch();
	}
	
	/**
	 * Builds a fresh map on each call, replacing any earlier list. Each row becomes a detached
	 * UserModel that is not backed by the current-user state.
	 */
	public void fetchUserList() {
		SQLiteDatabase database = (SQLiteDatabase) DBManagerUsers.getInstance().openDatabase();
		
		this.user_list = new LinkedHashMap<Long, UserModel>();
		
		String[] allColumns = {
				"UID",
				"LEVEL",
				"SCORE",
				"TIME_ZONE",
				"TIME_ADD",
				"TIME_LAST_VISIT",
				"LOGOS_GUESSED",
				"HINTS",
				"FULL_NAME",
				"FIRST_NAME",
				"GENDER",
				"PERMISSION",
				"LOCALE",
				"COUNTRY",
				"CURRENT"};
		
		//push results from database into new UserModel instances in user_list
		Cursor cursor = database.query("USERS", allColumns, null, null, null, null, "UID");
		cursor.moveToFirst();
		UserModel new_user;
		// On an empty table, isAfterLast is already true after moveToFirst, so the loop is skipped
		// and user_list stays empty.
		while(!cursor.isAfterLast() ) {
			new_user = new UserModel(
					cursor.getLong(0),
					cursor.getInt(1),
					cursor.getInt(2),
					cursor.getInt(3),
					cursor.getLong(4),
					cursor.getLong(5),
					cursor.getInt(6),
					cursor.getInt(7),
					cursor.getString(8),
					cursor.getString(9),
					cursor.getString(10),
					cursor.getString(11),
					cursor.getString(12),
					cursor.getString(13),
					cursor.getString(14));
			user_list.put(new_user.getUid(), new_user);
			cursor.moveToNext();
		}
		cursor.close();
		DBManagerUsers.getInstance().closeDatabase();
	}
	
	//adds to and saves in DB the user score and increases the logo_guessed count & user level,
	//should be called on a successful answer
	public void updateScore(int points) {
		// Tags observers with "hint_user" instead of "user" when this answer also earned a hint.
		SQLiteDatabase database = (SQLiteDatabase) DBManagerUsers.getInstance().openDatabase();
		String observed_field = "user";
		
		ContentValues values = new ContentValues();
		this.score += points;
		values.put("SCORE", this.score);
		// The level is worked out from the new score, and checkUserLevelUp also updates this.level
		// as a side effect.
		values.put("LEVEL", checkUserLevelUp(this.score));
		// The pre-increment stores the count including this answer, and the modulo test below sees
		// that new count. If award_hint_every were 5, the 5th, 10th, 15th and later solves would
		// each add one hint.
		values.put("LOGOS_GUESSED", ++this.logo_guessed);
		if(logo_guessed % Config.award_hint_every == 0) {
			++this.hints;
			values.put("HINTS", this.hints);
			observed_field = "hint_user";
		}
		
		// Only the current uid's row is written. The write happens before the notification, so
		// observers that read the database see the new values.
		database.update("USERS", values, "UID = " + this.uid, null);
		DBManagerUsers.getInstance().closeDatabase();
		
		this.setChanged();
		this.notifyObservers(observed_field);
	}
	
	//sets the user level and returns the new user level
	private int checkUserLevelUp(int score) {
		// Raises the level by at most one step per call, even if the score passes several
		// thresholds. Example: at level 2, with level 3 unlocking at 500, a score of 520 gives
		// level 3. The level list must have an entry at index level+1.
		int next_level = this.level+1;
		int next_level_score = ((UserLevel) Game.user_levels.getLevelList().get(next_level)).getUnlockScore();
		if(score >= next_level_score) {
			this.level = next_level;
		}
		return this.level;
	}
	
	public int getScoreUntilNextLevel() {
		int next_level = this.level+1;
		// Example: a score of 420 with level+1 unlocking at 500 returns 80.
		int next_level_score = ((UserLevel) Game.user_levels.getLevelList().get(next_level)).getUnlockScore();
		return next_level_score - this.score;
	}
	
	public long getUid() {return this.uid;}
	public int getLevel() {return this.level;}
	public int getScore() {return this.score;}
	public long getTime_add() {return this.time_add;}
	public long getTime_last_visit() {return this.time_last_visit;}
	public int getTime_zone() {return this.time_zone;}
	public int getSolvedCount() {return this.logo_guessed;}
	public int getHintsCount() {return this.hints;}
	public String getName() {return this.name;}
	public String getFirst_name() {return this.first_name;}
	public String getGender() {return this.gender;}
	public String getPermission() {return this.permission;}
	public String getLocale() {return this.locale;}
	public String getCountry() {return this.country;}
	public String getCurrent() {return this.current;}
	
	public void setUid(long uid) {this.uid = uid;}
	public void setGender(String gender) {this.gender = gender;}
	public void setHints(int hints) {this.hints = hints;}
	public void setCurrent(String current) {this.current = current;}
	public void setFirst_name(String first_name) {this.first_name = first_name;}
	public void setName(String fullname) {this.name = fullname;}
	public void setSolvedCount(int solved_count) {this.logo_guessed = solved_count;}
	public void setScore(int score) {this.score = score;}
	public void setLevel(int nextlevel) {this.level = nextlevel;}
	
	//deducts a single hint
	public void deductHint() {
		// Delegates to deductHints, so the DB write and the "hints" notification happen there.
		deductHints(1);
	}
	
	public void deductHints(int deduction_count) {
		// The in-memory count changes first, and then the HINTS column of this uid's row is
		// written. awardHints below follows the same steps with addition.
		this.hints -= deduction_count;
		SQLiteDatabase database = (SQLiteDatabase) DBManagerUsers.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("HINTS", this.hints);
		database.update("USERS", values, "UID = " + this.uid, null);
		DBManagerUsers.getInstance().closeDatabase();
		this.setChanged();
		this.notifyObservers("hints");
	}
	
	public void awardHints(int award_count) {
		this.hints += award_count;
		SQLiteDatabase database = (SQLiteDatabase) DBManagerUsers.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("HINTS", this.hints);
		database.update("USERS", values, "UID = " + this.uid, null);
		DBManagerUsers.getInstance().closeDatabase();
		this.setChanged();
		this.notifyObservers("hints");
	}
	
	public void setTime_add(long time) {this.time_add = time;}
	public void setTime_zone(int time_zone) {this.time_zone = time_zone;}
	public void setTime_last_visit(long time) {this.time_last_visit = time;}
	public void setCountry(String country) {this.country = country;}
	public void setLocale(String locale) {this.locale = locale;}
	public void setLogo_guessed(int solved_count) {this.logo_guessed = solved_count;}
	public void setPermission(String permission) {this.permission = permission;}
	
	//makes the given uid the current user in the database and refreshes the models
	public boolean switchUser(long new_uid) {
		// When new_uid is already the current uid, this returns true without touching the database
		// or refreshing anything. If dbSwitchUser fails, uid and the models stay as they were.
		boolean res = true;
		if(this.uid == new_uid) { //already currentuser
			res = true;
		}
		else {
			res = UserModel.dbSwitchUser(new_uid);
			if(res) {
				this.uid = new_uid;
				// These run only after the database marks new_uid as current, so the refreshed
				// models load that user.
				Game.refreshModels();
				Config.resetSession();
			}
		}
		return res;
	}
	
	public void switchToSessionUser(final FbHelper fb_helper, final Session session, final CompleteCallback complete_cb) {
		fbFetchUserInfo(fb_helper, session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// A response that arrives after the session has been replaced is ignored, so a
				// stale login cannot switch users.
				if (session == Session.getActiveSession()) {
					GraphObject graph_obj = response.getGraphObject();
					if(graph_obj != null) {
						JSONObject user_data = graph_obj.getInnerJSONObject();
						long fbuid = dbSaveFbUser(user_data);
						if(fbuid > -1) {
							boolean switched = switchUser(fbuid);
							if(switched) {
								// Runs only after a successful switch. fbLoadInstalledFriends tags
								// each friend with Game.user.getUid().
								fbLoadInstalledFriends(user_data);
							}
							// complete_cb may be null. It fires only after the user was saved and
							// switched.
							if(switched && complete_cb != null) {
								complete_cb.onComplete();
							}
						}
					}
				}
				// Errors are logged whether or not the session check passed.
				if (response.getError() != null) {
					Log.e(TAG, response.getError().toString());
				}
			}
		});
	}
	
	private void fbFetchUserInfo(final FbHelper fb_helper, final Session session, final Request.GraphUserCallback user_callback) {
		// The Graph request is built and sent only inside the login callback, so it always runs
		// after requireLogin completes.
		fb_helper.requireLogin(new FbHelper.LoginCallback() {
			@Override
			public void call() {
				Bundle params = new Bundle();
				// Asks for the profile fields that dbSaveFbUser reads and for the friend list,
				// with its "installed" flag, that fbLoadInstalledFriends reads.
				params.putString("fields", "id, name, first_name, gender, timezone, locale, friends{picture, name, first_name, installed}");
				
				Request request = Request.newMeRequest(session, user_callback);
				request.setParameters(params);
				request.executeAsync();
			}
		});
	}
	
	/**
	 * Both updates run in one transaction, so at most one row ends with CURRENT = 'y'. The method
	 * returns false only when an exception is thrown, and updates that match no rows still count
	 * as success.
	 */
	private static boolean dbSwitchUser(long uid) {
		boolean res = true;
		SQLiteDatabase db = DBManagerUsers.getInstance().openDatabase();
		try {
			db.beginTransaction();
	
			ContentValues v1 = new ContentValues();
			v1.put("CURRENT", "n");
			db.update("USERS", v1, "UID != " + uid, null);
	
			ContentValues v2 = new ContentValues();
			v2.put("CURRENT", "y");
			db.update("USERS", v2, "UID = " + uid, null);
	
			// Without this call, endTransaction rolls back both updates.
			db.setTransactionSuccessful();
		} catch(Exception e) {
			res = false;
		} finally {
			db.endTransaction();
		}
		DBManagerUsers.getInstance().closeDatabase();
		return res;
	}
	
	/**
	 * Returns the Facebook id on success and -1 on failure. Any missing or mistyped field, such as
	 * gender, aborts before the database is touched.
	 */
	private long dbSaveFbUser(JSONObject user_data) {
		long uid;
		String uname;
		String uname_first;
		String gender;
		String locale;
		int timezone;
		try {
			uid = user_data.getLong("id");
			uname = user_data.getString("name");
			uname_first = user_data.getString("first_name");
			gender = user_data.getString("gender");
			locale = user_data.getString("locale");
			timezone = user_data.getInt("timezone");
		} catch(JSONException e) {
			Log.e(TAG, "Missing or invalid user json data.");
			return -1L;
		}
		
		//specifies wether fb user available in local db has to be created, or updated
		boolean result = true;
		
		//need updated local userlist to check if fb uid is already logged in on device
		this.fetchUserList();
		// Takes the update path when the Facebook id already has a row on this device or when the
		// current user is the guest. Example: current uid 1 and Facebook id 12345 not in the list
		// leads to the update path, which renames row 1 to 12345. Any other case inserts a new
		// row.
		if(this.user_list.containsKey(uid) || this.uid == UserModel.DEFAULT_UID) {
			result = dbUpdateExistingUser(this.uid, uid, uname, uname_first, gender, locale, timezone);
		} else {
			result = dbCreateNewUser(uid, uname, uname_first, gender, locale, timezone);
		}
		
		// Turns a database failure into -1, so the caller skips the switch.
		if(!result) uid = -1L;
		return uid;
	}
	
	private void fbLoadInstalledFriends(JSONObject user_data) {
		// Keying by friend id means a friend listed twice is kept once.
		LinkedHashMap<Long, Friend> installed_friends_list = new LinkedHashMap<Long, Friend>();
		Friend new_friend;
		// If "friends" is absent or null, Game.friends is left unchanged.
		if(!user_data.isNull("friends")) {
			try {
				JSONArray temp = user_data.getJSONObject("friends").getJSONArray("data");
				if(temp.length() > 0) {
					for(int i=0; i<temp.length(); ++i) {
						JSONObject tempobj = temp.getJSONObject(i);
						// A friend is kept only when "installed" is present and true.
						if(!tempobj.isNull("installed") && tempobj.getBoolean("installed")) {
							new_friend = new Friend(
									Game.user.getUid(),
									tempobj.getLong("id"),
									tempobj.getString("name"),
									tempobj.getString("first_name"),
									0,
									1);
							installed_friends_list.put(new_friend.getFuid(), new_friend);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This runs even after a JSONException, passing along any friends gathered before the
			// bad entry.
			Game.friends.setFbInstalledFriendsList(installed_friends_list);
		}
	}
	
	/**
	 * Only the USERS rename and the profile update affect the result. The answer and hint table
	 * renames do not change res.
	 */
	private boolean dbUpdateExistingUser(long cur_uid, long fb_uid, String fbname, String funame, String gender, String locale, int timezone) {
		boolean res = true;
		//if currentuser has anonymous uid, change it to fb_uid: update  score & hint count
		if(cur_uid == UserModel.DEFAULT_UID) {
			// The guest row and its answers and hints move to fb_uid before the profile update,
			// which then targets fb_uid.
			res &= UserModel.dbUpdateUserUid(cur_uid, fb_uid);
			AnswersModel.updateUserUid(cur_uid, fb_uid);
			HintsModel.updateUserUid(cur_uid, fb_uid);
		}
		res &= UserModel.this.dbUpdateUserFbData(fb_uid, fbname, funame, gender, locale, timezone);
		return res;
	}
	
	//performs update query only when uid is default user 1
	private static boolean dbUpdateUserUid(long cur_uid, long new_uid) {
		boolean res = true;
		if(cur_uid == UserModel.DEFAULT_UID) {
			//update uid on user table
			ContentValues values = new ContentValues();
			values.put("UID", new_uid);
			SQLiteDatabase db = DBManagerUsers.getInstance().openDatabase();
			long rows_updated = db.update("USERS", values, "UID = " + cur_uid, null);
			DBManagerUsers.getInstance().closeDatabase();
			if(rows_updated == -1) {
				res = false;
			}
		}
		return res;
	}
	
	/**
	 * The write is skipped when the cached list entry already matches every field. A missing
	 * entry, as after a guest rename (the list was fetched before the rename), always leads to a
	 * write.
	 */
	private boolean dbUpdateUserFbData(long uid, String fbname, String funame, String gender, String locale, int timezone) {
		boolean data_changed = false;
		boolean res = true;
		
		UserModel tmp_user = this.user_list.get(uid);
		if(tmp_user == null || uid != tmp_user.getUid() || !fbname.equals(tmp_user.getName()) || !funame.equals(tmp_user.getFirst_name()) || !gender.equals(tmp_user.getGender()) || !locale.equals(tmp_user.getLocale()) || timezone != tmp_user.getTime_zone()) {
			data_changed = true;
		}
		
		if(data_changed) {
			//update other fields on USERS
			ContentValues values = new ContentValues();
			values.put("FULL_NAME", fbname);
			values.put("FIRST_NAME", funame);
			values.put("GENDER", gender);
			values.put("LOCALE", locale);
			values.put("TIME_ZONE", timezone);
			SQLiteDatabase db = DBManagerUsers.getInstance().openDatabase();
			long rows_updated = db.update("USERS", values, "UID = " + uid, null);
			DBManagerUsers.getInstance().closeDatabase();
			// res becomes false only when update returns -1.
			if(rows_updated == -1) {
				res = false;
			}
		}
		return res;
	}
	
	private boolean dbCreateNewUser(long fb_uid, String fullname, String firstname, String gender, String locale, int timezone) {
		// Unix time in seconds, stored in both TIME_ADD and TIME_LAST_VISIT.
		long now = System.currentTimeMillis() / 1000;
		SQLiteDatabase database = (SQLiteDatabase) DBManagerUsers.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("UID", fb_uid);
		values.put("LEVEL", 1);
		values.put("SCORE", 0);
		values.put("TIME_ZONE", timezone);
		values.put("TIME_ADD", now);
		values.put("TIME_LAST_VISIT", now);
		values.put("LOGOS_GUESSED", 0);
		// New users start at level 1 with score 0 and 20 hints, the same values resetUser
		// restores. CURRENT is not set here, because switchUser sets it afterward.
		values.put("HINTS", 20);
		values.put("FULL_NAME", fullname);
		values.put("FIRST_NAME", firstname);
		values.put("GENDER", gender);
		values.put("PERMISSION", "");
		values.put("LOCALE", locale);
		values.put("COUNTRY", "");
		long insertId = database.insert("USERS", null, values);
		DBManagerUsers.getInstance().closeDatabase();
		return (insertId == -1 ? false : true);
	}
	
	/**
	 * Resets Game.user's row in the database only. In-memory fields keep their old values until a
	 * reload, and observers are not notified.
	 */
	public static void resetUser() {
		SQLiteDatabase database = (SQLiteDatabase) DBManagerUsers.getInstance().openDatabase();
		
		ContentValues values = new ContentValues();
		values.put("LOGOS_GUESSED", 0);
		values.put("SCORE", 0);
		values.put("LEVEL", 1);
		values.put("HINTS", 20);
		database.update("USERS", values, "UID = " + Game.user.getUid(), null);
		
		DBManagerUsers.getInstance().closeDatabase();
	}
	
	/**
	 * The caller supplies an already open database and handles opening and closing it. The row is
	 * marked current, but CURRENT on other rows is not cleared.
	 */
	public static void sync_dbSave(SQLiteDatabase database, long uid, int timezone, String locale, String country, int logo_guessed, int level, int score, int hints) {
		ContentValues values = new ContentValues();
		values.put("CURRENT", "y");
		values.put("TIME_ZONE", timezone);
		values.put("LOCALE", locale);
		values.put("COUNTRY", country);
		values.put("LOGOS_GUESSED", logo_guessed);
		values.put("SCORE", score);
		values.put("LEVEL", level);
		values.put("HINTS", hints);
		database.update("USERS", values, "UID = " + uid, null);
	}
	
	/**
	 * Writes only the keys present in updatedFields, mapping lowercase keys to columns. With none
	 * present, only CURRENT is written.
	 */
	public static void sync_dbSave(SQLiteDatabase database, long uid, ContentValues updatedFields) {
		ContentValues values = new ContentValues();
		values.put("CURRENT", "y");
		if(updatedFields.containsKey("timezone")) {
			// timezone is read as a Double here, while the other numeric fields are read as
			// Integer.
			values.put("TIME_ZONE", updatedFields.getAsDouble("timezone"));
		}
		if(updatedFields.containsKey("locale")) {
			values.put("LOCALE", updatedFields.getAsString("locale"));
		}
		if(updatedFields.containsKey("country")) {
			values.put("COUNTRY", updatedFields.getAsString("country"));
		}
		if(updatedFields.containsKey("logos_guessed")) {
			values.put("LOGOS_GUESSED", updatedFields.getAsInteger("logos_guessed"));
		}
		if(updatedFields.containsKey("level")) {
			values.put("LEVEL", updatedFields.getAsInteger("level"));
		}
		if(updatedFields.containsKey("score")) {
			values.put("SCORE", updatedFields.getAsInteger("score"));
		}
		if(updatedFields.containsKey("hints")) {
			values.put("HINTS", updatedFields.getAsInteger("hints"));
		}
		database.update("USERS", values, "UID = " + uid, null);
	}
}
