/*
 * Starts downloads the user asks for and relays their progress to a single PackDownloadListener.
 * downloadPack checks, in order, that the pack is not already downloading, that a locked pack
 * stays under the manual download limit, and that it is the next locked pack in its list. It then
 * starts the download with value 5 through a PackDownloadForwarder, which reads the listener field
 * at each callback. The controller is a lazily created singleton, and setting a listener replaces
 * the previous one.
 */
package com.telvevel.logocore.helpers.packdownload;

import android.app.Activity;
import android.util.Pair;

import com.telvevel.logocore.helpers.DialogHelper;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class PackDownloadController {

    public interface PackDownloadListener {
        void onStarted(Pack pack);
        void onProgress(Pack pack, int value);
        void onFinished(Pack pack, boolean isRunning);
        void onCancelled(Pack pack);
        void onError(Pack pack, int errCode);
    }

    private static PackDownloadController instance;
    public static PackDownloadController getInstance() {
        if (instance == null) {
            instance = new PackDownloadController();
        }
        return instance;
    }

    /**
     * Package-private so that PackDownloadForwarder can read it. It may be null, and every use
     * checks for that.
     */
    PackDownloadListener listener;

    public void setListener(PackDownloadListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void downloadPack(final Activity activity, final Pack pack) {

        if (activity == null) {
            return;
        }

        // 1. Pack is already downloading: notify the listener and stop.
        if (ErrorMessages.getInstance().isDownloading(pack.getPid())) {
            if (listener != null) {
                listener.onCancelled(pack);
            }
            return;
        }

        // 2. Locked pack: check the manual download limit and the first locked pack still to download
        if (pack.isLocked()) {
            Pair<ArrayList<Pack>, ArrayList<Pack>> lockedAndUnlocked = Game.packs.getPacksListForDownload(pack.getTid());
            ArrayList<Pack> unlockedPacks = lockedAndUnlocked.second;
            // Counts the second-list packs that have status 5. At or above
            // Config.pack_manual_download_limit a message is shown and nothing starts.
            int downloading = ErrorMessages.getInstance().countWithStatus(unlockedPacks, 5);
            if (downloading >= Config.pack_manual_download_limit) {
                String alertTitle = ResourcesHelper.getString(R.string.packDownloadLimitMessage);
                DialogHelper.showSuccess(activity, alertTitle);
                return;
            }

            // The first locked pack in list order without status 5 must be the requested pack,
            // compared by reference. If another pack comes first, its name goes into the message
            // and the request stops, so locked packs download in list order.
            for (Pack downloadingPack: unlockedPacks) {
                if (downloadingPack.isLocked() && !ErrorMessages.getInstance().hasStatus(downloadingPack, 5)) {
                    boolean isCurrentPack = pack == downloadingPack;
                    if (!isCurrentPack) {
                        String alertTitle = ResourcesHelper.getString(R.string.lockedPackDownloadingMessage);
                        alertTitle = alertTitle.replace("[pack_name]", downloadingPack.getName());
                        DialogHelper.showSuccess(activity, alertTitle);
                        return;
                    }
                    break;
                }
            }
        }


        // 3. start download
        EventLogger.logSimpleEvent(activity, "offline_mode_download");
        AppUtils.runIfOnline(activity, () -> {

            ErrorMessages.getInstance().download(pack, 5, new PackDownloadForwarder(PackDownloadController.this, pack));
        });
    }
}
