package com.telvevel.logocore.helpers;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.telvevel.logocore.helpers.engagement.ActionHost;
import com.telvevel.logocore.helpers.engagement.MatchFlowController;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.models.responses.AuthResult;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.BaseActivity;

import java.util.ArrayList;

import app.resources.CrashSafeApplication;

/**
 * Sign-in state over the Facebook helper (MatchFlowController), the Google helper (ActionHost)
 * and the game server's session (GamePrefs auth via and token). Listeners hear of every change.
 */
public class AuthHelper {

    private BaseActivity activity;
    private MatchFlowController facebookHelper;
    private ActionHost googleHelper;
    private final ArrayList<AuthHelperListener> listeners = new ArrayList<>();
    private boolean wasLoggedIn;
    private boolean listenerAdded;

    public interface AuthHelperProvider {
        AuthHelper getAuthHelper();
    }

    public interface AuthHelperListener {
        void onAuthChanged(AuthHelper helper);
    }

    public AuthHelper(BaseActivity activity, MatchFlowController facebookHelper, ActionHost googleHelper) {
        this.activity = activity;
        this.facebookHelper = facebookHelper;
        this.googleHelper = googleHelper;
    }

    /**
     * A server session counts only with a non-empty auth token.
     */
    private static boolean isLoggedInVia(String via) {
        return via.equals(GamePrefs.getAuthVia()) && !TextUtils.isEmpty(GamePrefs.getAuthToken());
    }

    public static boolean isFacebookLoggedIn() {
        return isLoggedInVia("facebook");
    }

    public static boolean isGoogleLoggedIn() {
        return isLoggedInVia("google");
    }

    /**
     * Also needs the Google account itself on the device, which the leaderboard calls use.
     */
    public static boolean isGoogleLoggedInWithToken() {
        return isGoogleLoggedIn() && GoogleSignIn.getLastSignedInAccount(CrashSafeApplication.getAppContext()) != null;
    }

    public static boolean isAnyLoggedIn() {
        return isFacebookLoggedIn() || isGoogleLoggedIn();
    }

    public void onCreate(Bundle savedInstanceState) {
        wasLoggedIn = isAnyLoggedIn();
    }

    /**
     * Tells the listeners when the login state changed since the last look, e.g. while another
     * screen was in front, or when a listener came since the last notice: MainFragment registers
     * before it has its view and looks here when it resumes.
     */
    public void onPause() {
        if (listenerAdded || wasLoggedIn != isAnyLoggedIn()) {
            notifyAuthChanged();
        }
    }

    public void unregisterListeners() {
        listeners.clear();
    }

    public void addListener(AuthHelperListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listenerAdded = true;
        }
    }

    public void removeListener(AuthHelperListener listener) {
        listeners.remove(listener);
    }

    public void notifyAuthChanged() {
        wasLoggedIn = isAnyLoggedIn();
        listenerAdded = false;
        for (AuthHelperListener listener : new ArrayList<>(listeners)) {
            listener.onAuthChanged(this);
        }
    }

    public void loginWithFacebook(String source) {
        AppUtils.runIfOnline(activity, () -> facebookHelper.start(source));
    }

    public void loginWithGoogle(String source) {
        AppUtils.runIfOnline(activity, () -> googleHelper.loginFromUser(source));
    }

    /**
     * Logs out of Facebook and Google; the server drops the session and hands back a guest one.
     */
    public void refresh() {
        if (isFacebookLoggedIn()) {
            facebookHelper.logOut();
        }
        if (isGoogleLoggedIn()) {
            googleHelper.logOut();
        }

        AuthManager.getInstance().signInAsGuest(activity, new AuthManager.ResultCallback<AuthResult>() {
            @Override
            public void onSuccess(AuthResult result) {
                notifyAuthChanged();
            }

            @Override
            public void onError(String message) {
                notifyAuthChanged();
            }
        });
    }

    /**
     * Gets a new server token for the current login: Facebook or Google, else guest.
     */
    public void updateAuthToken(boolean syncOnServer) {
        if (isFacebookLoggedIn()) {
            facebookHelper.login(syncOnServer);
        } else if (isGoogleLoggedIn()) {
            googleHelper.login(syncOnServer);
        } else {
            activity.getUserSession().loginAsGuest(syncOnServer);
        }
    }

    public MatchFlowController getFacebookManager() {
        return facebookHelper;
    }

    public ActionHost getGoogleHelper() {
        return googleHelper;
    }
}
