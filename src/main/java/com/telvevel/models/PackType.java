package com.telvevel.models;

import java.util.HashMap;

public class PackType {
	public static class PriorityLocale {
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
	
	private HashMap<String, PriorityLocale> priority_locales;
	private int tid;
	private String name, fullname, fullnamep, color, image, enable;
	private int order;

	public PackType(int tid, String name, String fullname, String fullnamep, String priority_locales, String color, String image, String enable, int order) {
		this.tid = tid;
		this.name = name;
		this.fullname = fullname;
		this.fullnamep = fullnamep;
		this.setPriorityLocales(priority_locales);
		this.color = color;
		this.image = image;
		this.enable = enable;
		this.order = order;
	}

	public String getFullname() {
		return fullname;
	}
	
	public String getFullnamep() {
		return fullnamep;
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
	
	public String getEnable() {
		return enable;
	}
	
	public int getOrder() {
		return order;
	}
	
	public boolean hasImage() {
		return !image.isEmpty();
	}
	
	public String getImageUrl() {
		return "http://images.example/type_icons/" + image;
	}
	
	public boolean hasPriorityLocale(String localeName) {		
		return priority_locales.containsKey(localeName);
	}
	
	/**
	 * An exact locale match wins before any wildcard is tried. Returns null when nothing matches.
	 */
	public PriorityLocale findPriorityLocale(String localeName) {		
		if(priority_locales.containsKey(localeName)) {
			return priority_locales.get(localeName);
		}
		
		return findWildcardPriorityLocale(localeName);
	}
	
	// Tries "*_REGION", then "lang_*", then "*", then "*_*"
	private PriorityLocale findWildcardPriorityLocale(String localeName) {
		// A bare language gains "_*". "en" becomes "en_*", so its lookups run "*_*", "en_*", "*",
		// "*_*". For "en_US" they run "*_US", "en_*", "*", "*_*".
		if(localeName.indexOf("_") == -1) {
			localeName = localeName + "_*";
		}
		
		String wc = "*" + localeName.substring(localeName.indexOf("_"));
		PriorityLocale pl = null;
		
		if(priority_locales.containsKey(wc)) {
			pl = priority_locales.get(wc);
		} else {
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
	 * Input is comma-separated "locale[:priority]". "en_US:5,fr_*,*" gives en_US 5, fr_* 1 and *
	 * 2: the fallback is the entry's position, and entries with explicit priorities also count
	 * toward it. A duplicate locale keeps the later entry. A non-numeric priority throws
	 * NumberFormatException out of the constructor. Null or empty input leaves the map empty.
	 */
	private void setPriorityLocales(String priority_locales) {
		int defaultPriority = 0;
		
		this.priority_locales = new HashMap<String, PriorityLocale>();
		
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
	 * The count lives in preferences under type_<tid>_notif_count, starts at 0 when missing, and
	 * is committed on every increment.
	 */
	public static void incrementNotificationsCount(int tid) {
		String key = "type_" + tid + "_notif_count";
		
		int notifCount = Game.pref.getInt(key, 0);
		Game.pref_editor.putInt(key, ++notifCount);
		Game.pref_editor.commit();
	}
	
	public static void clearNotificationsCount(int tid) {
		String key = "type_" + tid + "_notif_count";
		
		Game.pref_editor.remove(key);
		Game.pref_editor.commit();
	};
	
	public static int getNotificationsCount(int tid) {
		String key = "type_" + tid + "_notif_count";
		
		int notifCount = Game.pref.getInt(key, 0);
		return notifCount;
	}
	
	/**
	 * Equality is by tid only. PackTypesModel.getPrioritizedTypesList relies on this for its
	 * contains check.
	 */
	@Override
	public boolean equals(Object t) {
		return tid == ((PackType)t).getTid();
	}
}
