/*
 * Prepares the content database and passes connection requests on to DatabaseHolder. initialize
 * runs the content copy and check by building a ContentDbHelper. getDatabase and release map one
 * to one onto DatabaseHolder's counted open and release, so DatabaseHolder must also be
 * initialized, or both calls throw IllegalStateException.
 */
package com.telvevel.logocore.helpers.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.logocore.utils.LowDiskSpaceException;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages database initialization; database access goes through DatabaseHolder.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    /**
     * @param context   context
     */
    public synchronized static void initialize(Context context) throws LowDiskSpaceException {
        if (instance == null) {
            instance = new DatabaseManager();
            // Built for the side effect of preparing the content database file.
            ContentDbHelper contentDbHelper = new ContentDbHelper(context.getApplicationContext());
        }

    }

    /**
     * Gets the single instance of DatabaseManager.
     *
     * @return single instance of DatabaseManager
     */
    public synchronized static DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Each call raises DatabaseHolder's count by one and must be matched by one release.
     */
    public synchronized SQLiteDatabase getDatabase() {
        SQLiteDatabase database = DatabaseHolder.getInstance().openDatabase();

        return database;
    }

    public synchronized void release() {
        DatabaseHolder.getInstance().release();
    }

    public DatabaseManager() {
        new AtomicInteger();
    }

}
