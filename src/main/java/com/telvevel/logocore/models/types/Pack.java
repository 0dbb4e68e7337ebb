package com.telvevel.logocore.models.types;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.ResourcesHelper;

import java.io.Serializable;
import java.util.Locale;

public class Pack implements Serializable {
	public static final int NEW_FLAG_DURATION = 604800; // 7 days
	public static final int IMAGE_LARGE = 56;
	public static final int IMAGE_SMALL = 46;

	public static final int UNLOCK_BY_ANSWERS_OR_LEVEL = 153;
	public static final int UNLOCK_BY_LEVEL = 152; 
	public static final int UNLOCK_BY_ANSWERS = 151;

	/**
	 * unlock_answers_count holds the same value as unlockscore. unlockLevel is derived by passing
	 * unlocklevel to UserLevelsViewModel.calcUserLevel.
	 */
	private int logocount, pid, unlockscore, unlocklevel, unlockLevel, unlockMethod, orders, unlock_answers_count, unlock_remaining_answers_count, solved_count, tid;
	private String name, image, enable, lang, options;
	private boolean locked, forceUnlock;

	/**
	 * A list placeholder that is no real pack (PackListAdapter's header and "coming soon" rows).
	 */
	public Pack(int pid, String name) {
		this.pid = pid;
		this.name = name;
	}

	public Pack(int pid, int tid, String name, int logocount, int orders, int unlockscore, int unlocklevel, String image, String enable, String options) {
		this.pid = pid;
		this.tid = tid;
		this.name = name;
		this.logocount = logocount;
		this.orders = orders;
		this.unlockscore = unlockscore;
		this.unlocklevel = unlocklevel;
		
		this.unlock_answers_count = unlockscore;
		this.unlock_remaining_answers_count = 0;
		
		this.unlockLevel = Game.user_levels.calcUserLevel(unlocklevel);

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

		this.image = image;
		this.enable = enable;
		this.options = options;
	}

	public String getEnabled() {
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

	/**
	 * Read from Game.answers on each call, so it follows answers as they arrive.
	 */
	public int getAnswersCount() {
		return Game.answers.getPackAnswersCount(pid);
	}

	public int getOrder() {
		return orders;
	}

	public String getNameEnglish() {
		return name;
	}

	/**
	 * Case-insensitive names like "Pack 12" become the localized pack_title, with [num] replaced
	 * by the number after "Pack" ("12"). Any other name is returned as stored.
	 */
	public String getName() {
		String trimmedName = name.trim();
		if (trimmedName.matches("(?i)Pack(\\s)+[0-9]+")) {
			String num = trimmedName.substring(4).trim();
			
			String transType = ResourcesHelper.getString(R.string.pack_title);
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

	public String getLang() {
		return lang;
	}

	public String getOptions() {
		return options;
	}

	/**
	 * OPTIONS is a comma-separated list of flags; "scrambled" shows the pack's logos scrambled.
	 */
	public boolean isScrambled() {
		return options != null && ("," + options + ",").contains(",scrambled,");
	}

	/**
	 * Unlocks the pack whatever its requirements (AnswersViewModel does so for every pack up to
	 * the last one with answers).
	 */
	public void setForceUnlock(boolean forceUnlock) {
		this.forceUnlock = forceUnlock;
	}

	/**
	 * Answers are counted per pack type (tid), not per pack. With 30 required and 12 answered, 18
	 * remain and the pack is locked. Remaining goes negative once exceeded. In the either-or case
	 * the pack stays locked only while both requirements are unmet. The level-only case leaves the
	 * remaining count untouched.
	 */
	public void checkLocked() {
		if(forceUnlock) {
			locked = false;
		} else {
			switch (unlockMethod) {
			case UNLOCK_BY_ANSWERS:
				unlock_remaining_answers_count = (getUnlockAnswersCount() - Game.answers.getTypeAnswersCount(tid));
				locked = (unlock_remaining_answers_count > 0);
				break;
			case UNLOCK_BY_LEVEL:
				locked = (User.getInstance().getSpStats().getLevel() < getUnlockLevel());
				break;
			case UNLOCK_BY_ANSWERS_OR_LEVEL:
				unlock_remaining_answers_count = (getUnlockAnswersCount() - Game.answers.getTypeAnswersCount(tid));
				locked = ((unlock_remaining_answers_count > 0) && (User.getInstance().getSpStats().getLevel() < getUnlockLevel()));
				break;
			default:
				locked = false;
				break;
			}
		}
	}
	
	/**
	 * Checks the requirements again on each call, since the answers and the level change.
	 */
	public boolean isLocked() {
		checkLocked();
		return locked;
	}

	/**
	 * The locked row's text (HTML): how many more answers unlock the pack.
	 */
	public String getUnlockMessage() {
		return String.format(Locale.US, ResourcesHelper.getString(R.string.pack_locked_message), getUnlockRemainingAnswersCount())
				.replace("[pack_object]", ResourcesHelper.getString(R.string.pack_object))
				.replace("[object_plural]", ResourcesHelper.getString(R.string.object_plural));
	}
	
	/**
	 * As Game.answers counts it: in multiple-choice mode the current attempt is complete; otherwise
	 * every logo is answered (a pack with zero logos counts as completed).
	 */
	public boolean isCompleted() {
		return Game.answers.isPackCompleted(this);
	}

	public int getUnlockMethod() {
		return unlockMethod;
	}

	public int getUnlockScore() {
		return unlockscore;
	}
	
	public int getUnlockLevelFromServer() {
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
			url = ConfigManager.getInstance().getCdnUrl() + "packs/small/" + image;
			break;
		case IMAGE_LARGE:
			url = ConfigManager.getInstance().getCdnUrl() + "packs/large/" + image;
			break;
		}
		
		return url;
	}
	
	public String getImageUrl() {
		return getImageUrl(IMAGE_SMALL);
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
			url = ConfigManager.getInstance().getCdnUrl() + "packs_comp/small/" + image;
			break;
		case IMAGE_LARGE:
			url = ConfigManager.getInstance().getCdnUrl() + "packs_comp/large/" + image;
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
