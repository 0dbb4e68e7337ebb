/*
 * Keeps the content database content.db in the app's databases directory up to date with the copy
 * bundled in assets. The constructor calls initialize before SQLiteOpenHelper opens anything,
 * which happens lazily on the first getReadableDatabase or getWritableDatabase. initialize copies
 * the asset when the file is missing or when its stored version is below DATABASE_VERSION.
 * onCreate and onUpgrade change no schema, so a new schema comes only from a new bundled file.
 * Each successful copy also calls SynchronizerLogos.reset. The class also holds the table and
 * column name constants.
 */
package com.telvevel.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelperLogos extends SQLiteOpenHelper {

    public static final String TAG = "DBHelperLogos";

    public static final String DATABASE_NAME = "content.db";
    public static final int DATABASE_VERSION = 5;
    public static final int DATABASE_BUILD_TIME = 1455123713;

    // Tables
    public static final String tbl_logos         = "LOGOS";
    public static final String tbl_packs         = "PACKS";
    public static final String tbl_levels        = "LEVELS";
    public static final String tbl_types         = "TYPES";
    public static final String tbl_types_stats   = "TYPES_STATS";
    public static final String tbl_categories    = "CATEGORIES";
    public static final String tbl_languages     = "LANGUAGES";

    // Generic field
    public static final String id            = "ID";

    // Fields
    public static final String name          = "NAME";
    public static final String color         = "COLOR";
    /**
     * ORDER is an SQL keyword, so the name is quoted with backticks to be usable as a column.
     */
    public static final String order         = "`ORDER`";
    public static final String locale        = "LOCALE";
    public static final String direction     = "DIRECTION";
    public static final String timestamp     = "TIMESTAMP";

    public static final String tid           = "TID";
    public static final String cid           = "CID";
    public static final String pid           = "PID";
    public static final String lid           = "LID";
    public static final String image_f       = "IMAGE_F";
    public static final String gender        = "GENDER";
    public static final String mean          = "MEAN";
    public static final String std_dev       = "STD_DEV";
    public static final String level         = "LEVEL";
    public static final String permission    = "PERMISSION";
    public static final String breakdown     = "BREAKDOWN";
    public static final String fullname_p    = "FULL_NAME_P";
    public static final String alphabet      = "ALPHABET";
    public static final String current       = "CURRENT";
    public static final String rating        = "RATING";
    public static final String link          = "LINK";
    public static final String clues         = "CLUES";
    public static final String hints         = "HINTS";
    public static final String score         = "SCORE";
    public static final String country       = "COUNTRY";
    public static final String first_name    = "FIRST_NAME";
    public static final String fullname      = "FULL_NAME";
    public static final String unlock_score  = "UNLOCK_SCORE";
    public static final String unlock_level  = "UNLOCK_LEVEL";
    public static final String legal         = "LEGAL";
    public static final String image         = "IMAGE";
    public static final String image_a       = "IMAGE_A";
    public static final String image_q       = "IMAGE_Q";

    /**
     * Localization
     */
    public static final String lang     = "LANG";
    public static final String uid     = "UID";
    public static final String fuid    = "FUID";
    public static final String time_zone            = "TIME_ZONE";
    public static final String time_added           = "TIME_ADD";
    public static final String time_last_visit      = "TIME_LAST_VISIT";
    public static final String priority_locales = "PRIORITY_LOCALES";

    public static final String total = "TOTAL";
    public static final String logos_guessed = "LOGOS_GUESSED";
    public static final String logos_count = "LOGOS_COUNT";
    public static final String enable = "ENABLED";


    public DBHelperLogos(Context context) {
        // The super constructor does not open the file, so initialize can replace it before the
        // first open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        initialize(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This only logs. The helper then records newVersion in the file, and no table is altered.
        Log.e(TAG, "onUpgrade: " + oldVersion + " to " + newVersion);
    }

    public static void initialize(Context context) {
        // A missing file is always copied, and no version is read.
        if (!databaseExists(context)) {
            copyDatabase(context);
        } else {
            // Database exist, check versions
            int dbVersion;
            try {
                // The file is opened read-only only to read its stored user_version. For example,
                // a stored 4 is less than 5, so the asset copy overwrites the whole file.
                SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(getDatabasePath(context), null, SQLiteDatabase.OPEN_READONLY);
                dbVersion = sqLiteDatabase.getVersion();
                sqLiteDatabase.close();
            } catch (Exception cause) {
                Crashlytics.logException(cause);

                // Any failure to open or read the file counts as version 0, which forces a fresh
                // copy.
                dbVersion = 0;
            }
            if (dbVersion < DATABASE_VERSION) {
                copyDatabase(context);
            }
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

            // Destination to copy the database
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
            myOutput.close();
            myInput.close();

            // Also reset synchronization
            SynchronizerLogos.reset(context);
        } catch (IOException e) {
            // A failed copy is only printed. A partly written file stays in place, and the next
            // initialize reads its version and copies again if that read fails or the version is
            // low.
            e.printStackTrace();
        } finally {
            // These cover the failure path. On success both streams are already closed, and
            // closing them again is a no-op.
            closeQuietly(myOutput);
            closeQuietly(myInput);
        }
    }

    /**
     * A null stream, left when open or the output file failed, is skipped.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean databaseExists(Context context) {
        return Utils.isFile(getDatabasePath(context));
    }

    /**
     * The existence check, the version check and the copy all build their paths from this, so they
     * all refer to the same file.
     */
    public static String getDatabaseDir(Context context) {
        return Utils.getPackageDir(context) + "databases/";
    }

    public static String getDatabasePath(Context context) {
        return getDatabaseDir(context) + DBHelperLogos.DATABASE_NAME;
    }

}
