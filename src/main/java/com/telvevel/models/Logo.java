/*
 * Represents one puzzle logo: its IDs, its answer name, its image file names, its comma-separated
 * hints and pipe-separated clues, a link and a language, plus a solved flag whose setter notifies
 * observers. Image names become URLs under a fixed base through buildImageUrl, and once the logo
 * is solved the answer image is used if one is stored. The inner Legal class parses the legal JSON
 * into attribution fields and maps the license string to a URL and a drawable. Its
 * getAttributionText joins them into an HTML snippet and adds the title only after the logo is
 * solved.
 */
package com.telvevel.models;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;

import com.telvevel.icongame.R;
import com.telvevel.utils.Res;

import java.util.HashMap;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class Logo extends Observable {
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
	private Legal legal;
	private String lang;
	private boolean solved;

	// Constructor
	public Logo(int lid, int pid, int cid, String name, String image_q,
			String image_a, String image_f, String hints, String clues,
			String link, String legal, String lang, int rating, int order,
			String enable, boolean solved) {
		this.lid = lid;
		this.pid = pid;
		this.cid = cid;
		this.enable = enable;

		// trim is called on each image name and on the name, so those arguments must not be null,
		// unlike hints, clues and link, which default to empty.
		this.image_f = image_f.trim();
		this.image_q = image_q.trim();
		this.image_a = image_a.trim();

		// The stored name is trimmed and upper-cased with the default locale; LogoHints
		// upper-cases it again with the logo's own language.
		this.name = name.trim().toUpperCase();
		this.order = order;
		this.rating = rating;
		this.hints = hints != null ? hints : "";
		this.clues = clues != null ? clues : "";
		this.link = link != null ? link : "";

		this.legal_json = legal;
		// Legal is an inner class, and its getAttributionText reads isSolved on this Logo.
		this.legal = new Legal(legal_json);

		this.lang = lang;

		this.solved = solved;
	}

	/*
	 * Getters
	 */
	public int getCid() {
		return cid;
	}

	public String getEnable() {
		return enable;
	}

	public String getImage_f() {
		return image_f;
	}

	public String getName() {
		return name;
	}

	public String getImage_q() {
		return image_q;
	}

	public String getImage_a() {
		return image_a;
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
		// True only when clues has non-blank text; hints alone do not count.
		return !clues.trim().isEmpty();
	}

	public String getWiki() {
		// Builds a short blurb from the first two pipe-separated clues, each trimmed and ending in
		// a period; for example, "A bird | Lives in water." gives "A bird. Lives in water." Later
		// parts are ignored, and an empty clues string yields just ".".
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

	public Legal getLegal() {
		return legal;
	}

	public String getLang() {
		return lang;
	}

	public boolean isSolved() {
		return solved;
	}

	/*
	 * Setters
	 */
	public void setSolved(boolean solved) {
		this.solved = solved;

		setChanged();
		notifyObservers();
	}

	// images
	// *****************************************************************************************

	public String getImageUrl() {
		return buildImageUrl(image_q);
	}

	public String getAnswerImageUrl() {
		// Falls back to the question image URL when no answer image name is stored.
		return image_a.isEmpty() ? getImageUrl() : buildImageUrl(image_a);
	}

	public String getImageUrlBySolved() {
		return !isSolved() ? getImageUrl() : getAnswerImageUrl();
	}

	public String getFeedImageUrl() {
		return getImageUrl();
	}

	private String buildImageUrl(String image_name) {
		// The name is lower-cased before the extension check, so ".PNG" also matches, and a ".png"
		// name is requested as ".jpg"; for example, "Logo.PNG" becomes "logo.jpg" under the base
		// URL.
		image_name = image_name.toLowerCase();

		String url;
		if (image_name.endsWith(".png")) {
			url = "http://cdn.example/logos/normal/"
					+ image_name.replace(".png", ".jpg");
		} else {
			url = "http://cdn.example/logos/normal/" + image_name;
		}
		return url;
	}

	public class Legal {

		public class LicenseDetails {
			public String url = "";
			public Drawable image;

			public LicenseDetails(String url, int image) {
				this.url = url;
				this.image = Res.getDrawable(image);
			}
		}

		/**
		 * License keys are the lower-cased license text before its last hyphen, and [VS] in a URL
		 * is replaced by the text after that hyphen.
		 */
		public HashMap<String, LicenseDetails> licenses_list = new HashMap<String, LicenseDetails>() {
			{
				put("pd", new LicenseDetails("", R.drawable.image_credits_pd));
				put("cc-by", new LicenseDetails(
						"http://creativecommons.org/licenses/by/[VS]/",
						R.drawable.image_credits_cc));
				put("cc-by-sa", new LicenseDetails(
						"http://creativecommons.org/licenses/by-sa/[VS]/",
						R.drawable.image_credits_cc));
				put("cc-by-nd", new LicenseDetails(
						"http://creativecommons.org/licenses/by-nd/[VS]/",
						R.drawable.image_credits_cc));
				put("gfdl", new LicenseDetails(
						"http://www.gnu.org/copyleft/fdl.html",
						R.drawable.image_credits_gfdl));
			}
		};

		public String title = "";
		public String source = "";
		public String source_url = "";
		public String author = "";
		public String author_url = "";
		public String license = "";
		public String license_url = "";
		public boolean has_license = false;
		public Drawable license_img;

		public Legal(String json) {
			// A missing key or malformed JSON stops parsing at that point; fields read so far are
			// kept and the rest stay as empty strings.
			try {
				JSONObject mainObject = new JSONObject(json);
				title = mainObject.getString("title");
				source = mainObject.getString("source");
				source_url = mainObject.getString("source_url");
				author = mainObject.getString("author");
				author_url = mainObject.getString("author_url");
				license = mainObject.getString("license");
			} catch (JSONException e) {
			}

			String version = "";
			String license_key = license.toLowerCase();
			// For example, "CC-BY-SA-3.0" splits into version "3.0" and key "cc-by-sa", so the
			// license URL gets 3.0 in place of [VS]. "PD" has no hyphen and keeps key "pd" with an
			// empty version, while a bare "cc-by" splits into key "cc", which is not in the map,
			// so has_license stays false.
			int last_hyphen = license.lastIndexOf("-");
			if (last_hyphen != -1) {
				version = license.substring(last_hyphen + 1);
				license_key = license.substring(0, last_hyphen).toLowerCase();
			}

			if (licenses_list.containsKey(license_key)) {
				LicenseDetails license_details = licenses_list.get(license_key);
				license_url = license_details.url.replaceAll("\\[VS\\]",
						version);
				license_img = license_details.image;
				has_license = true;
			}
		}

		public String getAttributionText() {
			String attribution = "";

			// The title is prepended only for a solved logo.
			if (isSolved() && title.length() > 0) {
				attribution += title + "<br>";
			}

			if (author.length() > 0) {
				attribution += "Image by " + author + " (" + source + ")";
			} else {
				attribution += "Source: " + source;
			}

			// Any license other than pd or gfdl is shown as an upper-cased link, including an
			// unknown one whose license_url is still empty.
			if (license.toLowerCase().equals("pd")) {
				attribution += "<br>License: Public Domain";
			} else if (license.toLowerCase().equals("gfdl")) {
				attribution += "<br>License: GFDL";
			} else {
				attribution += "<br>License: <a href='" + license_url + "'>"
						+ license.toUpperCase() + "</a>";
			}

			return attribution;
		}
	}

}
