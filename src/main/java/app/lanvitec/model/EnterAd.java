/*
 * Describes one enter ad: an id, the promoted package, a set of creative URLs, and limits on how
 * often and until when it may show. isAvailable combines four checks: the creative count, a per-ad
 * show counter kept in SharedPreferences, the expiry time and the install flag. pickCreative picks
 * one creative at random and remembers it for getCreative.
 */
package app.lanvitec.model;

import android.content.SharedPreferences;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.lanvitec.CrossPromoteHelper;

public class EnterAd extends JsonConfig implements Comparable<EnterAd> {
	private static final long serialVersionUID = 1;

	private AppInfo app;
	private int id;
	private int showLimit;
	/**
	 * Unix time in seconds; 0 means the ad never expires.
	 */
	private long expireTime;
	private double order;
	private String[] creatives;
	private String creative;
	private boolean reward;

	private boolean isExpired() {
		long now = System.currentTimeMillis() / 1000;
		// Both checks are needed so that 0 means no expiry; with expireTime 1000, a now of 1001 is
		// expired and a now of 1000 is not.
		return now > expireTime && expireTime > 0;
	}

	protected void parseJson(JSONObject json) throws JSONException {
		id = json.getInt("id");
		// Only the package is known for an ad, so name, description and icon URL are null, and
		// isInstalled stays false until checkInstalled runs.
		app = new AppInfo(json.getString("package"), null, null, null, 0);
		JSONArray creativeUrls = json.getJSONArray("creatives");
		creatives = new String[creativeUrls.length()];
		for (int index = 0; index < creativeUrls.length(); index++) {
			creatives[index] = creativeUrls.getString(index);
		}
		// 0 means no show limit.
		showLimit = optInt(json, "show_limit", 0);
		expireTime = optInt(json, "expire_time", 0);
		order = optDouble(json, "order", 0);
		reward = optBoolean(json, "reward", false);
	}

	public AppInfo getApp() {
		return app;
	}

	public int getId() {
		return id;
	}

	public String getCreative() {
		return creative;
	}

	public boolean isReward() {
		return reward;
	}

	public String pickCreative() {
		if (creatives == null || creatives.length <= 0) {
			return null;
		}
		// Uniform choice among all creatives; the pick is stored, so getCreative returns it until
		// the next call.
		int selectedIndex = new Random().nextInt(creatives.length);
		this.creative = creatives[selectedIndex];
		return this.creative;
	}

	public boolean isAvailable(SharedPreferences prefs) {
		if (creatives.length == 0) {
			CrossPromoteHelper.logError("Ad (id: " + id + ") is missing creatives!");
			return false;
		}
		// This is the counter that EnterAdConfig.recordShow increments for the same id.
		int showCount = prefs.getInt("cp_enter_ad_" + id + "_show_count", 0);
		// With show_limit 3 and a count of 3 the ad is used up; a limit of 0 never blocks.
		if (showCount >= showLimit && showLimit > 0) {
			return false;
		}
		if (isExpired()) {
			return false;
		}
		// An ad for an app already on the device is skipped.
		return !app.isInstalled();
	}

	@Override
	public int compareTo(EnterAd another) {
		return Double.valueOf(order).compareTo(another.order);
	}
}
