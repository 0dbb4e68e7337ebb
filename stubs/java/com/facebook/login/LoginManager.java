// Stand-in for the Facebook SDK (LoginManager): login signs in a local user at once, without a
// Facebook screen or server. The user's token is made once (from a UUID) and kept in
// SharedPreferences, so the same user comes back after each login; the result reaches the
// registered callback on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final String PREFS = "facebook_login";
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("token")) {
            prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        AccessToken accessToken = new AccessToken(prefs.getString("token", null));
        FacebookCallback<LoginResult> loginCallback = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken.setCurrentAccessToken(accessToken);
            if (loginCallback != null) loginCallback.onSuccess(new LoginResult(accessToken));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
