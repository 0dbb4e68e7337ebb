/*
 * Represents one pack type: its labels, colour, images and unlock rules, with lock and completion
 * states worked out on each call from the user's score and from Game.packs. Image URLs are built
 * by appending the image name to a folder under the ConfigManager CDN base. A comma-separated
 * "locale:priority" list is parsed into a transient map that is rebuilt lazily from the stored raw
 * text, and findPriorityLocale tries an exact locale before falling back to wildcard keys.
 * Notification counts are kept per type id in Game.pref under a key built from the tid.
 */
package com.telvevel.logocore.models.types;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import java.io.Serializable;
import java.util.HashMap;

public class PackType implements Serializable {
	/**
	 * Pairs a locale key, exactly as written in the list and wildcards included, with its priority
	 * number.
	 */
	public static class PriorityLocale implements Serializable {
		private String locale;
		private int priority;
		
		public PriorityLocale(int priority, String locale) {
			this.locale = locale;
			this.priority = priority;
		}		
		
		public int getPriority() {
			return priority;
		}

		public String getLocale() {
			return locale;
		}
	}
	
	// Parsed from priorityLocalesStr on first use, so Gson and Java serialization skip it.
	private transient HashMap<String, PriorityLocale> priority_locales;
	private int tid;
	/**
	 * priorityLocalesStr holds the raw list so the transient map can be parsed again after
	 * deserialization.
	 */
	private String name, fullname, fullnamep, color, image, enable, lang, options, priorityLocalesStr;
	/**
	 * unlockTid and unlockPacksComplete form the packs-completed requirement in isLocked; an
	 * unlockTid of 0 or less turns that check off.
	 */
	private int order, unlockScore, unlockTid, unlockPacksComplete;

	public PackType(int tid, String name, String fullname, String fullnamep, int unlockScore, int unlockTid, int unlockPacksComplete, String priority_locales, String color, String image, String enable, String options, int order) {
		this.tid = tid;
		this.name = name;
		this.fullname = fullname;
		this.fullnamep = fullnamep;
		this.unlockScore = unlockScore;
		this.unlockTid = unlockTid;
		this.unlockPacksComplete = unlockPacksComplete;
		// setPriorityLocales stores the raw text in priorityLocalesStr and also builds the map, so
		// both fields are filled here.
		this.setPriorityLocales(priority_locales);
		this.color = color;
		this.image = image;
		this.enable = enable;
		this.options = options;
		this.order = order;
	}

	public String getFullName() {
		return fullname;
	}
	
	public String getFullNameP() {
		return fullnamep;
	}

	public String getLang() {
		return lang;
	}

	public String getOptions() {
		return options;
	}

	public String getImage() {
		return image;
	}

	public String getPriorityLocalesStr() {
		return priorityLocalesStr;
	}

	public int getUnlockScore() {
		return unlockScore;
	}

	public int getUnlockTid() {
		return unlockTid;
	}

	public int getUnlockPacksComplete() {
		return unlockPacksComplete;
	}

	/**
	 * Locked while the user's score is below the unlock score, or while fewer than
	 * unlockPacksComplete packs of type unlockTid are completed.
	 */
	public boolean isLocked() {
		// The two requirements are joined by OR, so either one keeps the type locked. Example:
		// score 80, unlockScore 50, unlockTid 2, unlockPacksComplete 3, with 2 packs of type 2
		// completed: the score passes but 2 < 3, so the type is locked.
		return User.getInstance().getSpStats().getScore() < unlockScore
				|| (unlockTid > 0 && Game.packs.getCompletedPacksCountByType(unlockTid) < unlockPacksComplete);
	}

	/**
	 * Complete when the type has packs and every one of them is completed.
	 */
	public boolean isComplete() {
		// A type with no packs has a count of 0 and so is never complete, which keeps its badge
		// grey.
		int packsCount = Game.packs.getPacksListByType(tid).size();
		return packsCount > 0 && Game.packs.getCompletedPacksCountByType(tid) >= packsCount;
	}

	/**
	 * OPTIONS is a comma-separated list of flags; "scrambled" shows the type's logos scrambled.
	 */
	public boolean isScrambled() {
		return options != null && ("," + options + ",").contains(",scrambled,");
	}

	public String getName() {
		return name;
	}

	public int getTid() {
		return tid;
	}
	
	public String getColor() {
		return color;
	}
	
	public String getEnabled() {
		return enable;
	}
	
	public int getOrder() {
		return order;
	}
	
	public boolean hasImage() {
		return !image.isEmpty();
	}
	
	public String getImageUrl() {
		return ConfigManager.getInstance().getCdnUrl() + "type_icons/" + image;
	}

	public String getBadgeImageUrl() {
		return ConfigManager.getInstance().getCdnUrl() + "type_badges/" + image;
	}

	/**
	 * The coloured badge once the type is complete, the grey one before.
	 */
	public String getBadgeImageUrlByCompletion() {
		return ConfigManager.getInstance().getCdnUrl() + (isComplete() ? "type_badges/" : "type_badges_grey/") + image;
	}
	
	public boolean hasPriorityLocale(String localeName) {		
		// The map is transient and comes back null after deserialization, so it is rebuilt from
		// the raw text before it is read.
		if (priority_locales == null) setPriorityLocales(priorityLocalesStr);
		return priority_locales.containsKey(localeName);
	}
	
	public PriorityLocale findPriorityLocale(String localeName) {		
		if (priority_locales == null) setPriorityLocales(priorityLocalesStr);
		if(priority_locales.containsKey(localeName)) {
			return priority_locales.get(localeName);
		}
		
		// An exact key wins over every wildcard, even one with a different priority.
		return findWildcardPriorityLocale(localeName);
	}
	
	// Tries "*_REGION", then "lang_*", then "*", then "*_*"
	private PriorityLocale findWildcardPriorityLocale(String localeName) {
		// Example: "fr_CA" tries "*_CA", then "fr_*", then "*", then "*_*", and null comes back if
		// none of them exist. A bare "fr" first becomes "fr_*", so the first key it tries is
		// "*_*".
		if(localeName.indexOf("_") == -1) {
			localeName = localeName + "_*";
		}
		
		String wc = "*" + localeName.substring(localeName.indexOf("_"));
		PriorityLocale pl = null;
		
		if(priority_locales.containsKey(wc)) {
			pl = priority_locales.get(wc);
		} else {
			// The end index is the underscore's position plus one, so the underscore is kept:
			// "fr_CA" gives "fr_".
			wc = localeName.substring(0, localeName.indexOf("_") + 1) + "*";
			
			if(priority_locales.containsKey(wc)) {
				pl = priority_locales.get(wc);
			} else {
				wc = "*";
				
				if(priority_locales.containsKey(wc)) {
					pl = priority_locales.get(wc);
				} else {
					wc = "*_*";
					
					if(priority_locales.containsKey(wc)) {
						pl = priority_locales.get(wc);
					}
				}
			}
		}		
		
		return pl;
	}
	
	/**
	 * Each comma-separated entry is "name" or "name:priority". Entries without an explicit number
	 * get their 0-based position in the list. Example: "en_US:5,fr_*,*" gives en_US 5, fr_* 1 and
	 * * 2. A repeated name replaces the earlier entry, and a non-numeric priority makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private void setPriorityLocales(String priority_locales) {
		int defaultPriority = 0;
		this.priorityLocalesStr = priority_locales;
		
		// A fresh map on each call means reparsing replaces the old entries instead of merging
		// with them.
		this.priority_locales = new HashMap<String, PriorityLocale>();
		
		// A null or empty list leaves the map empty, so findPriorityLocale returns null for every
		// locale.
		if (priority_locales != null && !priority_locales.isEmpty()) {
			String[] priorityLocalesStrArray = priority_locales.split(",");

			int i = 0;
			for (String priorityLocaleString : priorityLocalesStrArray) {
				String[] priorityLocaleArray = priorityLocaleString.split(":");
				String localeName = priorityLocaleArray[0];
				
				int priority = 0;
				
				if(priorityLocaleArray.length == 2) {
					priority = Integer.parseInt(priorityLocaleArray[1]);
				} else {
					//determine priority by ordering
					priority = defaultPriority + i;
				}
				
				this.priority_locales.put(localeName, new PriorityLocale(priority, localeName));
				
				i++;
			}
		}
	}

	public void incrementNotificationsCount() {
		PackType.incrementNotificationsCount(this.tid);
	}
	
	public void clearNotificationsCount() {
		PackType.clearNotificationsCount(this.tid);
	}
	
	public int getNotificationsCount() {
		return PackType.getNotificationsCount(this.tid);
	}
	
	/**
	 * Reads the current count with a default of 0, stores it plus one, and commits at once.
	 */
	public static void incrementNotificationsCount(int tid) {
		String key = "type_" + tid + "_notif_count";
		
		int notifCount = Game.pref.getInt(key, 0);
		Game.pref_editor.putInt(key, ++notifCount);
		Game.pref_editor.commit();
	}
	
	public static void clearNotificationsCount(int tid) {
		String key = "type_" + tid + "_notif_count";
		
		// Once the key is removed, getNotificationsCount falls back to its default of 0.
		Game.pref_editor.remove(key);
		Game.pref_editor.commit();
	};
	
	public static int getNotificationsCount(int tid) {
		String key = "type_" + tid + "_notif_count";
		
		int notifCount = Game.pref.getInt(key, 0);
		return notifCount;
	}
	
	@Override
	public boolean equals(Object t) {
		// Two types are equal when their tid matches; no other field is compared.
		return tid == ((PackType)t).getTid();
	}
}
