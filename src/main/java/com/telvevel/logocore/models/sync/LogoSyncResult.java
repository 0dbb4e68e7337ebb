package com.telvevel.logocore.models.sync;

/**
 * Outcome of saving a content sync: whether anything changed and the server time of the sync.
 */
public class LogoSyncResult {
    private boolean dataChanged;
    private int lastSyncTime;

    public LogoSyncResult(boolean dataChanged, int lastSyncTime) {
        this.dataChanged = dataChanged;
        this.lastSyncTime = lastSyncTime;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public int getLastSyncTime() {
        return lastSyncTime;
    }
}
