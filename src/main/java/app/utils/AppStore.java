package app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The app store the app is published in. Pages open in the store app, else in the browser.
 */
public enum AppStore implements AppChecker {

	GOOGLE("market://details?id=", "https://play.google.com/store/apps/details?id=");

	private final String url;
	private final String webUrl;

	AppStore(String url, String webUrl) {
		this.url = url;
		this.webUrl = webUrl;
	}

	/**
	 * Opens the store page of pkg; query ("referrer=...") is appended after '&' as it is.
	 */
	@Override
	public boolean matches(Context context, String pkg, String query) {
		String suffix = pkg + (query != null ? "&" + query : "");
		return open(context, url + suffix) || open(context, webUrl + suffix);
	}

	@Override
	public boolean openAppPage(Context context, String pkg) {
		return matches(context, pkg, null);
	}

	private static boolean open(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// context may be the application context, which needs a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
