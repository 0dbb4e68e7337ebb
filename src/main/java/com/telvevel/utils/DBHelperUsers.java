/*
 * Provides users.db in the app's databases directory, copying it from assets only when no file
 * exists yet, so an existing file and its user data are never replaced. The constructor calls
 * initialize before SQLiteOpenHelper lazily opens the file. After that, version changes go through
 * onUpgrade. If the copy fails, the partial file is deleted so the next construction tries again.
 */
package com.telvevel.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelperUsers extends SQLiteOpenHelper {

    public static final String TAG = "DBHelperUsers";

    // Database
    public static final String DATABASE_NAME = "users.db";
    /**
     * A file whose stored version is below this goes through onUpgrade the first time the helper
     * opens it.
     */
    public static final int DATABASE_VERSION = 2;

    // Tables
    public static final String tbl_users   = "USERS";
    public static final String tbl_hints   = "HINTS";
    public static final String tbl_friends = "FRIENDS";
    public static final String tbl_answers = "ANSWER";


    // Generic fields
    public static final String lid       = "LID";

    // Fields
    public static final String uid           = "UID";
    public static final String fuid          = "FUID";
    public static final String current       = "CURRENT";
    public static final String gender        = "GENDER";
    public static final String clues         = "CLUES";
    public static final String hints         = "HINTS";
    public static final String score         = "SCORE";
    public static final String image         = "IMAGE";
    public static final String country       = "COUNTRY";
    public static final String first_name    = "FIRST_NAME";
    public static final String fullname      = "FULL_NAME";
    public static final String level         = "LEVEL";
    public static final String logos_guessed = "LOGOS_GUESSED";
    public static final String permission    = "PERMISSION";
    public static final String time_zone            = "TIME_ZONE";
    public static final String locale          = "LOCALE";
    public static final String time_added           = "TIME_ADD";
    public static final String time_last_visit      = "TIME_LAST_VISIT";
    public static final String timestamp     = "TIMESTAMP";
    public static final String pid           = "PID";



    public DBHelperUsers(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Runs before any open, so the first getReadableDatabase or getWritableDatabase finds the
        // copied file.
        initialize(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The database is copied from assets by initialize
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "onUpgrade: " + oldVersion + " to " + newVersion);
        // For example, a file at version 1 opened with version 2 loses the five tables and gains
        // HINTS.CLUES, and the helper then records 2, so this block runs only once per file. The
        // ALTER needs a HINTS table that has no CLUES column yet.
        if(oldVersion < 2){
            db.execSQL("DROP TABLE IF EXISTS LOGOS");
            db.execSQL("DROP TABLE IF EXISTS LEVELS");
            db.execSQL("DROP TABLE IF EXISTS PACKS");
            db.execSQL("DROP TABLE IF EXISTS TYPES" );
            db.execSQL("DROP TABLE IF EXISTS USERSTATS");
            db.execSQL("ALTER TABLE HINTS ADD CLUES INTEGER");
        }
    }

    public static void initialize(Context context) {
        // Unlike the content database, an existing file is left alone whatever its version, and
        // version changes go through onUpgrade.
        if (!databaseExists(context)) {
            copyDatabase(context);
        }
    }

    /**
     * Copy the database
     *
     * @param context The context
     */
    private static void copyDatabase(Context context) {
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myInput = context.getAssets().open("databases/" + DATABASE_NAME);

            // destination to copy the database
            String outFileDir = getDatabaseDir(context);
            String outFileName = getDatabasePath(context);

            // The directory may not exist on first run, and FileOutputStream cannot create missing
            // parent folders.
            Utils.mkDirs(outFileDir);
            myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read reports no more data.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            // The streams are closed here on success. The catch block closes them on failure,
            // since there is no finally.
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            // A failed copy is printed and the partial file is removed, and the constructor
            // goes on.
            e.printStackTrace();
            closeQuietly(myOutput);
            closeQuietly(myInput);
            // With the file removed, databaseExists returns false, so the next DBHelperUsers
            // construction tries the copy again.
            new File(getDatabasePath(context)).delete();
        }
    }

    /**
     * A null stream, left when open or the output file failed, is skipped, and errors from close
     * are ignored.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public static boolean databaseExists(Context context) {
        return Utils.isFile(getDatabasePath(context));
    }

    public static String getDatabaseDir(Context context){
        return Utils.getPackageDir(context) + "databases/";
    }

    /**
     * databaseExists, the copy target and the delete after a failure all use this path.
     */
    public static String getDatabasePath(Context context){
        return getDatabaseDir(context) + DATABASE_NAME;
    }


}
