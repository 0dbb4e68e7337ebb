/*
 * Starts at most one background pack download at a time, with a ten-minute gap between starts.
 * startBackgroundDownload first checks the time since lastDownloadTime, then whether any download
 * with value 1 is running. It then asks pickNextPack for a candidate and hands it to
 * ErrorMessages.getInstance().download with that same value 1. lastDownloadTime is shared static
 * state, set only when the download's callbacks report onCancel.
 */
package com.telvevel.logocore.helpers.packdownload;

import android.util.Pair;

import com.telvevel.logocore.helpers.callbacks.empty.EmptyCallbacks;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.LogHelper;

import java.util.ArrayList;

public class PackDownloadBackground {

    /**
     * Starts at 0, so the first call after the process starts always passes the time check.
     */
    private static long lastDownloadTime = 0;

    /**
     * Takes the first pack in the first list that is not downloading. Only when there is none does
     * it look at the second list, and then only while fewer of that list's packs than the limit
     * are downloading. Returns null when neither list gives a pack.
     */
    private static Pack pickNextPack() {
        Pair<ArrayList<Pack>, ArrayList<Pack>> lockedAndUnlocked = Game.packs.getPacksListForDownload();
        final ArrayList<Pack> lockedPacks = lockedAndUnlocked.first;
        final ArrayList<Pack> unlockedPacks = lockedAndUnlocked.second;

        Pack pack = null;

        // 1. look for the next pack of the first list that is not downloading
        for(Pack p: lockedPacks) {
            if(!ErrorMessages.getInstance().isDownloading(p.getPid())) {
                pack = p;
                break;
            }
        }

        // 2. look for the next pack of the second list, within the download limit
        if(pack == null) {

            // The limit is Config.pack_manual_download_limit in offline mode and 3 otherwise; with
            // 3 already downloading, no second-list pack is picked.
            int limit = Config.isOfflineModeEnabled() ? Config.pack_manual_download_limit : 3;
            int currentlyDownloading = ErrorMessages.getInstance().countDownloading(unlockedPacks);
            if(currentlyDownloading < limit) {
                for (Pack p : unlockedPacks) {
                    if (!ErrorMessages.getInstance().isDownloading(p.getPid())) {
                        pack = p;
                        break;
                    }
                }
            }
        }
        return pack;
    }

    public static void startBackgroundDownload() {

        // limit background download
        long delta = System.currentTimeMillis() - lastDownloadTime;
        // 600000 ms is ten minutes. For example, 120000 ms after the last stamp the log shows 480
        // seconds left and nothing starts.
        if(delta < 600000L) {
            LogHelper.logDebug("PackDownloadBGHelper", "Time left to download next pack: " + (600000L - delta)/1000L + " seconds");
            return;
        }

        // validate if download is running
        int currentlyDownloading = ErrorMessages.getInstance().countRunning(1);
        if(currentlyDownloading >= 1) {
            LogHelper.logDebug("PackDownloadBGHelper", "Pack concurrent download limit reached!");
            return;
        }

        final Pack pack = pickNextPack();
        if(pack == null) {
            LogHelper.logDebug("PackDownloadBGHelper", "No pack found to download in background!");
            return;
        }

        // Only onCancel updates the timestamp, so the ten-minute wait is measured from that
        // callback, not from the start of this download.
        downloadPackInBackground(pack, new EmptyCallbacks(){
                    @Override
                    public void onCancel() {
                        lastDownloadTime = System.currentTimeMillis();
                    }
        });
    }

    public static void startDownload(Pack pack) {
        downloadPackInBackground(pack, new EmptyCallbacks());
    }

    public static void downloadPackInBackground(Pack pack, ErrorMessages.Callbacks delegate) {

        LogHelper.logDebug("PackDownloadBGHelper", "DownloadInBackground: Pack ID: " + pack.getPid() + " Name: " + pack.getName());

        // With no network the request is dropped silently, and the delegate receives no callback.
        if (!AppUtils.isNetworkAvailable()) {
            LogHelper.logDebug("PackDownloadBGHelper", "Network not available!");
            return;
        }

        ErrorMessages.getInstance().download(pack, 1, delegate);
    }

}
