/*
 * Tracks the login state for an attached activity. It starts a guest login when the device is
 * online and no session exists, triggers user-data sync with the server, and wraps guest sign-in
 * through AuthManager. attachActivity must run first, since sync and login use the stored
 * activity. isGuestSession is static and reads only stored preferences.
 */
package com.telvevel.logocore.helpers;

import android.app.Activity;
import android.text.TextUtils;

import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.helpers.sync.SyncManager;
import com.telvevel.logocore.models.responses.AuthResult;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;

public class UserSessionManager {

    public static final String TAG = "x";

    private Activity activity;
    private boolean wasGuest = false;

    public interface SessionHolder {
        UserSessionManager getUserSession();
    }

    private void logSessionState() {
        // Checks only when online. With no Facebook, Google or guest session, it signs in as guest
        // with server sync enabled.
        if (AppUtils.isNetworkAvailable()) {
            boolean isFbLogged = AuthHelper.isFacebookLoggedIn();
            boolean isGoogleLogged = AuthHelper.isGoogleLoggedIn();
            boolean guestSession = isGuestSession();

            LogHelper.logDebug(TAG, "User is logged in with Facebook: " + isFbLogged);
            LogHelper.logDebug(TAG, "User is logged in with Google: " + isGoogleLogged);
            LogHelper.logDebug(TAG, "User is logged in as Guest : " + guestSession);

            if (!isFbLogged && !isGoogleLogged && !guestSession) {
                loginAsGuest(true);
            }
        }
    }

    public static boolean isGuestSession() {

        String authVia = GamePrefs.getAuthVia();
        String authToken = GamePrefs.getAuthToken();

        // A guest session needs authVia exactly "guest" and a non-empty token; a guest entry
        // without a token does not count.
        if (!TextUtils.isEmpty(authVia) &&
                authVia.equals("guest") &&
                !TextUtils.isEmpty(authToken)) {
            return true;
        }

        return false;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;

        logSessionState();
    }

    /**
     * Syncs with a data reset only on a change into a guest session. Because wasGuest starts
     * false, the first call after creation with an existing guest session also triggers it.
     */
    public void onGuestStateChanged() {

        boolean wasGuestOld = wasGuest;
        wasGuest = isGuestSession();

        if (wasGuestOld != wasGuest && wasGuest) {
            syncWithServer(true);
        }
    }

    public void syncUserData() {
        syncWithServer(false);
    }

    private void syncWithServer(boolean resetData) {
        // Does nothing when the activity is null or does not provide a SyncManager.
        if (activity instanceof SyncManager.SyncManagerProvider) {
            LogHelper.logDebug(TAG, "Sync user data with server");
            SyncManager syncManager = ((SyncManager.SyncManagerProvider) activity).getSyncManager();
            syncManager.syncUserIfAllowed(resetData, false);
        }
    }

    public void loginAsGuest(boolean syncOnServer, AuthManager.ResultCallback<Object> callback) {
        // Signs in with the "guest" provider and an empty credential. The AuthResult is discarded,
        // and the optional callback receives null on success.
        AuthManager.getInstance().signIn(activity, "guest", "", syncOnServer, false, new AuthManager.ResultCallback<AuthResult>() {
            @Override
            public void onSuccess(AuthResult result) {

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(String error2) {
                if (callback != null) {
                    callback.onError(error2);
                }
            }
        });
    }

    public void loginAsGuest(boolean syncOnServer) {
        loginAsGuest(syncOnServer, null);
    }
}
