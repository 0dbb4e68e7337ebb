/*
 * Runs image downloads, either for a pack or for a single ad-hoc URL list, and maps error codes to
 * dialog texts. getImageDownloadInfo keeps only URLs that are neither bundled nor cached. Each
 * download starts one ImageDownloader request per such URL. Every result is folded into a
 * PackDownloadEntry under the instance monitor, and callers are notified after the lock is
 * released. A finished or cancelled entry is unlisted, and the identity checks in the result
 * handlers drop any results that arrive later. downloadedPids caches packs found complete until
 * onContentUpdated clears them.
 */
package com.telvevel.logocore.helpers.packdownload;

import android.text.TextUtils;
import android.util.Pair;

import com.telvevel.logocore.helpers.AssetPathCache;
import com.telvevel.logocore.helpers.FileUtils;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Pack downloader singleton: downloads the missing images of a pack (or of any URL list) through
 * ImageDownloader and reports to the caller's callbacks, which run on OkHttp's worker threads.
 * Each pack download carries the status it was started with: 1 background, 5 manual, 10 loader.
 * Error codes are ImageDownloader's (501-506).
 */
public class ErrorMessages {
    public static final String TAG = "PackDownloader";

    /** Tag of the URL-list download, which cancel(-111) stops. */
    private static final int IMAGES_TAG = -111;

    /**
     * download calls onCancel once the requests are about to start, and onProgress after every
     * image. It then calls either onComplete or onError once. Only cancel calls onToggle(false).
     */
    public interface Callbacks {
        /** The download started. */
        void onCancel();
        /** Every image is there. */
        void onComplete();
        void onProgress(int progress);
        void onError(int error);
        /** The download stopped before the end (false), e.g. cancelled. */
        void onToggle(boolean isRunning);
    }

    /**
     * onStarted always comes first, even when nothing is missing; in that case it is followed
     * straight away by onProgress(100) and onComplete.
     */
    public interface DownloadListener {
        void onProgress(int progress);
        void onComplete();
        void onError(int errorCode);
        void onStarted();
        void onStopped(boolean cancelled);
    }

    private static ErrorMessages instance;

    public static synchronized ErrorMessages getInstance() {
        if (instance == null) {
            instance = new ErrorMessages();
        }
        return instance;
    }

    /**
     * Running pack downloads by pid. Keys are added to and removed from entryStatuses together
     * with this map.
     */
    private final HashMap<Integer, PackDownloadEntry> entries = new HashMap<>();
    private final HashMap<Integer, Integer> entryStatuses = new HashMap<>();
    private final HashSet<Integer> downloadedPids = new HashSet<>();

    /**
     * The single URL-list download. A new call replaces both fields, so only one runs at a time.
     */
    private PackDownloadEntry imagesEntry;
    private DownloadListener imagesListener;

    // Error texts

    public static String getTitle(int err) {
        // 501 and 502 share the no-connection title; every other code gets the generic title.
        switch (err) {
            case 501:
            case 502:
                return ResourcesHelper.getString(R.string.errorNoConnection);
            default:
                return ResourcesHelper.getString(R.string.errorDialogTitle);
        }
    }

    public static String getMessage(int err) {
        switch (err) {
            case 501:
            case 502:
                return ResourcesHelper.getString(R.string.noConnectionMessage);
            case 503:
                return ResourcesHelper.getString(R.string.errorServer);
            case 504:
                return ResourcesHelper.getString(R.string.pack_download_storage_full);
            // Any other code, including 505 and 506, gets the generic message.
            default:
                return ResourcesHelper.getString(R.string.errorGeneric);
        }
    }

    /**
     * first: the number of images not yet on disk nor bundled (Integer); second: their URLs.
     */
    public static Pair<Integer, ArrayList<String>> getImageDownloadInfo(ArrayList<String> urls) {
        ArrayList<String> missing = new ArrayList<>();
        for (String url : urls) {
            // Empty entries and repeats are skipped, so each URL counts once. For example, [a, a,
            // "", b] with nothing stored gives (2, [a, b]).
            if (TextUtils.isEmpty(url) || missing.contains(url)) {
                continue;
            }
            // A URL counts as present when it is bundled in assets or already a file at its cache
            // path.
            if (!AssetPathCache.getInstance().containsAsset(url) && !FileUtils.isFile(FileUtils.getCachePath(url))) {
                missing.add(url);
            }
        }
        return new Pair<>(missing.size(), missing);
    }

    // State

    public synchronized boolean isDownloading(int pid) {
        return entries.containsKey(pid);
    }

    public synchronized boolean hasStatus(Pack pack, int status) {
        Integer entryStatus = entryStatuses.get(pack.getPid());
        return entryStatus != null && entryStatus == status;
    }

    public synchronized int countWithStatus(ArrayList<Pack> packs, int status) {
        int count = 0;
        for (Pack pack : packs) {
            if (hasStatus(pack, status)) {
                count++;
            }
        }
        return count;
    }

    public synchronized int countDownloading(ArrayList<Pack> packs) {
        int count = 0;
        for (Pack pack : packs) {
            if (isDownloading(pack.getPid())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts over all running pack downloads, not just a given list.
     */
    public synchronized int countRunning(int status) {
        int count = 0;
        for (Integer entryStatus : entryStatuses.values()) {
            if (entryStatus == status) {
                count++;
            }
        }
        return count;
    }

    /**
     * Null unless the pack is downloading with that status.
     */
    public synchronized PackDownloadEntry getDownloadEntry(int pid, int status) {
        Integer entryStatus = entryStatuses.get(pid);
        return entryStatus != null && entryStatus == status ? entries.get(pid) : null;
    }

    /**
     * The lock covers only the cache reads. The disk scan runs outside it so that it does not
     * block download results. A false result is not cached, so an incomplete pack is scanned again
     * on each call.
     */
    public boolean isPackDownloaded(int pid) {
        synchronized (this) {
            if (downloadedPids.contains(pid)) {
                return true;
            }
        }

        // An unknown pid counts as not downloaded.
        Pack pack = Game.packs.getPack(pid);
        if (pack == null) {
            return false;
        }

        boolean downloaded = getImageDownloadInfo(Game.logos.getAllPackImages(pack)).first == 0;
        if (downloaded) {
            synchronized (this) {
                downloadedPids.add(pid);
            }
        }
        return downloaded;
    }

    /**
     * New content may bring new images, so these packs are checked again on the next question.
     */
    public synchronized void onContentUpdated(HashSet<Integer> pids) {
        downloadedPids.removeAll(pids);
    }

    // Pack downloads

    public void download(Pack pack, int status, Callbacks callbacks) {
        download(pack, status, getImageDownloadInfo(Game.logos.getAllPackImages(pack)), callbacks);
    }

    /**
     * errorInfo is a result of getImageDownloadInfo for the pack's images. A pack that is already
     * downloading keeps its download; the new callbacks and status replace the old ones.
     */
    @SuppressWarnings("unchecked")
    public void download(Pack pack, int status, Pair errorInfo, Callbacks callbacks) {
        final int pid = pack.getPid();
        final ArrayList<String> urls = (ArrayList<String>) errorInfo.second;
        final PackDownloadEntry entry;

        // Checking for and registering the entry under one lock means two calls for the same pack
        // start only one download.
        synchronized (this) {
            PackDownloadEntry running = entries.get(pid);
            // A running download keeps its URLs and progress. The new callbacks get no onCancel
            // and hear only the results still to come.
            if (running != null) {
                running.callback = callbacks;
                entryStatuses.put(pid, status);
                return;
            }

            // Nothing is missing, so the pack is marked downloaded. onComplete is then sent below
            // with no onCancel or onProgress.
            if (urls.isEmpty()) {
                downloadedPids.add(pid);
                entry = null;
            } else {
                // Each URL starts at 0; results set it to 1 on success or 2 on failure.
                HashMap<String, Integer> statuses = new HashMap<>();
                for (String url : urls) {
                    statuses.put(url, 0);
                }
                entry = new PackDownloadEntry(pid, urls.size(), statuses, callbacks);
                entry.setStarted(true);
                entries.put(pid, entry);
                entryStatuses.put(pid, status);
            }
        }

        // Callbacks run after the lock is released, so the monitor is not held while caller code
        // runs.
        if (entry == null) {
            callbacks.onComplete();
            return;
        }

        LogHelper.logDebug(TAG, "Download pack " + pid + ": " + urls.size() + " images, status " + status);
        callbacks.onCancel();

        // Each request is tagged with the pid so that cancel(pid) can stop them together. Each
        // result returns with the entry captured here.
        for (final String url : urls) {
            ImageDownloader.downloadImage(url, pid, (success, errorCode) -> onPackImageResult(entry, url, success, errorCode));
        }
    }

    private void onPackImageResult(PackDownloadEntry entry, String url, boolean success, int errorCode) {
        Callbacks callbacks;
        boolean finished;

        synchronized (this) {
            // A cancelled download is no longer listed; its late results are dropped.
            if (entries.get(entry.packId) != entry) {
                return;
            }
            entry.updateStatus(url, success ? 1 : 2, errorCode);
            callbacks = entry.callback;
            // On the last result the pack is unlisted. Only an error-free run is cached as
            // downloaded, so a failed pack is scanned again later.
            finished = entry.isComplete();
            if (finished) {
                entries.remove(entry.packId);
                entryStatuses.remove(entry.packId);
                if (!entry.hasErrors()) {
                    downloadedPids.add(entry.packId);
                }
            }
        }

        if (callbacks == null) {
            return;
        }

        // Progress is reported for every result, including the last one, before onComplete or
        // onError.
        callbacks.onProgress(entry.getProgress());
        if (finished) {
            if (entry.hasErrors()) {
                callbacks.onError(mostFrequentError(entry));
            } else {
                callbacks.onComplete();
            }
        }
    }

    /**
     * Returns the error code with the highest count, for example 501 for counts {501:3, 503:1}. On
     * a tie, HashMap iteration order decides. Returns 0 when there are no counts.
     */
    private static int mostFrequentError(PackDownloadEntry entry) {
        int error = 0;
        int maxCount = 0;
        for (Map.Entry<Integer, Integer> errorCount : entry.errorCounts.entrySet()) {
            if (errorCount.getValue() > maxCount) {
                maxCount = errorCount.getValue();
                error = errorCount.getKey();
            }
        }
        return error;
    }

    // URL list downloads

    /**
     * Downloads the images of urls that are missing. A second call replaces the first one's
     * listener.
     */
    @SuppressWarnings("unchecked")
    public void download(ArrayList<String> urls, DownloadListener listener) {
        // The disk checks run before taking the lock.
        final ArrayList<String> missing = (ArrayList<String>) getImageDownloadInfo(urls).second;
        final PackDownloadEntry entry;

        synchronized (this) {
            // Replacing imagesEntry here makes onImageResult drop late results from any earlier
            // list.
            imagesListener = listener;
            if (missing.isEmpty()) {
                imagesEntry = null;
                entry = null;
            } else {
                HashMap<String, Integer> statuses = new HashMap<>();
                for (String url : missing) {
                    statuses.put(url, 0);
                }
                // The listener is held in imagesListener rather than in the entry, so the entry's
                // callback stays null.
                entry = new PackDownloadEntry(IMAGES_TAG, missing.size(), statuses, null);
                entry.setStarted(true);
                imagesEntry = entry;
            }
        }

        listener.onStarted();
        if (entry == null) {
            listener.onProgress(100);
            listener.onComplete();
            return;
        }

        for (final String url : missing) {
            // Every request shares the tag -111, so cancel(-111) stops them all at once.
            ImageDownloader.downloadImage(url, IMAGES_TAG, (success, errorCode) -> onImageResult(entry, url, success, errorCode));
        }
    }

    private void onImageResult(PackDownloadEntry entry, String url, boolean success, int errorCode) {
        DownloadListener listener;
        boolean finished;

        synchronized (this) {
            if (imagesEntry != entry) {
                return;
            }
            entry.updateStatus(url, success ? 1 : 2, errorCode);
            listener = imagesListener;
            finished = entry.isComplete();
            if (finished) {
                // Both fields are cleared on completion, so a later cancel(-111) finds no listener
                // and sends no onStopped.
                imagesEntry = null;
                imagesListener = null;
            }
        }

        if (listener == null) {
            return;
        }

        listener.onProgress(entry.getProgress());
        if (finished) {
            if (entry.hasErrors()) {
                listener.onError(mostFrequentError(entry));
            } else {
                listener.onComplete();
            }
        }
    }

    // Cancelling

    /**
     * id is a pack id, or -111 for the URL-list download. Running requests of that id are
     * cancelled and its callbacks hear onToggle(false) / onStopped(true).
     */
    public void cancel(int id) {
        Callbacks callbacks = null;
        DownloadListener listener = null;

        // State is removed under the lock, and the requests are cancelled and listeners told only
        // after it is released. A cancelled pack is never added to downloadedPids.
        synchronized (this) {
            if (id == IMAGES_TAG) {
                listener = imagesListener;
                imagesEntry = null;
                imagesListener = null;
            } else {
                PackDownloadEntry entry = entries.remove(id);
                entryStatuses.remove(id);
                if (entry != null) {
                    callbacks = entry.callback;
                }
            }
        }

        // This runs even when nothing was listed for id. Results already in flight land on an
        // unlisted entry and are ignored.
        ImageDownloader.cancelRequestsByTag(id);

        if (callbacks != null) {
            callbacks.onToggle(false);
        }
        if (listener != null) {
            listener.onStopped(true);
        }
    }
}
