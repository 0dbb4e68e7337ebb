/*
 * Keeps the set of asset file paths found by walking the app's bundled asset folders, so later
 * lookups need not query the asset manager. loadAssets fills the map through the recursive
 * collectAssets. containsAsset converts a path with FileUtils.getPrepackagedPath before looking it
 * up, so stored keys must already be in that converted form.
 */
package com.telvevel.logocore.helpers;

import app.resources.CrashSafeApplication;

import com.telvevel.logocore.utils.LogHelper;

import java.io.IOException;
import java.util.HashMap;

public class AssetPathCache {
    protected static final String TAG = "s";

    // Singleton
    private static volatile AssetPathCache instance = null;
    private HashMap<String, Boolean> assetPaths = new HashMap<>();
    private boolean reuseExisting;

    public AssetPathCache(boolean reuseExisting) {
        this.reuseExisting = reuseExisting;
    }

    /**
     * Double-checked locking on the volatile field builds one shared instance, which starts with
     * reuseExisting off.
     */
    public static AssetPathCache getInstance() {
        if (instance == null) {
            synchronized (AssetPathCache.class) {
                if (instance == null) {
                    instance = new AssetPathCache(false);
                }
            }
        }
        return instance;
    }

    public void setReuseExisting(boolean reuseExisting) {
        this.reuseExisting = reuseExisting;
    }

    public HashMap<String, Boolean> getAssetPaths() {
        return assetPaths;
    }

    public boolean containsAsset(String path) {
        String newPath = FileUtils.getPrepackagedPath(path);

        return assetPaths.containsKey(newPath);
    }

    // Recursively collects the asset file paths under startPath.
    public void loadAssets(String startPath) {
        // With reuse on, an earlier non-empty scan is kept as it is. Without reuse the folders are
        // walked again, and since this method does not clear the map, entries accumulate.
        if (reuseExisting && assetPaths.size() > 0) {
            return;
        }
        collectAssets(startPath);
    }

    private void collectAssets(String startPath) {

        try {
            String[] assetFiles = CrashSafeApplication.getAppContext().getAssets().list(startPath);
            if (assetFiles != null && assetFiles.length > 0) {
                for (String assetFile : assetFiles) {
                    // For example, startPath "logos" and entry "a.png" give "logos/a.png".
                    String fullPath = startPath + "/" + assetFile;
                    // a name with a dot is taken to be a file, anything else a folder
                    if (assetFile.contains(".")) {
                        if (!assetPaths.containsKey(fullPath)) {
                            assetPaths.put(fullPath, true);
                        }
                    } else {
                        collectAssets(fullPath);
                    }
                }
                LogHelper.logDebug(TAG, "loading completed!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
