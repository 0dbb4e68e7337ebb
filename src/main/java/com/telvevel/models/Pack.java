package com.telvevel.models;

import com.telvevel.icongame.R;
import com.telvevel.utils.Res;

public class Pack {
	public static final int NEW_FLAG_DURATION = 604800; // 7 days
	public static final int IMAGE_LARGE = 56;
	public static final int IMAGE_SMALL = 46;

	public static final int UNLOCK_BY_ANSWERS_OR_LEVEL = 153;
	public static final int UNLOCK_BY_LEVEL = 152; 
	public static final int UNLOCK_BY_ANSWERS = 151;

	/**
	 * unlock_answers_count holds the same value as unlockscore. unlockLevel is derived by passing
	 * unlocklevel to UserLevelsModel.lookupByScore.
	 */
	private int logocount, pid, unlockscore, unlocklevel, unlockLevel, unlockMethod, orders, unlock_answers_count, unlock_remaining_answers_count, solved_count, tid;
	private String name, image, enable;
	private boolean locked;

	public Pack(int pid, int tid, String name, int logocount, int solved_count, int orders, int unlockscore, int unlocklevel, String image, String enable) {
		this.pid = pid;
		this.tid = tid;
		this.name = name;
		this.logocount = logocount;
		this.solved_count = solved_count;
		this.orders = orders;
		this.unlockscore = unlockscore;
		this.unlocklevel = unlocklevel;
		
		this.unlock_answers_count = unlockscore;
		this.unlock_remaining_answers_count = 0;
		
		this.unlockLevel = UserLevelsModel.lookupByScore(unlocklevel);

		// -1 stays when neither requirement is positive, and checkLocked treats that as unlocked.
		this.unlockMethod = -1;
		if (unlockscore > 0 && unlocklevel == 0) { // answer-based
			this.unlockMethod = UNLOCK_BY_ANSWERS;
		}
		else if (unlockscore == 0 && unlocklevel > 0) { // level-based
			this.unlockMethod = UNLOCK_BY_LEVEL;
		}
		else if (unlockscore > 0 && unlocklevel > 0) { // either-or
			this.unlockMethod = UNLOCK_BY_ANSWERS_OR_LEVEL;
		}

		// Runs during construction and reads Game.answers and Game.user, so both must exist before
		// any Pack is built. The lock state changes only when checkLocked is called again.
		checkLocked();

		this.image = image;
		this.enable = enable;
	}

	public String getEnable() {
		return enable;
	}
	
	public boolean isEnabled() {
		return enable.equalsIgnoreCase("y");
	}

	public int getLogocount() {
		return logocount;
	}

	public int getLogosCount() {
		return logocount;
	}

	public int getAnswersCount() {
		return solved_count;
	}

	public int getOrders() {
		return orders;
	}

	public String getNameEnglish() {
		return name;
	}

	/**
	 * Case-insensitive names like "Pack 12" become the localized pack_title, with [num] replaced
	 * by the text after the first five characters ("12"). Any other name is returned as stored.
	 */
	public String getName() {
		String trimmedName = name.trim();
		if (trimmedName.matches("(?i)Pack(\\s)+[0-9]+")) {
			String num = name.substring(5);
			
			String transType = Res.getString(R.string.pack_title);
			String localeName = transType.replace("[num]", num);
			return localeName;
		}
		else {
			return name;
		}

	}
	
	public int getPid() {
		return pid;
	}

	public String getThumbImage() {
		String image_path = "http://images.example/packs/small/" + image;
		return image_path;
	}

	public String getLargeImage() {
		String image_path = "http://images.example/packs/normal/" + image;
		return image_path;
	}

	/**
	 * Answers are counted per pack type (tid), not per pack. With 30 required and 12 answered, 18
	 * remain and the pack is locked. Remaining goes negative once exceeded. In the either-or case
	 * the pack stays locked only while both requirements are unmet. The level-only case leaves the
	 * remaining count untouched.
	 */
	public void checkLocked() {
		if(Config.unlock_all_packs) {
			locked = false;
		} else {
			switch (unlockMethod) {
			case UNLOCK_BY_ANSWERS:
				unlock_remaining_answers_count = (getUnlockAnswersCount() - Game.answers.getTypeAnswersCount(tid));
				locked = (unlock_remaining_answers_count > 0);
				break;
			case UNLOCK_BY_LEVEL:
				locked = (Game.user.getLevel() < getUnlockLevel());
				break;
			case UNLOCK_BY_ANSWERS_OR_LEVEL:
				unlock_remaining_answers_count = (getUnlockAnswersCount() - Game.answers.getTypeAnswersCount(tid));
				locked = ((unlock_remaining_answers_count > 0) && (Game.user.getLevel() < getUnlockLevel()));
				break;
			default:
				locked = false;
				break;
			}
		}
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * A pack with zero logos counts as completed.
	 */
	public boolean isCompleted() {
		return solved_count >= logocount;
	}

	public int getUnlockMethod() {
		return unlockMethod;
	}

	public int getUnlockscore() {
		return unlockscore;
	}
	
	public int getUnlocklevel() {
		return unlocklevel;
	}

	public int getUnlockAnswersCount() {
		return unlock_answers_count;
	}
	
	public int getUnlockRemainingAnswersCount() {
		return unlock_remaining_answers_count;
	}

	public int getUnlockLevel() {
		return unlockLevel;
	}

	public int getTid() {
		return tid;
	}

	public String getImage() {
		return image;
	}

	public void setAnswersCount(int solved_count) {
		this.solved_count = solved_count;
	}

	public void setNewFlag() {
		setNewFlag(pid);
	}

	public void clearNewFlag() {
		clearNewFlag(pid);
	}

	public boolean hasNewFlag() {
		return hasNewFlag(pid);
	}

	/**
	 * Stores the current time in whole seconds under pack_<pid>_pub_time and commits
	 * synchronously.
	 */
	public static void setNewFlag(int pid) {
		String key = "pack_" + pid + "_pub_time";
		
		int current_time = (int) (System.currentTimeMillis() / 1000);
		Game.pref_editor.putInt(key, current_time);
		Game.pref_editor.commit();
	}

	public static void clearNewFlag(int pid){
		String key = "pack_" + pid + "_pub_time";
		
		Game.pref_editor.remove(key);
		Game.pref_editor.commit();
	}

	/**
	 * A missing key reads as 0, so the difference is the whole epoch time and the flag is false.
	 * Set three days ago: 259200 <= 604800, so it is true.
	 */
	public static boolean hasNewFlag(int pid){
		String key = "pack_" + pid + "_pub_time";
		
		int current_time = (int) (System.currentTimeMillis() / 1000);
		int pub_time = Game.pref.getInt(key, 0);
		return ((current_time - pub_time) <= Pack.NEW_FLAG_DURATION);
	}
	
	/**
	 * Any size other than IMAGE_SMALL or IMAGE_LARGE yields an empty string.
	 */
	public String getImageUrl(int size) {
		String url = "";
		
		switch (size) {
		case IMAGE_SMALL:
			url = "http://images.example/packs/small/" + image;
			break;
		case IMAGE_LARGE:
			url = "http://images.example/packs/large/" + image;
			break;
		}
		
		return url;
	}
	
	public String getSmallImageUrl() {
		return getImageUrl(IMAGE_SMALL);
	}
	
	public String getLargeImageUrl(){
		return getImageUrl(IMAGE_LARGE);
	}
	
	/**
	 * Same size rule as getImageUrl, but under the completion image folders.
	 */
	public String getCompletionImageUrl(int size) {
		String url = "";
		
		switch (size) {
		case IMAGE_SMALL:
			url = "http://images.example/packs_comp/small/" + image;
			break;
		case IMAGE_LARGE:
			url = "http://images.example/packs_comp/large/" + image;
			break;
		}
		
		return url;
	}
	
	public String getSmallCompletionImageUrl() {
		return getCompletionImageUrl(IMAGE_SMALL);
	}
	
	public String getLargeCompletionImageUrl(){
		return getCompletionImageUrl(IMAGE_LARGE);
	}
	
	public String getPromotionName() {
		return getName();
	}
}
