/*
 * Makes sure a usable copy of the bundled content database is in the app's databases directory
 * before anything opens it. The constructor copies the name, version and build time from
 * ConfigManager into static fields, then calls prepareDatabase. That method copies the file from
 * assets when it is missing or when its stored user version is below the configured one.
 * verifyDatabase then opens the file and queries TYPES, copying it again if SQLite rejects it. The
 * static path helpers and copyFromAssets read contentDbName, so they resolve the right file only
 * after a constructor has run.
 */
package com.telvevel.logocore.helpers.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.FileUtils;
import com.telvevel.logocore.helpers.sync.LogosSynchronizer;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.LowDiskSpaceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentDbHelper extends SQLiteOpenHelper {

    // Contents delivered database
    public static String contentDbName;

    /**
     * The configured schema version; prepareDatabase compares the file's user version with it.
     */
    public static int contentDbVersion;

    public static int contentDbBuildTime;

    public ContentDbHelper(Context c) throws LowDiskSpaceException {
        super(c, ConfigManager.getInstance().getContentDbName(), null, ConfigManager.getInstance().getContentDbVersion());

        contentDbName = ConfigManager.getInstance().getContentDbName();
        contentDbVersion = ConfigManager.getInstance().getContentDbVersion();
        contentDbBuildTime = ConfigManager.getInstance().getContentDbBuildTime();

        // Must come after the static fields are set, because the copy and path helpers read
        // contentDbName.
        prepareDatabase(c);
    }

    /**
     * Left empty because the file comes from assets, not from a schema built here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}


    private static void verifyDatabase(Context context) throws LowDiskSpaceException {
        File dbFile = new File(resolveDatabaseFile(context));
        // A missing or unreadable file skips the check and is copied at once.
        if (dbFile.exists() && dbFile.canRead()) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(resolveDatabaseFile(context), null, SQLiteDatabase.OPEN_READWRITE);
                // No rows are read. The query only has to succeed, so a missing TYPES table, a
                // missing column or a corrupt file throws SQLiteException and leads to a fresh
                // copy.
                Cursor cursor = db.query("TYPES",
                        new String[]{"TID", "NAME", "FULL_NAME", "FULL_NAME_P", "PRIORITY_LOCALES", "COLOR", "IMAGE", "ENABLED", "OPTIONS", "`ORDER`"},
                        "ENABLED = 'y' and LANG = 'en'",
                        null,
                        null,
                        null,
                        "`ORDER`");
                cursor.close();

                db.close();
            } catch (SQLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // Closed here because the exception skipped the close inside the try.
                if (db != null) db.close();
                CrashReporter.logBreadcrumb("DBLogosHelper", "Copying Database...");
                copyFromAssets(context);
            }
        } else {
            LogHelper.logDebug("DBLogosHelper", "file doesn't exist");
            CrashReporter.logBreadcrumb("DBLogosHelper", "getDatabasePath file does not exist");
            copyFromAssets(context);
        }
    }

   /**
    * Streams assets/databases/<contentDbName> over the target file in 1 KB chunks, with at most
    * two attempts. On success it clears LogosSynchronizer's sync state and leaves the loop. If the
    * first attempt throws IOException, the partial file is deleted and the copy is retried. If the
    * second attempt fails, it throws LowDiskSpaceException when less than 100 MB is free, and
    * RuntimeException otherwise.
    */
   public static void copyFromAssets(Context context) throws LowDiskSpaceException {
        // Try up to 2 times

        for (int i = 0; i < 2; i++) {
            InputStream is = null;
            OutputStream os = null;
            try {
                AssetManager am = context.getAssets();
                is = am.open("databases/" + contentDbName);

                FileUtils.makeDirs(resolveDatabaseDir(context));

                os = new FileOutputStream(resolveDatabaseFile(context));

                byte[] buffer = new byte[1024];
                int length;
                // The loop ends when read returns -1 at the end of the stream.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }

                os.flush();
                os.close();
                is.close();
                LogosSynchronizer.clearSyncState();
                break;
            } catch (IOException e) {
                // Both streams are closed before the retry deletes the file and opens it again.
                FileUtils.closeQuietly(os);
                FileUtils.closeQuietly(is);
                if (i + 1 >= 2) {
                    // Free Disk Space
                    long availableSpace = FileUtils.getFreeSpace();
                    // 100 * 1024 * 1024 is 104,857,600 bytes, which fits in an int and is widened
                    // for the comparison with the long.
                    if (availableSpace <100 * 1024 * 1024) {
                        throw new LowDiskSpaceException(e);
                    } else {
                        throw new RuntimeException("Copy Content database failed!");
                    }
                } else {
                    // Logs the number of the attempt about to start, so "Retrying... 2" follows
                    // the first failure.
                    FirebaseCrashlytics.getInstance().log("Retrying... " + (i + 1 + 1));
                    FileUtils.deleteFile(resolveDatabaseFile(context));
                }
            }
        }
    }

    public static boolean databaseExists(Context context) {
        return FileUtils.isFile(resolveDatabaseFile(context));
    }

    public static String resolveDatabaseDir(Context context) {
        return FileUtils.getAppDir(context) + "databases/";
    }

    public static String resolveDatabaseFile(Context context) {
        // Uses the name from the last constructor run; before any run the name is null and the
        // path ends in "null".
        return resolveDatabaseDir(context) + contentDbName;
    }

    private static void prepareDatabase(Context context) throws LowDiskSpaceException {
        if (!databaseExists(context)) {
            copyFromAssets(context);
        } else {

            // Replace the copy when its stored version is older than the configured one
            int version = 0;
            // Any failure to open leaves version at 0, which is below any positive configured
            // version and so forces a fresh copy.
            try {
                SQLiteDatabase content = SQLiteDatabase.openDatabase(resolveDatabaseFile(context), null, SQLiteDatabase.OPEN_READONLY);
                version = content.getVersion();
                content.close();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // A file at version 3 with version 4 configured is replaced; at version 4 or above it
            // is kept.
            if (version < contentDbVersion) {
                copyFromAssets(context);
            }
        }

        // Runs after either branch, so a file that was just copied is also opened and queried.
        verifyDatabase(context);
    }


}
