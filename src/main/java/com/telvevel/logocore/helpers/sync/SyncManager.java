/*
 * Decides whether a user progress sync may run and, if so, starts it through UsersSynchronizer
 * with the stored auth token. canSyncNow rejects standalone multiplayer mode, the "default" user
 * id, a null context and sessions that are neither logged in nor guest. Automatic calls also need
 * at least one logo solved since the last sync and are rate limited by a comma-separated list of
 * timestamps in GamePrefs. Any allowed sync, manual or not, records its time there and resets the
 * solved counter.
 */
package com.telvevel.logocore.helpers.sync;

import android.content.Context;
import android.text.TextUtils;

import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.helpers.UserSessionManager;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class SyncManager {
    private static final String logTag = AuthManager.TAG;
    private Context context;
    private int maxSyncsPerWindow = 3;
    private int syncWindowSeconds = 300;

    public interface SyncCallback {
        void onSyncFinished();
    }

    public interface SyncManagerProvider {
        SyncManager getSyncManager();
    }

    public SyncManager(Context context) {
        this.context = context;
    }

    private void triggerUserSync(boolean canShowMessage) {
        String authToken = GamePrefs.getAuthToken();

        if (TextUtils.isEmpty(authToken)) {
            return;
        }

        // A callback is supplied only when the context itself implements SyncCallback.
        SyncCallback callback = context instanceof SyncCallback ? (SyncCallback)context : null;
        UsersSynchronizer.syncUserData(context, authToken, canShowMessage, callback);
    }

    private boolean isConnected() {
        return AuthHelper.isAnyLoggedIn() ||
                UserSessionManager.isGuestSession();
    }

    public void syncUser() {
        syncUserIfAllowed(false, false);
    }

    /**
     * manualTrigger skips the solved-logo check and the rate limit. The network check runs after
     * canSyncNow, so with no network the timestamp is still recorded and the counter reset.
     */
    public void syncUserIfAllowed(boolean manualTrigger, boolean canShowMessage) {
        if (canSyncNow(manualTrigger) && AppUtils.isNetworkAvailable()) {
            triggerUserSync(canShowMessage);
        }
    }

    private boolean canSyncNow(boolean manualTrigger) {
        if (ConfigManager.getInstance().isMultiplayerStandaloneMode()) {
            return false;
        }

        if (User.getInstance().getId().equals("default") ||
                context == null ||
                !isConnected()) {
            return false;
        }
        else if (!manualTrigger && Config.logo_solved_since_last_synced == 0) {
            return false;
        }
        else {
            // Keeps the timestamps of the recent syncs; automatic syncs are limited to
            // maxSyncsPerWindow within syncWindowSeconds.
            long now = System.currentTimeMillis();
            // Entries are millisecond times, oldest first, because new ones are appended at the
            // end.
            String[] lastSyncedTimes = GamePrefs.getLastSyncedTimes().split(",");
            // Example: an oldest entry 120000 ms before now gives (300000 - 120000) / 1000 = 180
            // seconds left.
            long timeLeft = (Long.valueOf(lastSyncedTimes[0]) + syncWindowSeconds * 1000 - now) / 1000;

            LogHelper.logDebug(logTag, "Sync Time Remaining: " + timeLeft + "s");

            // With three entries whose oldest is within the last 300 seconds, an automatic sync is
            // refused. With fewer than three entries, it is allowed.
            if (!manualTrigger && lastSyncedTimes.length >= maxSyncsPerWindow &&
                    Long.valueOf(lastSyncedTimes[0]) > now - syncWindowSeconds * 1000) {
                LogHelper.logDebug(logTag, "Sync prevented: rate limited!");

                return false;
            }

            Config.logo_solved_since_last_synced = 0;

            ArrayList<String> updatedTimes = new ArrayList<>(Arrays.asList(lastSyncedTimes));
            // Keeps at most three entries by dropping the oldest before appending now.
            if (lastSyncedTimes.length >= maxSyncsPerWindow) {
                updatedTimes.remove(0);
            }
            updatedTimes.add(now + "");

            LogHelper.logDebug(logTag, "Sync times: " + TextUtils.join(",", updatedTimes));

            GamePrefs.setLastSyncedTimes(AppUtils.joinWithComma(updatedTimes));

            return true;
        }
    }

    public void clearContext() {
        context = null;
    }
}
