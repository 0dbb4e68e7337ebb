/*
 * Holds the enter ad settings and ads, and uses SharedPreferences to decide whether an ad may show
 * and which one. A caller checks canShow for the timing rules, calls pickAd to choose the first
 * available ad in ascending order, then calls recordShow once the ad is displayed. Counters live
 * under cp_enter_ad keys as int seconds since the epoch; cp_install_time is only read here.
 */
package app.lanvitec.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.lanvitec.CrossPromoteHelper;
import app.utils.AppUtils;

public class EnterAdConfig extends JsonConfig {
	private static final long serialVersionUID = 1;
	private boolean enabled;
	private String format;
	private int width;
	private int height;
	private int minWait;
	private int interval;
	private int dailyLimit;
	private double bannerMaxFill;
	private double fullFill;
	private boolean showAdIcon;
	private boolean showAdLabel;
	private String adLabelText;
	private EnterAd current;
	/**
	 * Stays empty when the config is disabled, so hasAds is false then.
	 */
	private ArrayList<EnterAd> ads = new ArrayList<>();

	/**
	 * A disabled config returns before format, size and data are read, so those keys are required
	 * only when enabled; a missing one throws, and CrossPromoteData then drops the whole section.
	 */
	protected void parseJson(JSONObject json) throws JSONException {
		enabled = optBoolean(json, "enabled", false);
		if (!enabled) {
			return;
		}
		format = json.getString("format");
		width = json.getInt("width");
		height = json.getInt("height");
		// Defaults when missing: 0.3 for banner fill and 0.8 for full fill.
		bannerMaxFill = optDouble(json, "banner_max_fill", 0.3);
		fullFill = optDouble(json, "full_fill", 0.8);
		// For all three timing values, 0 turns the rule off, as canShow shows.
		minWait = optInt(json, "show_min_wait", 0);
		interval = optInt(json, "show_interval",0);
		dailyLimit = optInt(json, "show_daily_limit", 0);
		showAdIcon = optBoolean(json, "show_ad_icon", false);
		showAdLabel = optBoolean(json, "show_ad_label", false);
		adLabelText = optString(json, "ad_label_text", "");
		JSONArray data = json.getJSONArray("data");
		for (int index = 0; index < data.length(); index++) {
			JSONObject adJson = data.getJSONObject(index);
			EnterAd ad = new EnterAd();
			ad.parseJson(adJson);
			ads.add(ad);
		}
		// Sorted ascending by each ad's order, which sets pickAd's priority.
		Collections.sort(ads);
	}

	/**
	 * Returns the lowest-order ad that passes isAvailable and remembers it as current; when none
	 * passes it returns null and leaves current unchanged.
	 */
	public EnterAd pickAd(SharedPreferences prefs) {
		if (ads.size() > 0) {
			for (EnterAd ad : ads) {
				if (ad.isAvailable(prefs)) {
					current = ad;
					return ad;
				}
			}
		}
		return null;
	}


	public void recordShow(SharedPreferences prefs) {
		int now = (int) (System.currentTimeMillis() / 1000L);
		int lastShowTime = prefs.getInt("cp_enter_ad_last_show_time", 0);
		int todayCount = prefs.getInt("cp_enter_ad_show_count_today", 0);
		// Needs a non-null current from pickAd, since the per-ad key is built from its id.
		int adCount = prefs.getInt("cp_enter_ad_" + current.getId() + "_show_count", 0);
		SharedPreferences.Editor editor = prefs.edit();
		// Prunes the counters of ads no longer configured in the same edit, before the new counts
		// are written.
		updateCurrentIds(prefs, editor);
		// These three writes feed canShow's interval and daily checks and the ad's own show limit.
		editor.putInt("cp_enter_ad_last_show_time", now);
		editor.putInt("cp_enter_ad_show_count_today", todayCount + 1);
		editor.putInt("cp_enter_ad_" + current.getId() + "_show_count", adCount + 1);
		editor.apply();
	}

	public String getAdLabelText() {
		return adLabelText;
	}

	public ArrayList<EnterAd> getAds() {
		return ads;
	}

	public double getBannerMaxFill() {
		return bannerMaxFill;
	}

	public String getFormat() {
		return format;
	}

	public double getFullFill() {
		return fullFill;
	}

	public EnterAd getCurrent() {
		return current;
	}

	public Point getSize() {
		return new Point(width, height);
	}

	public boolean hasAds() {
		return ads.size() > 0;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isShowAdIcon() {
		return showAdIcon;
	}

	public boolean isShowAdLabel() {
		return showAdLabel;
	}

	public void checkInstalls(Context context) {
		for (EnterAd ad : ads) {
			ad.getApp().checkInstalled(context);
		}
	}

	/**
	 * Checks run in order: time since install, time since the last show, then the daily count.
	 * With minWait 86400 and cp_install_time an hour ago, the first check fails; if
	 * cp_install_time was never written it reads 0, so the wait passes.
	 */
	public boolean canShow(SharedPreferences prefs) {
		int now = (int) (System.currentTimeMillis() / 1000L);
		int installTime = prefs.getInt("cp_install_time", 0);
		if (now - installTime < minWait) {
			CrossPromoteHelper.logInfo("Condition min wait not met!");
			return false;
		}
		int lastShowTime = prefs.getInt("cp_enter_ad_last_show_time", 0);
		if (now - lastShowTime < interval) {
			CrossPromoteHelper.logInfo("Condition show interval not met!");
			return false;
		}
		// When the last show was on another day, the daily count is reset before it is read; apply
		// updates the in-memory preferences at once, so the read below sees 0.
		if (AppUtils.isDifferentDay(lastShowTime, now)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("cp_enter_ad_show_count_today", 0);
			editor.apply();
		}
		int todayCount = prefs.getInt("cp_enter_ad_show_count_today", 0);
		// A dailyLimit of 0 means no daily cap; with a limit of 2, a third show that day is
		// refused.
		if (todayCount >= dailyLimit && dailyLimit > 0) {
			CrossPromoteHelper.logInfo("Exceeded daily limit!");
			return false;
		}
		return true;
	}

	// Drops show counters of ads no longer configured and stores the current id list
    private void updateCurrentIds(SharedPreferences prefs, SharedPreferences.Editor editor) {
		List<String> currentIds = new ArrayList<>();
		for (EnterAd ad : ads) {
			currentIds.add("" + ad.getId());
		}
        String existingIds = prefs.getString("cp_enter_ad_current_ids", "");
        if (!existingIds.isEmpty()) {
            // For example, stored ids 3,5,7 with current ads 5 and 8 removes the counters of 3 and
            // 7, and 5,8 is then stored.
            List<String> ids = Arrays.asList(existingIds.split(","));
            for (String id : ids) {
                if (!currentIds.contains(id)) {
                    editor.remove("cp_enter_ad_" + id + "_show_count");
                }
            }
        }
        StringBuilder idsValue = new StringBuilder();
        if (currentIds.size() > 0) {
            int index = 0;
            // Appends a comma after every id but the last; the loop leaves index on the last
            // element, which is appended after it.
            for (index = 0; index < currentIds.size() - 1; index++) {
                idsValue.append(currentIds.get(index)).append(",");
            }
            idsValue.append(currentIds.get(index));
        }
        editor.putString("cp_enter_ad_current_ids", idsValue.toString());
    }
}
