/*
 * Pulls logo-game content changed since the last sync from a server and writes it into the local
 * SQLite database. doSync starts a background task. That task reads the last sync time from
 * preferences, POSTs it, and passes the JSON reply to processResult inside one transaction, which
 * writes logos, packs, pack types, type stats, categories and languages. It saves the new time
 * only when processing finishes without an exception. Afterwards, on the main thread, the
 * in-memory packs and logos are refreshed. The preference file is also read by processResult to
 * tell a first sync apart, and reset clears it.
 */
package com.telvevel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.telvevel.game.App;
import com.telvevel.models.CategoriesModel;
import com.telvevel.models.Game;
import com.telvevel.models.LanguagesModel;
import com.telvevel.models.LogosModel;
import com.telvevel.models.PackTypesModel;
import com.telvevel.models.PackTypesStatsModel;
import com.telvevel.models.PacksModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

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

public class SynchronizerLogos
{
	public static final String TAG = "Synchronizer";
	/**
	 * Shared with processResult, which opens "last_synced" by name; the key "time" holds the last
	 * successful sync time in whole seconds.
	 */
	public static final String PREF_FILE = "last_synced";
	private static final String sync_version = "android:1.1";
	private static final String sync_url = "https://app.example/sync.php";
	
	private static class SyncTask extends AsyncTask<Void, Void, Void>
	{
		private Context mContext;
		
		public SyncTask(Context context)
		{
			mContext = context;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// The database is opened before the request and closed at the end on every path,
			// including when the request fails and result stays null.
			SQLiteDatabase database = DBManagerLogos.getInstance().openDatabase();
			
			SharedPreferences prefs = mContext.getSharedPreferences(PREF_FILE, 0);
			
			String result = null;
			
			// When no time is stored (first run, or after reset), this default is sent as the
			// "since" value instead of zero.
			int data = prefs.getInt("time", 1455123713);
			
			// Taken before the request is sent, so the stored time marks when this sync started,
			// not when it finished.
			int time = (int) (System.currentTimeMillis() / 1000L);
			
			// perform the query
			try
			{
				result = makeSyncRequest(sync_url, data + "");
			}
			catch (ClientProtocolException e1)
			{
				Log.e(TAG, "ClientProtocol problem");
				e1.printStackTrace();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			
			// process results
			if (result != null)
			{
				// wrap this all into transaction for insert/update multiple
				// entries
				try
				{
					database.beginTransaction();
					processResult(database, result);
					database.setTransactionSuccessful();
					
					// Reached only if processResult threw nothing. Any caught exception skips both
					// the commit of the transaction and the time update, so the same changes are
					// requested again on the next sync.
					prefs.edit().putInt("time", time).commit();
				}
				catch (ClientProtocolException e)
				{
					Log.e(TAG, "" + e.getMessage());
					Log.e(TAG, "" + e.getStackTrace());
					e.printStackTrace();
				}
				catch (IOException e)
				{
					Log.e(TAG, "" + e.getMessage());
					Log.e(TAG, "" + e.getStackTrace());
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					Log.e(TAG, "" + e.getMessage());
					Log.e(TAG, "" + e.getStackTrace());
					e.printStackTrace();
				}
				finally
				{
					database.endTransaction();
				}
			}
			
			DBManagerLogos.getInstance().closeDatabase();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the main thread after doInBackground, whether or not the sync succeeded.
			super.onPostExecute(result);
			
			// Achievement dialogs are switched off only for the length of the refresh and switched
			// back on straight after it.
			AchievementDetector.setDialogsEnabled(false);
			
			Game.refreshPacksLogos(); // do refresh at the end of sync
			
			AchievementDetector.setDialogsEnabled(true);
		}
	}
	
	/**
	 * Each call creates and starts a separate task.
	 */
	public void doSync(Context context)
	{
		SyncTask st = new SyncTask(context);
		
		st.execute();
	}
	
	/**
	 * Sends version, type "logo" and the last sync time as a form POST. It reads the whole reply
	 * body as UTF-8, appending "\n" after each line, and returns it without looking at the HTTP
	 * status. The connection manager is shut down in finally on every path.
	 */
	private static String makeSyncRequest(String url, String data) throws ClientProtocolException, IOException
	{
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPostRequest = new HttpPost(url);
		
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("version", sync_version));
		postParams.add(new BasicNameValuePair("type", "logo"));
		postParams.add(new BasicNameValuePair("data", data));
		HttpEntity httpEntityPost = new UrlEncodedFormEntity(postParams);
		
		httpPostRequest.setEntity(httpEntityPost);
		
		try
		{
			HttpResponse response = httpClient.execute(httpPostRequest);
			HttpEntity entity = response.getEntity();
			
			InputStream is = entity.getContent();
			
			// parse the response string
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			try
			{
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}
			}
			finally
			{
				is.close();
				reader.close();
			}
			
			String result = sb.toString();
			
			return result;
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Process the result from the sync api
	 */
	private static void processResult(SQLiteDatabase database, String jsonString) throws ClientProtocolException, IOException, JSONException
	{
		JSONObject data;
		
		// create json object
		try
		{
			data = new JSONObject(jsonString);
		}
		catch (JSONException e)
		{
			// An unparsable body is rethrown, so the caller rolls back and keeps the stored time.
			Log.e(TAG, "Failed to parse JSON.");
			throw e;
		}
		
		// process logos
		if (!data.isNull("logos"))
		{
			JSONArray logos = data.getJSONArray("logos");
			
			for (int i = 0; i < logos.length(); i++)
			{
				JSONObject temp = logos.getJSONObject(i);

				LogosModel.sync_dbSave(database, temp.getInt("lid"), temp.getInt("pid"), temp.getInt("cid"), temp.getString("name"), temp.getString("image_q"), temp.getString("image_a"), temp.getString("image_f"),
						temp.getString("hints"), temp.getString("clues"), temp.getString("link"), temp.getString("legal"), temp.getString("lang"),
						temp.getInt("rating"), temp.getInt("order"), temp.getString("enabled"));
			}
		}

		// new pack badges, applied only after every record has been processed
		List<int[]> new_badges = new ArrayList<int[]>();
		
		// process packs
		if (!data.isNull("packs"))
		{
			JSONArray packs = data.getJSONArray("packs");

			SharedPreferences prefs = App.getAppContext().getSharedPreferences("last_synced", Context.MODE_PRIVATE);
			
			// Reads the same preference the task writes only after success, so this is true until
			// the first sync has committed, for example after install or reset.
			boolean is_first_sync = (prefs.getInt("time", 0) == 0);
			
			// the first time we sync (we just install the game) we'll skip update of new badges
			
			// get the currently enabled packs
			SparseArray<Integer> currently_enabled_packs = Game.packs.getEnabledPids();
			
			for (int i = 0; i < packs.length(); i++)
			{
				JSONObject temp = packs.getJSONObject(i);
				
				PacksModel.sync_dbSave(database, temp.getInt("pid"), temp.getInt("tid"), temp.getString("name"), temp.getInt("logos_count"), temp.getInt("order"), temp.getInt("unlock_score"), temp.getInt("unlock_level"), temp.getString("image"), temp.getString("enabled"));
				
				// if first time sync, skip badge update
				if (!is_first_sync)
				{
					// only packs enabled on the server
					if (temp.getString("enabled").equalsIgnoreCase("y"))
					{
						// get new packs ids
						int new_pid = temp.getInt("pid");
						
						// if pack not already enabled
						if (currently_enabled_packs.get(new_pid) == null)
						{
							// queue the new badge pack and its packtype badge
							new_badges.add(new int[] { new_pid, temp.getInt("tid") });
						}
					}
				}
			}
		}
		
		// process types
		if (!data.isNull("types"))
		{
			JSONArray types = data.getJSONArray("types");
			
			for (int i = 0; i < types.length(); i++)
			{
				JSONObject temp = types.getJSONObject(i);
				
				PackTypesModel.sync_dbSave(database, temp.getInt("tid"), temp.getString("lang"), temp.getString("name"), temp.getString("full_name"), temp.getString("full_name_p"), temp.getString("color"), temp.getString("image"), temp.getString("enabled"), temp.getString("priority_locales"), temp.getInt("order"));
			}
		}
		
		// process types stats
		if (!data.isNull("types_stats"))
		{
			JSONArray types = data.getJSONArray("types_stats");
			
			for (int i = 0; i < types.length(); i++)
			{
				JSONObject temp = types.getJSONObject(i);
				
				PackTypesStatsModel.sync_dbSave(database, temp.getInt("tid"), temp.getDouble("mean"), temp.getDouble("std_dev"), temp.getInt("total"), temp.getString("breakdown"));
			}
		}
		
		// process categories
		if (!data.isNull("categories"))
		{
			JSONArray categories = data.getJSONArray("categories");
			
			for (int i = 0; i < categories.length(); i++)
			{
				JSONObject temp = categories.getJSONObject(i);
				
				CategoriesModel.sync_dbSave(database, temp.getInt("cid"), temp.getString("lang"), temp.getString("name"), temp.getString("enabled"));
			}
		}
		
		// process languages (alphabets)
		if (!data.isNull("languages"))
		{
			JSONArray alphabets = data.getJSONArray("languages");
			
			for (int i = 0; i < alphabets.length(); i++)
			{
				JSONObject temp = alphabets.getJSONObject(i);
				
				LanguagesModel.sync_dbSave(database, temp.getString("id"), temp.getString("name"), temp.getString("locale"), temp.getString("alphabet"), temp.getString("direction"));
			}
		}
		
		// Because every section above is processed first, a JSONException in any later record
		// leaves the in-memory flags untouched while the transaction rolls back.
		for (int[] badge : new_badges)
		{
			// set the new badge pack
			Game.packs.setNewFlag(badge[0]);
			
			// add badge to packtype container
			Game.pack_types.incrementNotificationsCount( badge[1] );
		}
	}
	
	/**
	 * Clearing the file removes "time": the next sync asks for changes since the default value and
	 * is treated as a first sync, so no new-pack badges are set.
	 */
	public static void reset(Context c)
	{
		c.getSharedPreferences(PREF_FILE, 0).edit().clear().commit();
	}
}
