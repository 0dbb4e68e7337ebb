/*
 * Typed lookups of configuration values by key. Every getter except the single-argument
 * getJsonObject takes a default, and all three JSON getters declare JSONException.
 */
package app.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface RemoteConfig {

	public boolean getBoolean(String key, boolean defaultValue);

	public String getString(String key, String defaultValue);

	public double getDouble(String key, double defaultValue);

	public JSONArray getJsonArray(String key, JSONArray defaultValue) throws JSONException;

	public JSONObject getJsonObject(String key, JSONObject defaultValue) throws JSONException;

	public JSONObject getJsonObject(String key) throws JSONException;

	public int getInt(String key, int defaultValue);

	public long getLong(String key, long defaultValue);

}
