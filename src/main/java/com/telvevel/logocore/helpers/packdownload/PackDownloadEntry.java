/*
 * Tracks one pack's download as a map from image URL to a status code, plus a count of errors per
 * error code. isComplete treats status 0 as not done, getProgress counts status 1, and
 * updateStatus counts an error for status 2. updateStatus records changes only after
 * setStarted(true).
 */
package com.telvevel.logocore.helpers.packdownload;

import com.telvevel.logocore.utils.LogHelper;

import java.util.HashMap;

public class PackDownloadEntry {

    public int packId;

    private boolean started;

    public HashMap<String, Integer> statuses;

    public HashMap<Integer, Integer> errorCounts;

    public ErrorMessages.Callbacks callback;

    public int total;

    public PackDownloadEntry(int packId, int total, HashMap<String, Integer> statuses, ErrorMessages.Callbacks callback) {
        this.packId = packId;
        this.total = total;
        // The map is stored as passed, not copied, so the caller and this entry see the same
        // entries.
        this.statuses = statuses;
        this.callback = callback;
        this.started = false;
        this.errorCounts = new HashMap<>();
    }

    public PackDownloadEntry(int packId, int total, boolean isResume, ErrorMessages.Callbacks callback) {
        this.packId = packId;
        this.total = total;
        this.callback = callback;
        this.started = false;
        this.statuses = new HashMap<>();
        this.errorCounts = new HashMap<>();
    }

    public int getErrorCount(int error) {
        Integer count = errorCounts.get(error);
        return count != null ? count : 0;
    }

    public synchronized void updateStatus(String url, int statusCode, int errorCode) {
        // Updates that arrive before setStarted(true) are dropped.
        if (started) {
            statuses.put(url, statusCode);
            // Each status-2 update increments the counter of its error code; two failures with
            // code 503 leave errorCounts as {503=2}.
            if (statusCode == 2) {
                Integer count = errorCounts.get(errorCode);
                errorCounts.put(errorCode, count != null ? ++count : 1);
            }
        }
    }

    public boolean hasErrors() {
        return errorCounts.size() > 0;
    }

    public boolean isComplete() {
        // True when no URL still has status 0, including when the map is empty.
        for(Integer status: statuses.values()) {
            if(status == 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public int getProgress() {
        int current = 0;
        for(Integer status: statuses.values()) {
            if(status == 1) {
                current +=1;
            }
        }

        double cur_d = (double)current;
        double total_d = (double)statuses.size();
        // The percentage of URLs with status 1: 3 of 8 gives 37.5, rounded to 38. With an empty
        // map, 0/0 is NaN, and Math.round turns it into 0.
        double percent = (cur_d/total_d) * 100D;

        LogHelper.logDebug("PackDownloader.PackDownloadEntry", "Progress: " + current + "/" + statuses.size() + ", " + Math.round(percent));

        return (int)Math.round(percent);
    }

}
