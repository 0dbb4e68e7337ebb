/*
 * Static file and path helpers: read and write whole text files, test, create and delete paths,
 * list bundled assets, and report free space on the data partition. It also maps remote image URLs
 * to local locations, using the CDN URLs from ConfigManager. getPrepackagedPath gives the matching
 * bundled asset path, and getCachePath gives the on-disk cache path. I/O failures in reading and
 * writing are recorded to Crashlytics and returned as an empty string or false instead of being
 * thrown.
 */
package com.telvevel.logocore.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.models.config.ConfigManager;

import app.resources.CrashSafeApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class FileUtils {

    public static String getAppDir(Context context) {
        // The parent of the files directory is the app's private data root; the trailing slash
        // lets callers append names directly.
        return context.getFilesDir().getParentFile().getPath() + "/";
    }

    /**
     * Cuts the path at the last occurrence of its own file name, keeping the separator, e.g.
     * "/a/b/c.txt" gives name "c.txt" and result "/a/b/".
     */
    public static String getParentDir(String filePath) {
        String justFile = getFileName(filePath);
        return removeSuffix(filePath, justFile);
    }

    public static String getFileName(String filePath) {
        File file = new File(filePath);
        return file.getName();
    }

    /**
     * Line terminators are dropped because readLine strips them and nothing is appended, so a file
     * holding "a\nb" yields "ab". A missing path or a directory yields "".
     */
    public static String readFile(String filePath) {

        if (!isFile(filePath)) {
            return "";
        }

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(filePath));

            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }

            // The finally block closes the reader again; a second close on a closed reader has no
            // effect.
            reader.close();

            return sb.toString();
        } catch (IOException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return "";
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Always returns a new mutable list; an IOException or a null result from AssetManager.list
     * both give an empty list.
     */
    public static ArrayList<String> listAssets(String assetsFolder) {

        AssetManager assets = CrashSafeApplication.getAppContext().getResources().getAssets();

        String [] assetList = new String[0];
        try {
            assetList = assets.list(assetsFolder);
        } catch (IOException e) {

            e.printStackTrace();
        }

        return assetList != null ? new ArrayList<>(Arrays.asList(assetList)) : new ArrayList<String>();
    }

    /**
     * With CDN URL U, the input U + "logos/a.png" gives "prepackaged/logos/a.png". An input
     * without U gives "", which PrepackagedImageLoader treats as having no bundled copy.
     */
    public static String getPrepackagedPath(String fullCachePath) {

        if (fullCachePath.contains(ConfigManager.getInstance().getCdnUrl())) {
            int pos = fullCachePath.indexOf(ConfigManager.getInstance().getCdnUrl()) + ConfigManager.getInstance().getCdnUrl().length();
            String relativePath = fullCachePath.substring(pos);

            relativePath = "prepackaged/" + relativePath;
            return relativePath;
        }

        return "";
    }

    /**
     * The three prefixes are tried in order and the first one found wins; the third maps to a
     * separate mp_images folder. replaceFirst reads each configured URL as a regular expression,
     * so the match follows regex rules.
     */
    public static String getCachePath(String cdnPath) {

        String imagesDir = AppInfo.getInstance().getCacheDir() + "/";
        String result;

        if (cdnPath.indexOf(ConfigManager.getInstance().getCdnUrl()) >= 0) {
            result = cdnPath.replaceFirst(ConfigManager.getInstance().getCdnUrl(), imagesDir);
        } else if (cdnPath.indexOf(ConfigManager.getInstance().getCdnUrl2()) >= 0) {
            result  = cdnPath.replaceFirst(ConfigManager.getInstance().getCdnUrl2(), imagesDir);
        } else if (cdnPath.indexOf(ConfigManager.getInstance().getMpImagesHttpsCdnUrl()) >= 0) {

            String mpImagesDir = AppInfo.getInstance().getCacheDir() + "/mp_images/";

            result = cdnPath.replaceFirst(ConfigManager.getInstance().getMpImagesHttpsCdnUrl(), mpImagesDir);
        } else  {

            /*
             *  Web path
             */
            String encoded = String.valueOf(cdnPath.hashCode());

            result = imagesDir + "web_images/" + encoded;
        }

        return result;
    }

    public static boolean isDirectory(String directory) {
        File dirObject = new File(directory);
        return dirObject.isDirectory();
    }

    public static boolean isFile(String path) {
        File file = new File(path);
        return file.isFile();
    }

    public static boolean isValidFile(String fileName) {
        File file = new File(fileName);
        // Files of 50 bytes or fewer count as invalid, as do missing paths and directories.
        return file.isFile() && file.length() > 50;
    }

    public static boolean makeDirs(String directory) {
        File dirobj = new File(directory);
        // mkdirs returns false when the directory already exists, so false does not by itself mean
        // failure.
        return dirobj.mkdirs();
    }

    /**
     * Cuts at the last match wherever it lies, not only at the end, e.g. removeSuffix("x.txt.bak",
     * "txt") returns "x.".
     */
    public static String removeSuffix(String source, String suffix) {
        int pos = source.lastIndexOf(suffix);
        if (pos >= 0) {
            return source.substring(0, pos);
        }

        return source;
    }

    /** Closes c if it is not null; an error on closing is ignored. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * FileWriter truncates any existing file. Closing the BufferedWriter flushes the content, and
     * the finally block closes the underlying FileWriter again on every path.
     */
    public static boolean writeFile(String path, String content) {

        FileWriter fWriter = null;
        try {
            fWriter = new FileWriter(path);
            BufferedWriter writer = new BufferedWriter(fWriter);
            writer.write(content);

            writer.close();

            return true;
        } catch (IOException ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        } finally {
            closeQuietly(fWriter);
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return deleteFile(file);
    }

    /**
     * The boolean returned by File.delete is not used, so this returns true unless delete throws;
     * for a missing file it still returns true.
     */
    public static boolean deleteFile(File file) {
        boolean result;
        try {
            file.delete();
            result = true;
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getFreeSpace() {

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        long bytesAvailable;
        // API 18 is JELLY_BEAN_MR2. On older versions the int counts are widened to long before
        // multiplying, because for example 4096 * 1,000,000 blocks is about 4.1e9, which exceeds
        // the int range.
        if (Build.VERSION.SDK_INT >= 18) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        }

        return bytesAvailable;
    }


}
