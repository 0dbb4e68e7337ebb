/*
 * Prepares and upgrades the users database, which holds what the user generates. The constructor
 * stores the configured file name in a static field and passes name and version to
 * SQLiteOpenHelper. It copies the bundled asset only when no file exists yet, so an existing file
 * is never replaced here. Schema changes run in onUpgrade when SQLiteOpenHelper opens a file whose
 * version is below the configured one. Each step whose threshold is above the old version is
 * applied.
 */
package com.telvevel.logocore.helpers.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.FileUtils;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.utils.LowDiskSpaceException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UsersDbHelper extends SQLiteOpenHelper {

    // User generated operations
    private static String usersDbName;

    public UsersDbHelper(Context c) throws LowDiskSpaceException {
        super(c, ConfigManager.getInstance().getUsersDbName(), null, ConfigManager.getInstance().getUsersDbVersion());
        usersDbName = ConfigManager.getInstance().getUsersDbName();
        ConfigManager.getInstance().getUsersDbVersion();

        // Must run after usersDbName is set, because the path helpers read it.
        prepareDatabase(c);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    /**
     * Migrations
     *
     *  below 2:
     *      - dropping the content tables and USERSTATS
     *      - adding clues in HINTS table
     *  below 3:
     *      - creating the USERS_GOOGLE table
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps add up: opening from version 1 runs both blocks in order, from 2 only the
        // USERS_GOOGLE creation, and from 3 neither.
        if (oldVersion < 2) {
            // Dropping content tables
            db.execSQL("DROP TABLE IF EXISTS LOGOS");
            db.execSQL("DROP TABLE IF EXISTS LEVELS");
            db.execSQL("DROP TABLE IF EXISTS PACKS");
            db.execSQL("DROP TABLE IF EXISTS TYPES");

            db.execSQL("DROP TABLE IF EXISTS USERSTATS");

            // No default is given, so existing HINTS rows get NULL in the new CLUES column.
            db.execSQL("ALTER TABLE HINTS ADD CLUES INTEGER");
        }

        if (oldVersion < 3) {
            db.execSQL("CREATE TABLE `USERS_GOOGLE` (`UID` INTEGER NOT NULL,`GUID` TEXT NOT NULL,PRIMARY KEY(UID,GUID))");
        }
    }

    /**
     * Copies assets/databases/<usersDbName> in 1 KB chunks, with at most two attempts. If the
     * first attempt fails, the partial file is deleted and the copy is retried. If the second
     * fails, it throws LowDiskSpaceException when less than 100 MB is free, and RuntimeException
     * otherwise. Unlike the content copy, it leaves sync state alone and closes the streams in a
     * finally block after every attempt.
     */
    private static void copyFromAssets(Context context) throws LowDiskSpaceException {
        // Try up to 2 times

        for (int i = 0; i < 2; i++) {
            InputStream is = null;
            OutputStream os = null;
            try {
                AssetManager am = context.getAssets();

                is = am.open("databases/" + usersDbName);

                FileUtils.makeDirs(resolveDatabaseDir(context));

                os = new FileOutputStream(resolveDatabaseFile(context));

                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }

                os.flush();
                os.close();
                is.close();
                break;
            } catch (IOException e) {
                if (i + 1 >= 2) {
                    // Free Disk Space
                    long availableSpace = FileUtils.getFreeSpace();
                    if (availableSpace <100 * 1024 * 1024) {
                        throw new LowDiskSpaceException(e);
                    } else {
                        throw new RuntimeException("Copy User database failed!");
                    }

                } else {
                    // Logs the number of the attempt about to start, for example 2.
                    FirebaseCrashlytics.getInstance().log("Retrying... " + (i + 1 + 1));
                    FileUtils.deleteFile(resolveDatabaseFile(context));
                }
            } finally {
                FileUtils.closeQuietly(os);
                FileUtils.closeQuietly(is);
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
        // If no constructor has set the name, the path ends in "null".
        return resolveDatabaseDir(context) + usersDbName;
    }

    /**
     * It is public, but it reads usersDbName, so it resolves the right file only after a
     * constructor has set the name. An existing file is kept as it is, with its user data.
     */
    public static void prepareDatabase(Context context) throws LowDiskSpaceException {
        if (!databaseExists(context)) {
            copyFromAssets(context);
        }
    }

}
