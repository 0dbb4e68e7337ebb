package com.telvevel.logocore.helpers.engagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.hints.HintManager;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.models.responses.AuthResult;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.views.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Facebook login: drives the Facebook login through one CallbackManager, then signs in to the game
 * server with the Facebook token. Holds at most one result callback, set by setCallback and
 * dropped by release.
 */
public class MatchFlowController {
    public static final String TAG = "MatchFlowController";

    private static final ArrayList<String> READ_PERMISSIONS = new ArrayList<>(Arrays.asList("public_profile", "user_friends"));

    private BaseActivity activity;
    private CallbackManager callbackManager;
    private AuthManager.ResultCallback callback;
    private String source;

    public interface MatchFlowHost {
        MatchFlowController getMatchFlowController();
    }

    public MatchFlowController(BaseActivity activity) {
        this.activity = activity;
    }

    public static boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    public static Profile getCurrentUser() {
        return Profile.getCurrentProfile();
    }

    /**
     * Null when there is no Facebook login.
     */
    public static String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null ? accessToken.getToken() : null;
    }

    public void onCreate(Bundle savedInstanceState) {
        callbackManager = CallbackManager.Factory.create();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        // A Facebook login that expired while paused leaves the server session as it is; the
        // next server error with action "reauth" logs in again.
        if (!isLoggedIn()) {
            LogHelper.logDebug(TAG, "Facebook access token is missing or expired");
        }
    }

    public void onPause() {
        // The login callback stays registered: the Facebook login screen itself pauses the
        // activity, and its result arrives through onActivityResult.
    }

    public void onDestroy() {
        release();
        activity = null;
    }

    /**
     * Receives the outcome of the next login started with start(). A cancelled Facebook login
     * reports the error "facebook_login_cancelled".
     */
    public void setCallback(AuthManager.ResultCallback callback) {
        this.callback = callback;
    }

    public void release() {
        callback = null;
    }

    /**
     * Logs in with Facebook and then on the game server. source names the screen for analytics.
     */
    public void start(String source) {
        start(source, true);
    }

    private void start(String source, final boolean syncOnServer) {
        this.source = source;
        EventLogger.logLogin(activity, "facebook", source);

        if (isLoggedIn()) {
            signInToServer(getAccessToken(), syncOnServer);
            return;
        }

        logIn(activity, READ_PERMISSIONS, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signInToServer(loginResult.getAccessToken().getToken(), syncOnServer);
            }

            @Override
            public void onCancel() {
                reportError("facebook_login_cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.logErrorMessage(TAG, "Facebook login failed: " + error.getMessage());
                reportError(error.getMessage());
            }
        });
    }

    /**
     * Signs in to the game server again with the current Facebook token, or starts a Facebook
     * login when there is none.
     */
    public void login(boolean syncOnServer) {
        if (isLoggedIn()) {
            signInToServer(getAccessToken(), syncOnServer);
        } else {
            start(source, syncOnServer);
        }
    }

    /**
     * Asks Facebook for the given permissions; the result goes to facebookCallback only.
     */
    public void logIn(Activity activity, ArrayList<String> permissions, FacebookCallback<LoginResult> facebookCallback) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    private void signInToServer(String facebookToken, boolean syncOnServer) {
        if (activity == null) {
            return;
        }

        AuthManager.getInstance().signIn(activity, "facebook", facebookToken, syncOnServer, false, new AuthManager.ResultCallback<AuthResult>() {
            @Override
            public void onSuccess(AuthResult result) {
                if (activity instanceof AuthHelper.AuthHelperProvider) {
                    AuthHelper authHelper = ((AuthHelper.AuthHelperProvider) activity).getAuthHelper();
                    if (authHelper != null) {
                        authHelper.notifyAuthChanged();
                    }
                }
                // logged in: the store's login bonus can be claimed
                if (activity instanceof HintManager.HintHost) {
                    ((HintManager.HintHost) activity).getManager().completeHint(50);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(String message) {
                reportError(message);
            }
        });
    }

    private void reportError(String message) {
        if (callback != null) {
            callback.onError(message != null ? message : "");
        }
    }
}
