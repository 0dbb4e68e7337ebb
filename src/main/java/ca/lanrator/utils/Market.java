/*
 * Each constant holds an id, an app-scheme URL prefix and a web URL prefix, and a package name is
 * appended to build a store link. open tries the store app first, falls back to the browser, and
 * shows a toast when both fail. Every open variant goes through startActivity, which turns a
 * missing handler into false. The two-argument overloads pass a null query.
 */
package ca.lanrator.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * An enumeration of supporting market apps. Currently this includes
 * the Google Play and the Amazon Market.
 */
public enum Market implements IMarket {
    GOOGLE(1, "market://details?id=", "https://play.google.com/store/apps/details?id="),
    AMAZON(2, "amzn://apps/android?p=", "http://www.amazon.com/gp/mas/dl/android?p=");

    private final int id;
    private final String url;
    private final String web_url;

    private Market(int id, String urlPrefix, String webUrlPrefix) {
        this.id = id;
        this.url = urlPrefix;
        this.web_url = webUrlPrefix;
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
        return name();
    }

    /**
     * Converts a string to the corresponding
     * market enumeration entry.
     *
     * @param market The market name. This will be the same as the toString()
     *               method, which produces the same output as the name() method.
     * @return The matching market, or {@code null} if none matches.
     */
    public static Market fromName(String market) {
        Market ret;
        try {
            // valueOf matches the exact constant name, so "GOOGLE" matches but "google" returns
            // null; a null argument throws NullPointerException rather than returning null.
            ret = Market.valueOf(market);
        } catch (IllegalArgumentException ex) {
            ret = null;
        }
        return ret;
    }

    @Override
    public boolean open(Context ctx, String pkg) {
        return this.open(ctx, pkg, null);
    }

    @Override
    public boolean open(Context ctx, String pkg, String query) {
        boolean ret = false;
        // Because of short-circuit evaluation, the web link is tried only when no app handles the
        // store URL.
        if (this.openInApp(ctx, pkg, query) || this.openOnWeb(ctx, pkg, query)) {
            ret = true;
        } else {
            Toast.makeText(ctx, "Could not locate market app! Please install Google Play.", Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    @Override
    public boolean openInApp(Context ctx, String pkg) {
        return this.openInApp(ctx, pkg, null);
    }

    @Override
    public boolean openInApp(Context ctx, String pkg, String query) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url + pkg + (query != null ? "&" + query : "")));
        // NEW_TASK lets the intent start from a context that is not an Activity, such as the
        // application context.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startActivity(ctx, myIntent);
    }

    @Override
    public boolean openOnWeb(Context ctx, String pkg) {
        return this.openOnWeb(ctx, pkg, null);
    }

    @Override
    public boolean openOnWeb(Context ctx, String pkg, String query) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.web_url + pkg + (query != null ? "&" + query : "")));
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startActivity(ctx, myIntent);
    }

    /**
     * Only ActivityNotFoundException becomes false; any other exception from startActivity
     * propagates to the caller.
     */
    private static boolean startActivity(Context act, Intent intent) {
        boolean ret = false;
        try {
            act.startActivity(intent);
            ret = true;
        } catch (ActivityNotFoundException ex) {
        }
        return ret;
    }
}
