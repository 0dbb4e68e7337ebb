/*
 * Copies the bundled "prepackaged" asset folder, with all its subfolders, into the cache directory
 * on a background thread, then runs an optional callback on the main thread. doLoad starts the
 * task only when isComplete finds no marker file in the cache directory. doInBackground hands the
 * tree to copyAssetFolder. That method recurses into subfolders and passes each file to copyAsset,
 * which streams the bytes through copyAssetFile.
 */
package com.telvevel.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.telvevel.models.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsLoader extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "AssetsLoader";

    /**
     * isComplete returns true when a file with this name is present in the cache directory, and
     * doLoad then skips the copy.
     */
    public static final String FILE_TO_CHECK = "downloaded_packs.pids";

    public static final String ASSETS_SUBDIR = "prepackaged";

    private CompleteCallback completeCallback;

    private Context context;

    public AssetsLoader(Context context) {
        this(context, null);
    }

    public AssetsLoader(Context context, CompleteCallback completeCallback) {
        this.context = context;
        this.completeCallback = completeCallback;
    }

    /**
     * An AsyncTask instance can be executed only once, so call this at most once per instance
     * while the copy is incomplete.
     */
    public void doLoad() {
        if (!isComplete()) {
            execute();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        long startTime = System.currentTimeMillis();
        // The boolean result of the copy is dropped, so onPostExecute and the callback run whether
        // or not every file was copied.
        copyAssetFolder(context.getAssets(), ASSETS_SUBDIR, Config.getCacheDir());
        Log.d("andrew", "CopyPackImages runtime " + (System.currentTimeMillis() - startTime));

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The callback is optional, and onPostExecute runs it on the main thread after the
        // background copy ends.
        if (completeCallback != null) {
            completeCallback.onComplete();
        }
    }

    public static boolean isComplete() {
        return Utils.isFile(Config.getCacheDir() + "/" + FILE_TO_CHECK);
    }

    /**
     * Returns true only if every nested copy succeeded, and a failure does not stop the loop. An
     * IOException from list makes only this folder return false. For "prepackaged" holding "a.png"
     * and "icons/", a.png goes to copyAsset and icons is copied by a recursive call into toPath +
     * "/icons".
     */
    private static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            String[] files = assetManager.list(fromAssetPath);
            File dir = new File(toPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            boolean res = true;

            // Any name containing a dot is copied as a file, and every other name is treated as a
            // subfolder, so a file without an extension gets the folder path.
            for (String file : files) {
                //noinspection ConstantConditions
                if (file.contains(".")) {
                    res &= copyAsset(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
                } else {
                    res &= copyAssetFolder(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
                }
            }

            return res;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        boolean res;
        try {
            in = assetManager.open(fromAssetPath);
            // FileOutputStream truncates an existing file, so files already in the cache are
            // overwritten.
            new File(toPath).createNewFile();
            out = new FileOutputStream(toPath);
            copyAssetFile(in, out);
            out.flush();
            res = true;
        } catch (IOException e) {
            res = false;
            e.printStackTrace();
        } finally {
            // Both streams are closed here on success and on failure, and errors from close are
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        return res;
    }

    private static void copyAssetFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
