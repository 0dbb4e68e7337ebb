/*
 * Maps each app market to two URL prefixes: a market-scheme URI for the store app and an
 * https/http page for a browser. open tries the store app first, falls back to the web page, and
 * shows a short toast only when neither can be launched. Both paths build an ACTION_VIEW intent
 * and share startActivity, which turns a missing handler into a false result.
 */
package com.telvevel.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import ca.lanrator.utils.IMarket;

import com.telvevel.icongame.R;

/**
 * AppMarket which represents the App Markets available.
 * 
 * @package com.telvevel.utils
 * @file AppMarket.java
 **/
public enum AppMarket implements IMarket {

	/**
	 * Fields are id, in-app prefix and web prefix; the package name is appended straight after the
	 * trailing "=" or "p=".
	 */
	GOOGLE(1,"market://details?id=","https://play.google.com/store/apps/details?id="), 
	AMAZON(2,"amzn://apps/android?p=","http://www.amazon.com/gp/mas/dl/android?p=");

	private final int id;
	private final String url;
	private final String web_url;

	AppMarket(int id, String url, String webUrl) {
		this.id = id;
		this.url = url;
		this.web_url = webUrl;
	}

	public int id() {
		return this.id;
	}

	public String url() {
		return this.url;
	}

	public String url(String app) {
		return this.url + app;
	}

	public String webUrl() {
		return this.web_url;
	}

	public String webUrl(String app) {
		return this.web_url + app;
	}

	@Override
	public String toString() {
		return this.name();
	}

	/**
	 * An unknown name makes valueOf throw IllegalArgumentException, which is swallowed, so the
	 * result is null.
	 */
	public static AppMarket fromName(String s) {
	   AppMarket m = null;
	   try {
		   m = AppMarket.valueOf(s);
	   } catch(IllegalArgumentException e) {}
	   return m;
	}

	@Override
	public boolean open(Context ctx, String pkg) {
		return this.open(ctx, pkg, null);
	}

	@Override
	public boolean open(Context ctx, String pkg, String extra) {
		boolean opened = false;
		opened = openInApp(ctx, pkg, extra);
		if (!opened) {
			opened = openOnWeb(ctx, pkg, extra);
		}

		if (!opened) {
			Toast.makeText(ctx, R.string.market_not_found, Toast.LENGTH_SHORT).show();
		}
		return opened;
	}
	
	@Override
	public boolean openInApp(Context ctx, String pkg) {
		return this.openInApp(ctx, pkg, null);
	}

	@Override
	public boolean openInApp(Context ctx, String pkg, String extra) {
		Intent intent;
		
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				this.url + pkg + (extra != null ? "&" + extra : "")));
        // NEW_TASK lets the intent start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startActivity(ctx, intent);

	}

	@Override
	public boolean openOnWeb(Context ctx, String pkg) {
		return this.openOnWeb(ctx, pkg, null);
	}

	@Override
	public boolean openOnWeb(Context ctx, String pkg, String extra) {
		Intent intent;

 		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				 this.web_url + pkg + (extra != null ? "&" + extra : "")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startActivity(ctx, intent);

	}

	/**
	 * Only ActivityNotFoundException is caught; any other exception propagates to the caller.
	 */
	private static boolean startActivity(Context act, Intent intent) {
		boolean started = false;
		try {
			act.startActivity(intent);
			started = true;
		} catch (ActivityNotFoundException e) {
			// Not installed
		}
		return started;
	}


}
