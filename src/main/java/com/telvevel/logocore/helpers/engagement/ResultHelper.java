package com.telvevel.logocore.helpers.engagement;

import android.content.Intent;

import com.telvevel.logocore.helpers.AssetPathCache;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.views.MainActivity;

/**
 * Loads the list of images bundled under assets/prepackaged (AssetPathCache), which
 * MainActivity runs off the main thread, and takes the activity results meant for it.
 */
public class ResultHelper {
    public static final String TAG = "ResultHelper";

    private MainActivity activity;

    public interface ResultHelperProvider {
        ResultHelper getResultHelper();
    }

    public ResultHelper(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when the list is already loaded.
     */
    public void loadAssetFile() {
        long startTime = System.currentTimeMillis();
        AssetPathCache.getInstance().loadAssets("prepackaged");
        LogHelper.logDebug(TAG, "Assets: " + AssetPathCache.getInstance().getAssetPaths().size()
                + " in " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * No screen started from here waits for a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logDebug(TAG, "Activity result " + requestCode + ": " + resultCode);
    }
}
