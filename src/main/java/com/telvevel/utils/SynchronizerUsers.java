package com.telvevel.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.telvevel.helpers.FbHelper;
import com.telvevel.models.Answer;
import com.telvevel.models.AnswersModel;
import com.telvevel.models.Config;
import com.telvevel.models.Friend;
import com.telvevel.models.FriendsModel;
import com.telvevel.models.Game;
import com.telvevel.models.Hint;
import com.telvevel.models.HintsModel;
import com.telvevel.models.UserModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the logged-in user's answers, hints and installed friends to the sync server, then
 * merges the server's reply into the local database. Syncs are rate-limited per user through
 * shared preferences.
 */
public class SynchronizerUsers {
	public static final String TAG = "Synchronizer";
	private static final String sync_url = "https://sync.example/sync.php";
	private static final String sync_version = "android:1.1";
	private int maxSyncsPerMins = 3; // max number of syncs within the time window
	private int maxMinsPerSyncs = 300; // length of the time window, in seconds
	
	/**
	 * SyncTask
	 * 
	 * Syncs the data in the background.
	 */
	private static class SyncTask extends AsyncTask<Void, Void, Void>
	{
		
		public SyncTask(Context context){
			
		}		
		@Override
		protected Void doInBackground(Void... params) {
			
			String result = null;
						
			// The database is opened here and closed at the end on every path, including when no
			// request is made or it fails.
			SQLiteDatabase database = DBManagerUsers.getInstance().openDatabase();
			JSONObject data = prepareDataJson(database);
			if( data != null ) {
				try { 
					result = makeSyncRequest(sync_url, data);
				} catch (ClientProtocolException e) {
					Log.e(TAG, "ClientProtocol problem");
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Process the response from the sync server
			if( result != null ) {
				try {
					// All writes from the reply share one transaction. If processResult throws
					// partway, for example on an answer without "pid", success is never marked and
					// every write is rolled back.
					database.beginTransaction();
					processResult(database, result);
					database.setTransactionSuccessful();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					database.endTransaction();
				}				
			}
			
			DBManagerUsers.getInstance().closeDatabase();
			return null;
		}
		
		@Override
		protected void onPostExecute (Void result) {
			super.onPostExecute(result);
			
			// Dialogs stay off only while the models reload and are switched back on right after.
			AchievementDetector.setDialogsEnabled(false);
			Game.refreshModels(); // refresh data
			AchievementDetector.setDialogsEnabled(true);
		}
	}
	
	public void doSync(Context context) {
		doSync(context, false);
	}
	
	/**
	 * With override_timers set, both the solved-logo check and the rate limit are skipped, but the
	 * login check still applies.
	 */
	public void doSync(Context context, boolean override_timers) {
		if( shoudSync(context, override_timers) ) {
			new SyncTask(context).execute();
		}
	}
	
	/**
	 * shoudSync
	 * 
	 * Check if we can do the sync.
	 * 
	 * @param context The android app context.
	 * @param override_timers Skip the solved-logo and sync frequency checks.
	 * @return If we can or not do the sync.
	 */
	private boolean shoudSync(Context context, boolean override_timers) {
		
		// first detect if we are logged in
		if( !FbHelper.isLoggedIn() || Game.user.getUid() == 1 || context == null ) {
			// Uid 1 never syncs.
			return false;
		}
		
		//check if we solved the logo since last sync
		if( !override_timers && Config.logo_solved_since_last_synced == 0 ){
			return false;
		}
		
		long now = System.currentTimeMillis();
		SharedPreferences pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		String pref_key = "last_synced_times_" + Game.user.getUid();
		// The stored value is a comma-separated list of millisecond times, oldest first. On first
		// run it is "0".
		String pref_val = pref.getString(pref_key, "0");
		String[] last_sync_times = pref_val.split(",");
		
		// if it didn't sync maxSyncsPerMins times within
		// maxMinsPerSyncs seconds then we can sync
		if( !override_timers && last_sync_times.length >= maxSyncsPerMins &&
			Long.valueOf(last_sync_times[0]) > now - maxMinsPerSyncs * 1000 ) {
			return false;
		}
		
		// reset the number of the logos solved since last sync counter to 0
		Config.logo_solved_since_last_synced = 0;
		
		// log the last time we synced
		ArrayList<String> last_sync_times_list = new ArrayList<String>(Arrays.asList(last_sync_times));
		
		// Remove the oldest sync time from the "memory"
		if( last_sync_times.length >= maxSyncsPerMins ) {
			// Only one entry is dropped, which keeps the list at maxSyncsPerMins entries at most.
			last_sync_times_list.remove(0);
		}

		// add the new sync time as the last sync
		last_sync_times_list.add("" + now);
		
		SharedPreferences.Editor pref_editor = pref.edit();
	    pref_editor.putString(pref_key, Utils.implode(last_sync_times_list));
	    pref_editor.commit();	    
	    
		// everything went well we have passed all the verifications
		// so we can sync
		return true;
	}
	
	/**
	 * prepareDataJson
	 * 
	 * Prepares the JSON with data that we need to push to server.
	 * 
	 * @param {SQLiteDatabase}The database.
	 * @return {JSONObject} The JSONObject with the data we need to push to server, or null.
	 */
	public static JSONObject prepareDataJson(SQLiteDatabase database){
		// Returns null only when the user fields cannot be built. In that case no request is sent.
		long uid = Game.user.getUid();
		JSONObject dataJson = new JSONObject();
		JSONObject user = new JSONObject();
		JSONArray answers = new JSONArray();
		JSONArray hints = new JSONArray();
		JSONArray friends = new JSONArray();
	
		try {
			user.put("uid", uid);
			user.put("name",  Game.user.getName());
			user.put("first_name", Game.user.getFirst_name());
			user.put("gender", Game.user.getGender());
			user.put("timezone", Game.user.getTime_zone());
			user.put("locale", Game.user.getLocale());
			user.put("hints", Game.user.getHintsCount());
		} catch (JSONException e) {
			Log.e(TAG, "Error creating user json!");
			return null;
		}
		
		// Prepare answer logos
		ArrayList<Answer> all_answers = AnswersModel.sync_dbFetchAll(database, uid);
		Iterator<Answer> a_it = all_answers.iterator();
		while ( a_it.hasNext() ){
			Answer ans = a_it.next();
			try {
				JSONObject temp = new JSONObject();
				temp.put("pid", ans.getPid());	
				temp.put("lid", ans.getLid());	
				answers.put(temp);
			} catch (JSONException e) {
				// A failing entry is logged and skipped, and the rest are still sent.
				Log.e(TAG, "Error creating answers json!");
			}
		}
		// Prepare hints
		LinkedHashMap<Integer, Hint> all_hints = HintsModel.sync_dbFetchAll(database, uid);
		Iterator<Entry<Integer, Hint>> h_it = all_hints.entrySet().iterator();
		while ( h_it.hasNext() ) {
			Entry<Integer, Hint> pairs = h_it.next();
			Hint temp_hint = pairs.getValue();
			try {
				JSONObject temp = new JSONObject();
				temp.put("lid", temp_hint.getLid());	
				temp.put("pid", temp_hint.getPid());	
				temp.put("hints", temp_hint.getHints());	
				temp.put("clues", temp_hint.getClues());
				hints.put(temp);
			} catch (JSONException e) {
				Log.e(TAG, "Error creating hints json!");
			}
		}
		
		// Prepare friends list
		LinkedHashMap<Long, Friend> installedFriends = Game.friends.getFbInstalledFriendsList();
		Iterator<Entry<Long, Friend>> f_it = installedFriends.entrySet().iterator();
		while ( f_it.hasNext() ){
			Entry<Long, Friend> friend = f_it.next();
			// Only the friend ids, the map keys, are sent.
			friends.put(friend.getKey());
		}
		
		try {
			dataJson.put("user", user);
			dataJson.put("answers", answers);
			dataJson.put("hints", hints);
			dataJson.put("friends", friends);
		} catch (JSONException e) {
			// The partly filled object is still returned and sent.
			Log.e(TAG, "Error creating main json object.");
		}
		
		return dataJson;
	}
	
	/**
	 * makeSyncRequest
	 * 
	 * Synchronize data with the remote server.
	 * 
	 * @param urlApi URL of the sync server.
	 * @param Json A JSONObject with the data you want to sync.
	 * 
	 * @return Data gathered from sync server.
	 * 
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private static String makeSyncRequest(String urlApi, JSONObject Json) throws ClientProtocolException, IOException{
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPostRequest = new HttpPost(urlApi);
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		
		postParams.add(new BasicNameValuePair("version", sync_version));	
		postParams.add(new BasicNameValuePair("type", "user"));	
		// The payload goes as a form-encoded POST with fields version, type and data.
		postParams.add(new BasicNameValuePair("data", Json.toString()));	
		httpPostRequest.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
		
		try {
			HttpResponse response = httpClient.execute(httpPostRequest);
			HttpEntity httpEntity = response.getEntity();
			InputStream is = httpEntity.getContent();
			
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			try {
				String line = null;
				while ((line = reader.readLine()) != null) {
				      // Each line gets a "\n" appended. An empty body yields "", which fails parsing in
				      // processResult and is only logged.
				      sb.append(line + "\n");
				}
			} finally {
				is.close();
				reader.close();
			}
			
			return sb.toString();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * processResult
	 * 
	 * Here we process the result.
	 * 
	 * @param database SQLiteDatabase instance
	 * @param jsonString Data gathered from sync server.
	 * 
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	private static void processResult(SQLiteDatabase database, String jsonString) throws ClientProtocolException, IOException, JSONException  {
		// Parse failures and a missing user or uid return without writing anything. The caller
		// then still commits the empty transaction.
		JSONObject data = null;
		
		try {
			data = new JSONObject(jsonString);
		} catch (JSONException e) {
			Log.e(TAG, "Failed to parse JSON.");
			return;
		}
		
		if( data.isNull("user") ) {
			Log.e(TAG, "User object is missing!");
			return;
		}
		
		JSONObject user = data.getJSONObject("user");
		
		if( user.isNull("uid") ) {
			Log.e(TAG, "User ID does not exist!");
			return;
		}
		
		long uid = user.getLong("uid");
		
		// Store the current user score, before any update
		// This will be used for the score comparison client-server
		int cached_user_score = Game.user.getScore();
		
		// A reply for a different uid is dropped before any write.
		if( uid != Game.user.getUid() ) {
			Log.e(TAG, "User ID does not match logged in user!");
			return;
		}
		
		ContentValues userValues = new ContentValues();
		
		if( !user.isNull("timezone") ) {
			userValues.put("timezone", user.getDouble("timezone"));
		}
		
		if( !user.isNull("locale") ) {
			userValues.put("locale", user.getString("locale"));
		}
		
		if( !user.isNull("country") ) {
			userValues.put("country", user.getString("country"));
		}
		
		if( !user.isNull("logos_guessed") ) {
			userValues.put("logos_guessed", user.getInt("logos_guessed"));
		}
		
		if( !user.isNull("level") ) {
			userValues.put("level", user.getInt("level"));
		}
		
		// Store the current score of the user
		int server_user_score = 0;
		// If the reply has no score, this stays 0, so the user row is saved only when the cached
		// score is 0 or less.
		if( !user.isNull("score") ) {
			server_user_score = user.getInt("score");
			userValues.put("score", server_user_score);
		}
		
		if( !user.isNull("hints") ) {
			userValues.put("hints", user.getInt("hints"));
		}
		
		// Update user ONLY if server score is at least the cached user score
		if( server_user_score >= cached_user_score ) {
			// The user row may be skipped, but answers, hints and friends below are saved
			// regardless.
			UserModel.sync_dbSave(database, uid, userValues);
		}
		
		// Process the answers and save it to database
		if( !data.isNull("answers") ) {
			JSONArray answers = data.getJSONArray("answers");
			// Save each answer from service
			for (int i = 0; i < answers.length(); i++) {
				JSONObject temp = answers.getJSONObject(i);
				// Each entry must carry integer "pid" and "lid". Otherwise a JSONException aborts
				// the whole merge.
				AnswersModel.sync_dbSave(database, uid, temp.getInt("pid"), temp.getInt("lid"));
			}
		}
		
		// Process the hints and save it to database
		if( !data.isNull("hints") ) {
			JSONArray hints = data.getJSONArray("hints");
			// Process each hint from service
			for (int i = 0; i < hints.length(); i++) {
				JSONObject temp = hints.getJSONObject(i);
				HintsModel.sync_dbSave(database, uid, temp.getInt("pid"), temp.getInt("lid"), 
						temp.getInt("hints"), temp.getInt("clues"));
			}
		}
		
		// Process the friends scores, levels and names
		if( !data.isNull("friends") ) {
			JSONObject friendScores = data.getJSONObject("friends");
			// Only friends already in the local installed list are saved. Reply entries for other
			// ids are ignored, and listed friends missing from the reply are left untouched.
			LinkedHashMap<Long, Friend> friendsList = Game.friends.getFbInstalledFriendsList();
			
			Iterator<Entry<Long, Friend>> f_it = friendsList.entrySet().iterator();
			while ( f_it.hasNext() ) {
				Entry<Long, Friend> friends = f_it.next();
				Friend friend = friends.getValue();
				long fuid = friend.getFuid();
				
				// if the friend is in the results
				if( !friendScores.isNull(fuid + "")) {
					// The reply keys friends by the decimal string of their fuid, and each entry
					// needs "score" and "level".
					JSONObject temp = friendScores.getJSONObject(fuid + "");
					// add to database
					FriendsModel.sync_dbSave(database, uid, fuid,
							friend.getFirstname(), friend.getFullname(),
							temp.getInt("score"), temp.getInt("level"));
				}
			}
		}
		
	}

}
