/*
 * The base for the serializable, JSON-backed data classes. Each subclass fills itself in load. The
 * helpers read an optional key and return the given default, with a log line, when the key is
 * missing or its value cannot be read as that type.
 */
package ca.lanrator.crosspromote.data;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataHolder implements Serializable {
    protected static final long serialVersionUID = 1L;

    protected abstract void load(JSONObject json) throws JSONException;

    protected boolean loadBoolean(JSONObject jsonObject, String name, boolean defaultValue)
    {
        try {
            defaultValue = jsonObject.getBoolean(name);
        } catch (JSONException e) {
            Log.e("CrossPromoteHelper", "Missing key: " + name);
        }

        return defaultValue;
    }

    protected String loadString(JSONObject jsonObject, String name, String defaultValue)
    {
        try {
            // An explicit JSON null gives null rather than the default. A missing key makes
            // getString throw, so the default is returned instead; for example, loadString(json,
            // "title", null) on an empty object logs and returns null.
            defaultValue = jsonObject.has(name) && jsonObject.isNull(name) ? null : jsonObject.getString(name);
        } catch (JSONException e) {
            Log.e("CrossPromoteHelper", "Missing key: " + name);
        }

        return defaultValue;
    }

    protected int loadInt(JSONObject jsonObject, String name, int defaultValue)
    {
        try {
            defaultValue = jsonObject.getInt(name);
        } catch (JSONException e) {
            Log.e("CrossPromoteHelper", "Missing key: " + name);
        }

        return defaultValue;
    }

    protected double loadDouble(JSONObject jsonObject, String name, double defaultValue)
    {
        try {
            defaultValue = jsonObject.getDouble(name);
        } catch (JSONException e) {
            Log.e("CrossPromoteHelper", "Missing key: " + name);
        }

        return defaultValue;
    }
}
