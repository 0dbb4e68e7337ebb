/*
 * Builds the three cross-promotion sections (our apps, entry ad and exit dialog) from a
 * ParseConfig and keeps them for the getters. Each section has its own loader that creates a fresh
 * data object. The two app-list sections first exclude this host's package. loadFromParse runs the
 * loaders one after another, each in its own try, so a bad section does not stop the others.
 */
package ca.lanrator.crosspromote.data;

import android.content.Context;

import ca.lanrator.crosspromote.CrossPromoteHelper;

import com.parse.ParseConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromoteData {
    public static final String TAG = "CrossPromoteData";
    
    private Context context;
    private OurAppsData ourAppsData;
    private EnterAdData enterAdData;
    private ExitDialogData exitDialogData;
    
    public CrossPromoteData(Context ctx) {
    	context = ctx;
    }
    
    public OurAppsData getOurAppsData() {
    	return ourAppsData;
    }
    
    public EnterAdData getEnterAdData() {
    	return enterAdData;
    }
    
    public ExitDialogData getExitDialogData() {
    	return exitDialogData;
    }
    
    public void loadFromParse(ParseConfig config) {
        try {
            // A JSONException sets only this section's field to null, and the following sections
            // still load.
            loadOurApps(config.getJSONObject("cross_promote_our_apps"));
        } catch (JSONException e) {
            CrossPromoteHelper.logE(TAG + " : JSON Exception (" + 
                    "cross_promote_our_apps" + "): " + e.getMessage());
            ourAppsData = null;
        }
        try {
            loadEnterAdData(config.getJSONObject("cross_promote_enter_ad"));
        } catch (JSONException e) {
            CrossPromoteHelper.logE(TAG + " : JSON Exception (" +
                    "cross_promote_enter_ad" + "): " + e.getMessage());
            enterAdData = null;
        }
        try {
            loadExitDialogData(config.getJSONObject("cross_promote_exit_dialog"));
        } catch (JSONException e) {
            CrossPromoteHelper.logE(TAG + " : JSON Exception (" +
                    "cross_promote_exit_dialog" + "): " + e.getMessage());
            exitDialogData = null;
        }
    }
    
    public void loadOurApps(JSONObject ourAppsJson) throws JSONException {
        // A null object skips the section and leaves any earlier value in the field.
        if (ourAppsJson != null) {
            ourAppsData = new OurAppsData();
            // exclude self
            ourAppsData.exclude(context.getPackageName());
            ourAppsData.load(ourAppsJson);
        }
    }
    
    public void loadEnterAdData(JSONObject enterAdJson) throws JSONException {
        if (enterAdJson != null) {
            enterAdData = new EnterAdData();
            enterAdData.load(enterAdJson);
        }
    }
    
    public void loadExitDialogData(JSONObject exitDialogJson) throws JSONException {
        if (exitDialogJson != null) {
            exitDialogData = new ExitDialogData();
            // exclude self
            exitDialogData.exclude(context.getPackageName());
            exitDialogData.load(exitDialogJson);
        }
    }
}
