/*
 * Holds one entry-ad campaign item read from JSON: an id, the promoted package, a set of creative
 * strings, a lifetime show limit and an expiry time. selectCreative picks one creative at random
 * and remembers it. checkConditions decides whether the ad may be shown, using a per-id show
 * counter in SharedPreferences that EnterAdData maintains.
 */
package ca.lanrator.crosspromote.data;

import android.content.SharedPreferences;

import ca.lanrator.crosspromote.CrossPromoteHelper;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItem extends DataHolder {
    private static final long serialVersionUID = 1L;
    private int id;
    private AppItem app;
    private String[] creatives;
    private int showLimit;
    private long expireTime;
    private String selectedCreative;  // selected random creative
    
    @Override
    protected void load(JSONObject json) throws JSONException {
        id = json.getInt("id");
        // Only the package is known here; name, description and icon stay null.
        app = new AppItem(json.getString("package"), null, null, null);
        JSONArray creativesJson = json.getJSONArray("creatives");
        creatives = new String[creativesJson.length()];
        for (int j = 0; j < creativesJson.length(); j++) {
            creatives[j] = creativesJson.getString(j); 
        }
        showLimit = loadInt(json, "show_limit", 0);
        // A missing key yields 0, which isExpired treats as never expiring.
        expireTime = loadInt(json, "expire_time", 0); // in seconds (Unix time)
    }
    
    public int getId() {
        return id;
    }
    
    public AppItem getApp() {
        return app;
    }
    
    public String[] getCreatives() {
        return creatives;
    }
    
    private boolean isExpired() {
    	long now = System.currentTimeMillis() / 1000;
    	// Both values are Unix seconds. For example, expireTime 1000 with now at 1001 counts as
    	// expired, while expireTime 0 never expires.
    	return now > expireTime && expireTime > 0;
    }
    
    public String selectCreative() {   	
    	if (creatives != null && creatives.length > 0) {
    		Random rand = new Random();
            // Each creative is equally likely, and the choice is kept for getSelectedCreative
            // until the next call.
            int index = rand.nextInt(creatives.length);
    		selectedCreative = creatives[index];
    		return selectedCreative;
    	} else {
    		return null;
    	}
    }
    
    public String getSelectedCreative() {
    	return selectedCreative;
    }
    
    public boolean checkConditions(SharedPreferences pref) {
        if (creatives.length == 0) {
            CrossPromoteHelper.logE("Ad (id: " + id + ") is missing creatives!");
            return false;
        }
        int showCount = pref.getInt("cp_enter_ad_" + id + "_show_count", 0);
        // A showLimit of 0 means unlimited. With a limit of 3, a stored count of 3 blocks the ad.
        if ((showCount >= showLimit && showLimit > 0) || isExpired()) {
            return false;
        } else {
            return true;
        }
    }
}
