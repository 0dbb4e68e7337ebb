package com.telvevel.logocore.models.types;

import android.annotation.SuppressLint;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.MCLogoData;
import com.telvevel.logocore.utils.GamePrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class Logo implements Serializable {
	public static final String TAG = Logo.class.getSimpleName();
	public static final int IMAGE_LARGE = 55;
	public static final int IMAGE_SMALL = 44;
	private int lid, pid, cid;
	private String enable;
	private String image_f;
	private String name;
	private String image_q;
	private String image_a;
	private int order;
	private int rating;
	private String hints;
	private String clues;
	private String link;
	private String legal_json;
	private String lang;
	private String question;
	private String answer_options;
	private int shown_letters;
	private String keyboard_keys;
	// In-memory state of the logo on screen; not stored in the content database.
	private boolean answered, hints_awarded, reveal_used;
	private int free_hint_letters, awarded_hints_amount;
	private ArrayList<ImageCredits> image_credits = new ArrayList<>();

	// Constructor; the arguments follow the LOGOS columns LogoDao selects.
	public Logo(int lid, String lang, int pid, int cid, String name, String question,
			String answer_options, String image_q, String image_a, String image_f,
			String hints, int shown_letters, String keyboard_keys, String clues,
			String link, String legal, int rating, int order, String enable,
			boolean answered, boolean hints_awarded) {
		this.lid = lid;
		this.pid = pid;
		this.cid = cid;
		this.enable = enable;

		// Image names and name must be non-null or trim throws; hints, clues and link default to
		// "" instead.
		this.image_f = image_f.trim();
		this.image_q = image_q.trim();
		this.image_a = image_a.trim();

		// Kept as stored: callers upper-case with the logo's own language, and multiple choice shows
		// the name among the answer options.
		this.name = name.trim();
		this.order = order;
		this.rating = rating;
		this.hints = hints != null ? hints : "";
		this.clues = clues != null ? clues : "";
		this.link = link != null ? link : "";

		this.legal_json = legal;

		this.lang = lang;

		this.question = question;
		this.answer_options = answer_options;
		this.shown_letters = shown_letters;
		this.keyboard_keys = keyboard_keys;
		this.answered = answered;
		this.hints_awarded = hints_awarded;
	}

	/**
	 * Takes the LOGOS_LANGS row of the current language. Without such a row lang is null and the
	 * logo keeps its base values; a null column keeps the base value too.
	 */
	public void setLocalization(String lang, String name, String question, String answer_options,
			String image_q, String image_a, String hints, int shown_letters, String keyboard_keys,
			String clues, String link, String legal, String enable) {
		if (lang == null) {
			return;
		}
		this.lang = lang;
		if (name != null) this.name = name.trim();
		if (question != null) this.question = question;
		if (answer_options != null) this.answer_options = answer_options;
		if (image_q != null && !image_q.trim().isEmpty()) this.image_q = image_q.trim();
		if (image_a != null && !image_a.trim().isEmpty()) this.image_a = image_a.trim();
		if (hints != null) this.hints = hints;
		this.shown_letters = shown_letters;
		if (keyboard_keys != null) this.keyboard_keys = keyboard_keys;
		if (clues != null) this.clues = clues;
		if (link != null) this.link = link;
		if (legal != null) this.legal_json = legal;
		if (enable != null) this.enable = enable;
	}

	/*
	 * Getters
	 */
	public int getCid() {
		return cid;
	}

	public String getEnabled() {
		return enable;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswerOptionsStr() {
		return answer_options;
	}

	/**
	 * The wrong options of multiple choice; ANSWER_OPTIONS separates them with '|'.
	 */
	public ArrayList<String> getAnswerOptions() {
		ArrayList<String> options = new ArrayList<>();
		if (answer_options != null && !answer_options.trim().isEmpty()) {
			for (String option : answer_options.split("\\|")) {
				options.add(option.trim());
			}
		}
		return options;
	}

	/**
	 * MCLogoData.ANSWER_CORRECT (0) for the name, 1 to 3 for the first to third wrong option, -1 for
	 * anything else. Compared case-insensitively.
	 */
	public int calcAnswerIndex(String answer) {
		String upperAnswer = answer.toUpperCase(Locale.ENGLISH);
		if (name.toUpperCase(Locale.ENGLISH).equals(upperAnswer)) {
			return MCLogoData.ANSWER_CORRECT;
		}
		ArrayList<String> options = getAnswerOptions();
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i).toUpperCase(Locale.ENGLISH).equals(upperAnswer)) {
				return i + 1;
			}
		}
		return -1;
	}

	public int getShownLetters() {
		return shown_letters;
	}

	public String getName() {
		return name;
	}

	public String getImageQ() {
		return image_q;
	}

	public String getImageA() {
		return image_a;
	}

	public String getImageF() {
		return image_f;
	}

	public int getPid() {
		return pid;
	}

	public int getLid() {
		return lid;
	}

	public int getRating() {
		return rating;
	}

	public int getOrder() {
		return order;
	}

	public String getHints() {
		return hints;
	}

	public String getClues() {
		return clues;
	}

	public String getLink() {
		return link;
	}

	public boolean hasLink() {
		return !link.isEmpty();
	}

	public boolean hasWiki() {
		return !clues.trim().isEmpty();
	}

	public String getWiki() {
		// Joins the first two pipe-separated parts, each ending with a period: "Founded 1900|Based
		// in Ohio" gives "Founded 1900. Based in Ohio.". Empty clues give ".", so check hasWiki
		// first.
		String[] clues_parts = clues.split("\\|");
		String wiki = "";
		if (clues_parts.length > 0) {
			wiki = clues_parts[0].trim();
			if (!wiki.endsWith(".")) {
				wiki = wiki + ".";
			}
		}
		if (clues_parts.length > 1) {
			wiki = wiki + " " + clues_parts[1].trim();
			if (!wiki.endsWith(".")) {
				wiki = wiki + ".";
			}
		}
		return wiki;
	}

	public String getLegal() {
		return legal_json;
	}

	public String getLang() {
		return lang;
	}

	public boolean isSolved() {
		return Game.answers.isLogoSolved(this);
	}

	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public boolean isRevealUsed() {
		return reveal_used;
	}

	public void setRevealUsed(boolean reveal_used) {
		this.reveal_used = reveal_used;
	}

	public int getFreeHintLetters() {
		return free_hint_letters;
	}

	public void setFreeHintLetters(int free_hint_letters) {
		this.free_hint_letters = free_hint_letters;
	}

	public int getAwardedHintsAmount() {
		return awarded_hints_amount;
	}

	public void setAwardedHintsAmount(int awarded_hints_amount) {
		this.awarded_hints_amount = awarded_hints_amount;
	}

	/**
	 * Logos that already paid out hints are kept in GamePrefs, so the award is given once.
	 */
	public boolean isHintsAwarded() {
		return hints_awarded || ("," + GamePrefs.getHintsAwardedLogos() + ",").contains("," + lid + ",");
	}

	public void setHintsAwarded() {
		hints_awarded = true;
		String logos = GamePrefs.getHintsAwardedLogos();
		GamePrefs.setHintsAwardedLogos(logos.isEmpty() ? String.valueOf(lid) : logos + "," + lid);
	}

	/**
	 * Records that the user rated this logo; false when it was rated before (one like or dislike
	 * per logo) or the record could not be stored.
	 */
	public boolean addLikedAndDislikedLogo() {
		String logos = GamePrefs.getLikedAndDislikedLogos();
		if (("," + logos + ",").contains("," + lid + ",")) {
			return false;
		}
		return GamePrefs.setLikedAndDislikedLogos(logos.isEmpty() ? String.valueOf(lid) : logos + "," + lid);
	}

	// image credits
	// *****************************************************************************************

	/**
	 * Parses LEGAL: one credit object, or an array of them for logos with several images.
	 */
	public void updateImageCredits() {
		ArrayList<ImageCredits> credits = new ArrayList<>();
		if (legal_json != null && !legal_json.trim().isEmpty()) {
			try {
				if (legal_json.trim().startsWith("[")) {
					JSONArray array = new JSONArray(legal_json);
					for (int i = 0; i < array.length(); i++) {
						credits.add(new ImageCredits(array.getJSONObject(i).toString()));
					}
				} else {
					credits.add(new ImageCredits(legal_json));
				}
			} catch (JSONException e) {
				credits.clear();
			}
		}
		image_credits = credits;
	}

	public ArrayList<ImageCredits> getImageCredits() {
		return image_credits;
	}

	public ImageCredits getImageCredit() {
		return image_credits.get(0);
	}

	public boolean hasImageCredits() {
		return !image_credits.isEmpty();
	}

	// images
	// *****************************************************************************************

	public boolean hasQImage() {
		return !image_q.isEmpty();
	}

	public boolean hasAImage() {
		return !image_a.isEmpty();
	}

	public boolean hasImage() {
		return hasQImage();
	}

	public String getImageUrl() {
		return buildImageUrl(image_q);
	}

	/**
	 * The answer image when the logo has one, else the question image.
	 */
	public String getAnswerImageUrl() {
		return hasAImage() ? buildImageUrl(image_a) : getImageUrl();
	}

	public boolean hasDifferentAnswerImageUrl() {
		return !getAnswerImageUrl().equals(getImageUrl());
	}

	public String getImageUrlBySolved() {
		return !isSolved() ? getImageUrl() : getAnswerImageUrl();
	}

	public String getFeedImageUrl() {
		return image_f.isEmpty() ? getImageUrl() : buildImageUrl(image_f);
	}

	private String buildImageUrl(String image_name) {
		// Lower-cased before the check, so "Foo.PNG" becomes ".../foo.jpg" when JPEG images are
		// used; replace swaps every ".png" in the name, not only the ending.
		image_name = image_name.toLowerCase();

		String base = ConfigManager.getInstance().getCdnUrl() + "logos/" + Config.logo_image_size_name + "/";
		String url;
		if (Config.use_jpeg_images && image_name.endsWith(".png")) {
			url = base + image_name.replace(".png", ".jpg");
		} else {
			url = base + image_name;
		}
		return url;
	}

}
