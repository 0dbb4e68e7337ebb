/*
 * Holds one level's number, name and unlock score, and builds a level's image address from the
 * configured CDN base.
 */
package com.telvevel.logocore.models.types;

import com.telvevel.logocore.models.config.ConfigManager;

public class UserLevel {
	String name;
	int lid;
    int unlockscore;
	
	
	public UserLevel(int lid, String name, int unlockscore) {
		super();
		this.lid = lid;
		this.name = name;
        this.unlockscore = unlockscore;
	}

	public int getNumber() {
		return lid;
	}
	
	public String getName() {
		return name;
	}

    public int getUnlockScore() {return unlockscore;}

    /**
     * The level number becomes the file name; for example, level 3 gives 3.png.
     */
    public static String getImageUrl(int level) {
        // The CDN base is joined directly before "levels/", so it must end with a slash for the
        // path to be well formed.
        String url = ConfigManager.getInstance().getCdnUrl() + "levels/" + level + ".png";
        return url;
    }
}
