package ca.lanrator.utils;

import android.content.Context;

/**
 * Implemented by {@link ca.lanrator.utils.Market} to determine
 * how to open URLs to the available market apps.
 */
public interface IMarket {

    /**
     * Opens the URL of the app for this store. Either it opens
     * an app in Android or the website in a browser.
     *
     * @param ctx The application {@link android.content.Context}.
     * @param pkg The package name of the the app in the store to open.
     * @return Returns {@code true} if the URL was opened, else returns {@code false}.
     */
    boolean open(Context ctx, String pkg);

    /**
     * Opens the URL of the app for this store. Either it opens
     * an app in Android or the website in a browser.
     *
     * @param ctx   The application {@link android.content.Context}.
     * @param pkg   The package name of the the app in the store to open.
     * @param query A query portion of the URL to append to it.
     * @return Returns {@code true} if the URL was opened, else returns {@code false}.
     */
    boolean open(Context ctx, String pkg, String query);

    /**
     * Opens an app within the Android market (e.g. opens the Amazon app).
     *
     * @param ctx The application {@link android.content.Context}.
     * @param pkg The package name of the the app in the store to open.
     * @return Returns {@code true} is the URL was opened, else {@code false}.
     */
    boolean openInApp(Context ctx, String pkg);

    /**
     * Opens an app within the Android market (e.g. opens the Amazon app).
     *
     * @param ctx   The application {@link android.content.Context}.
     * @param pkg   The package name of the the app in the store to open.
     * @param query A query portion of the URL to append to it.
     * @return Returns {@code true} is the URL was opened, else {@code false}.
     */
    boolean openInApp(Context ctx, String pkg, String query);

    /**
     * Opens the app in a web browser.
     *
     * @param ctx The application {@link android.content.Context}.
     * @param pkg The package name of the the app in the store to open.
     * @return Returns {@code true} is the URL was opened, else {@code false}.
     */
    boolean openOnWeb(Context ctx, String pkg);

    /**
     * Opens the app in a web browser.
     *
     * @param ctx   The application {@link android.content.Context}.
     * @param pkg   The package name of the the app in the store to open.
     * @param query A query portion of the URL to append to it.
     */
    boolean openOnWeb(Context ctx, String pkg, String query);
}
