/*
 * Parses one image's credit JSON into public string fields and turns them into HTML attribution
 * text. The constructor reads six keys in order; a JSONException stops reading at the first
 * missing or bad key, so that field and every later one keep their empty default, and the license
 * is still matched against whatever was read. The license string is split into a key and a
 * version, and a known key yields license_url. The two attribution methods build a short form and
 * a dialog form from these fields.
 */
package com.telvevel.logocore.models.types;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credits of one logo image, parsed from the LEGAL JSON (title, source, source_url, author,
 * author_url, license).
 */
public class ImageCredits implements Serializable {

	public static class LicenseDetails implements Serializable {
		public String url = "";

		public LicenseDetails(String url) {
			this.url = url;
		}
	}

	/**
	 * Built per ImageCredits instance.
	 */
	public transient HashMap<String, LicenseDetails> licenses_list = new HashMap<String, LicenseDetails>() {
		{
			// The "pd" entry has an empty URL, so a public-domain credit gets has_license true
			// with an empty license_url.
			put("pd", new LicenseDetails(""));
			put("cc-by", new LicenseDetails(
					"http://creativecommons.org/licenses/by/[VS]/"));
			put("cc-by-sa", new LicenseDetails(
					"http://creativecommons.org/licenses/by-sa/[VS]/"));
			put("cc-by-nd", new LicenseDetails(
					"http://creativecommons.org/licenses/by-nd/[VS]/"));
			put("gfdl", new LicenseDetails(
					"http://www.gnu.org/copyleft/fdl.html"));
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

	public ImageCredits(String json) {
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

		// The split is at the last hyphen: "CC-BY-SA-3.0" gives version "3.0", key "cc-by-sa" and
		// URL ".../by-sa/3.0/". "pd" has no hyphen, so its key is "pd" with no version, while a
		// bare "cc-by" splits into "cc" and "by" and matches no key.
		String version = "";
		String license_key = license.toLowerCase();
		int last_hyphen = license.lastIndexOf("-");
		if (last_hyphen != -1) {
			version = license.substring(last_hyphen + 1);
			license_key = license.substring(0, last_hyphen).toLowerCase();
		}

		if (licenses_list.containsKey(license_key)) {
			LicenseDetails license_details = licenses_list.get(license_key);
			license_url = license_details.url.replaceAll("\\[VS\\]",
					version);
			has_license = true;
		}
	}

	/**
	 * Short form: the title appears only once solved, and neither author nor source is linked.
	 */
	public String getAttributionText(boolean solved) {
		String attribution = "";

		if (solved && title.length() > 0) {
			attribution += title + "<br>";
		}

		if (author.length() > 0) {
			attribution += "Image by " + author + " (" + source + ")";
		} else {
			attribution += "Source: " + source;
		}

		// Only pd and gfdl get fixed text. Any other license, including one not in licenses_list,
		// is linked to license_url, which stays empty when has_license is false.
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

	/**
	 * The dialog form: the title in bold once solved, author and source linked where they have a
	 * URL, then the license.
	 */
	public String getLargeAttributionText(boolean solved) {
		String attribution = "";

		if (solved && title.length() > 0) {
			attribution += "<b>" + title + "</b><br>";
		}

		String sourceText = source_url.length() > 0 ? "<a href='" + source_url + "'>" + source + "</a>" : source;
		if (author.length() > 0) {
			String authorText = author_url.length() > 0 ? "<a href='" + author_url + "'>" + author + "</a>" : author;
			attribution += "Image by " + authorText + " (" + sourceText + ")";
		} else {
			attribution += "Source: " + sourceText;
		}

		if (license.toLowerCase().equals("pd")) {
			attribution += "<br>License: Public Domain";
		} else if (license.toLowerCase().equals("gfdl")) {
			// Unlike the short form, GFDL is linked here.
			attribution += "<br>License: <a href='" + license_url + "'>GFDL</a>";
		} else {
			attribution += "<br>License: <a href='" + license_url + "'>"
					+ license.toUpperCase() + "</a>";
		}

		return attribution;
	}
}
