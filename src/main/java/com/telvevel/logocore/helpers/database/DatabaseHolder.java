/*
 * Shares one users-database connection, with the content database attached under the schema name
 * CONTENT, and counts open and release calls. initialize must run first: it creates the users
 * helper and prepares the content file by building a ContentDbHelper. The first openDatabase opens
 * the connection and attaches content. The release that brings the count back to zero detaches and
 * closes it, and the next open starts over.
 */
package com.telvevel.logocore.helpers.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.resources.CrashSafeApplication;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.utils.LowDiskSpaceException;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference-counted access to the users database with the content database attached.
 */
@Deprecated
public class DatabaseHolder {

    private static UsersDbHelper usersHelper;

    private static DatabaseHolder instance;

    /**
     * Counts open calls that have no matching release yet; the connection is live while the count
     * is above zero.
     */
    private AtomicInteger refCount = new AtomicInteger();

    private SQLiteDatabase database;

    /**
     * @param context   context
     */
    public synchronized static void initialize(Context context) throws LowDiskSpaceException {
        if (instance == null) {
            instance = new DatabaseHolder();
            usersHelper = new UsersDbHelper(context.getApplicationContext());
            // Built only so its constructor copies and checks the content file; the helper object
            // is not kept.
            ContentDbHelper contentDbHelper = new ContentDbHelper(context.getApplicationContext());
        }

    }

    /**
     * Gets the single instance of DatabaseHolder.
     *
     * @return single instance of DatabaseHolder
     */
    public synchronized static DatabaseHolder getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseHolder.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Each call must be paired with release. The handle returned is shared, so a caller must not
     * close it itself.
     */
    public synchronized SQLiteDatabase openDatabase() {

        if (refCount.incrementAndGet() == 1) {
            database = usersHelper.getWritableDatabase();
            File dbFileContent = CrashSafeApplication.getAppContext().getDatabasePath(ConfigManager.getInstance().getContentDbName());
            // After this, tables in the content file are reached as CONTENT.<table> in SQL run on
            // this connection.
            database.execSQL("ATTACH DATABASE ? AS CONTENT", new String[]{dbFileContent.getAbsolutePath()});
        }

        return database;
    }

    public synchronized void release() {
        if (refCount.decrementAndGet() == 0) {
            // Detaches before closing, in the reverse order of openDatabase's open and attach.
            database.execSQL("DETACH DATABASE CONTENT");
            database.close();
        }
    }

}
