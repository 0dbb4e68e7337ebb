/*
 * Base for the Serializable config classes. Its lenient readers return a default instead of
 * throwing when a key is missing or its value cannot be read as the requested type, and log the
 * key under the CrossPromoteHelper tag.
 */
package app.lanvitec.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConfig implements Serializable {
	protected static final long serialVersionUID = 1;

	protected boolean optBoolean(JSONObject json, String key, boolean defaultValue) {
		try {
			// Wrong types land here too: a string value such as "yes" fails getBoolean and yields
			// the default.
			return json.getBoolean(key);
		} catch (JSONException e) {
			Log.e("CrossPromoteHelper", "Missing key: " + key);
			return defaultValue;
		}
	}

	protected String optString(JSONObject json, String key, String defaultValue) {
		try {
			// isNull is true both for an absent key and for an explicit JSON null, so either one
			// yields the default without a log line.
			if (!json.isNull(key)) {
				return json.getString(key);
			} else {
				return defaultValue;
			}
		} catch (JSONException e) {
			Log.e("CrossPromoteHelper", "Missing key: " + key);
			return defaultValue;
		}
	}

	protected int optInt(JSONObject json, String key, int defaultValue) {
		try {
			// A decimal such as 2.7 is truncated to 2 rather than failing.
			return json.getInt(key);
		} catch (JSONException e) {
			Log.e("CrossPromoteHelper", "Missing key: " + key);
			return defaultValue;
		}
	}

	protected double optDouble(JSONObject json, String key, double defaultValue) {
		try {
			return json.getDouble(key);
		} catch (JSONException e) {
			Log.e("CrossPromoteHelper", "Missing key: " + key);
			return defaultValue;
		}
	}

}
