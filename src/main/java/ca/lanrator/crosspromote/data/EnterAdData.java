/*
 * Holds the entry-ad campaign: whether it is enabled, the ad format, the size and screen-fill
 * ratios, pacing rules and the list of AdItems. Callers check user-level pacing with
 * checkUserConditions, pick an ad with selectAd, and after showing it call trackAdShown, which
 * depends on selectAd having set selectedAd. All pacing state lives in SharedPreferences under cp_
 * keys: install time, last show time, today's count, a show counter per ad id, and the ids seen
 * last time.
 */
package ca.lanrator.crosspromote.data;

import android.content.SharedPreferences;
import android.graphics.Point;

import ca.lanrator.crosspromote.CrossPromoteHelper;
import ca.lanrator.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterAdData extends DataHolder {
    public static final String FORMAT_BANNER = "banner";
    public static final String FORMAT_FULL = "full";
    private static final long serialVersionUID = 1L;
    private boolean enabled;
    private String format;
    private AdItem selectedAd;
    private ArrayList<AdItem> adsList;
    private double bannerAdMaxScreenFill;
    private double fullAdScreenFill;
    private int width;
    private int height;
    private int showMinWait;
    private int showInterval;
    private int showDailyLimit;
    
    @Override
    protected void load(JSONObject json) throws JSONException {
        // When the campaign is disabled nothing else is read, so format, size and adsList keep
        // their Java defaults, and adsList stays null.
        enabled = loadBoolean(json, "enabled", false);

        if (enabled) {
            // format, width, height and data are required. A missing one throws out of load, and
            // CrossPromoteData then sets the section to null.
            format = json.getString("format");
            width = json.getInt("width");
            height = json.getInt("height");
            bannerAdMaxScreenFill = loadDouble(json, "banner_max_fill", 0.3);
            fullAdScreenFill = loadDouble(json, "full_fill", 0.8);

            showMinWait = loadInt(json, "show_min_wait", 0);
            showInterval = loadInt(json, "show_interval", 0);
            showDailyLimit = loadInt(json, "show_daily_limit", 0);
            
            adsList = new ArrayList<AdItem>();
            JSONArray ads = json.getJSONArray("data");
            for (int i = 0; i < ads.length(); i++) {
                AdItem adItem = new AdItem();
                adItem.load(ads.getJSONObject(i));
                adsList.add(adItem);
            }
        }
    }
    
    public boolean isEnabled() {
    	return enabled;
    }
    
    public boolean hasAds() {
        return adsList.size() > 0;
    }
    
    public String getFormat() {
        return format;
    }
    
    public double getFullAdScreenFill() {
        return fullAdScreenFill;
    }
    
    public double getBannerAdMaxScreenFill() {
        return bannerAdMaxScreenFill;
    }
    
    public Point getSize() {
        return new Point(width, height);
    }
    
    public Point getBannerMaxFill() {
        return new Point(width, height);
    }
    
    public AdItem selectAd(SharedPreferences pref) {
        if (adsList != null && adsList.size() > 0) {
        	// The list is shuffled in place, so each call tries the ads in a new random order. The
        	// first ad whose own conditions pass is kept; null means none qualified.
        	Collections.shuffle(adsList);
        	for (AdItem ad : adsList) {
        		if (ad.checkConditions(pref)) {
        			selectedAd = ad;
        			return selectedAd;
        		}
        	}
        	return null;
        } else {
            return null;
        }
    }
    
    public AdItem getSelectedAd() {
    	return selectedAd;
    }
    
    public boolean checkUserConditions(SharedPreferences pref) {
        boolean result = false;
        int now = (int) (System.currentTimeMillis() / 1000L);

        // check user installed for enough time
        int installTime = pref.getInt("cp_install_time", 0);
        // For example, with showMinWait 86400, an install time of 1000 and now at 50000, the gap
        // is 49000, so the ad must wait longer.
        int timeSinceInstall = now - installTime;
        if (timeSinceInstall < showMinWait) {
            CrossPromoteHelper.logD("Condition min wait not met!");
            return false;
        }

        // check interval between ads
        int lastShowTime = pref.getInt("cp_enter_ad_last_show_time", 0);
        // A user who has never seen an ad has lastShowTime 0, so the gap is the whole clock value
        // and the interval check passes.
        int timeSinceLastShow = (int) (now - lastShowTime);
        if (timeSinceLastShow < showInterval) {
            CrossPromoteHelper.logD("Condition show interval not met!");
            return false;
        }

        // reset daily count if new day
        if (Utils.isDifferentDay(lastShowTime, now)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("cp_enter_ad_show_count_today", 0);
            editor.commit();
        }

        // check daily limit
        int showCountToday = pref.getInt("cp_enter_ad_show_count_today", 0);
        // A showDailyLimit of 0 means no daily cap. With a cap of 2, a count of 2 blocks any
        // further shows today.
        if (showCountToday >= showDailyLimit && showDailyLimit > 0) {
            CrossPromoteHelper.logD("Exceeded daily limit!");
            return false;
        }

        result = true;
        return result;
    }
    
    public void trackAdShown(SharedPreferences pref) {
        int now = (int) (System.currentTimeMillis() / 1000L);
        int lastShowTime = pref.getInt("cp_enter_ad_last_show_time", 0);
        int showCountToday = pref.getInt("cp_enter_ad_show_count_today", 0);
        // The per-ad key matches the one AdItem.checkConditions reads, so this counter feeds that
        // ad's lifetime limit.
        int adShowCount = pref.getInt("cp_enter_ad_" + selectedAd.getId() + "_show_count", 0);
        
        lastShowTime = now;
        showCountToday++;
        adShowCount++;
        
        SharedPreferences.Editor editor = pref.edit();
        // Stale counters are removed through the same editor, so a single commit writes every
        // change together.
        clearDeletedAds(pref, editor);
        editor.putInt("cp_enter_ad_last_show_time", lastShowTime);
        editor.putInt("cp_enter_ad_show_count_today", showCountToday);
        editor.putInt("cp_enter_ad_" + selectedAd.getId() + "_show_count", adShowCount);
        editor.commit();
    }
    
    /**
     * Removes the show counters of ads that are no longer in the campaign and stores the current
     * ids. For example, stored "3,5,7" with current ads 5 and 8 removes the counters for 3 and 7
     * and stores "5,8".
     */
    private void clearDeletedAds(SharedPreferences pref, SharedPreferences.Editor editor) {
        List<String> currentIds = new ArrayList<String>();
        for (AdItem one : adsList) {
            currentIds.add(one.getId() + "");
        }
        String lastIdsStr = pref.getString("cp_enter_ad_current_ids", "");
        if (!lastIdsStr.isEmpty()) {
            List<String> lastIds = Arrays.asList(lastIdsStr.split(","));
            for (String id : lastIds) {
                if (!currentIds.contains(id)) {
                    // remove show counter for this ad
                    editor.remove("cp_enter_ad_" + id + "_show_count");
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        if (currentIds.size() > 0) {
        	int i;
        	// Joins the ids with commas and no trailing separator. An empty ad list stores an
        	// empty string, which the isEmpty check skips on the next run.
        	for (i = 0; i < currentIds.size() - 1; i++) {
        		sb.append(currentIds.get(i)).append(",");
        	}
        	sb.append(currentIds.get(i));
        }
        editor.putString("cp_enter_ad_current_ids", sb.toString());
    }
}
