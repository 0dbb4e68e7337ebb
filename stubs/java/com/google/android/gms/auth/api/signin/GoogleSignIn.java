// Stand-in for Google Sign-In (GoogleSignIn): signs in a local user whose id is made once (from a
// UUID) and kept in SharedPreferences; no Google account or server is involved.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class GoogleSignIn {
    static final String EXTRA_ACCOUNT_ID = "account_id";
    private static final String PREFS = "google_sign_in";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_SIGNED_IN = "signed_in";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** Null until a sign-in, and again after signOut. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean(KEY_SIGNED_IN, false) ? new GoogleSignInAccount(prefs.getString(KEY_ACCOUNT_ID, null)) : null;
    }

    /** Reads the result GoogleSignInActivity sent back; a cancelled sign-in carries no account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data != null ? data.getStringExtra(EXTRA_ACCOUNT_ID) : null;
        return id != null ? Tasks.forResult(new GoogleSignInAccount(id))
                : Tasks.forException(new Exception("Sign-in cancelled"));
    }

    static GoogleSignInAccount signIn(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_ACCOUNT_ID)) {
            UUID uuid = UUID.randomUUID();
            prefs.edit().putString(KEY_ACCOUNT_ID, String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE)).apply();
        }
        prefs.edit().putBoolean(KEY_SIGNED_IN, true).apply();
        return new GoogleSignInAccount(prefs.getString(KEY_ACCOUNT_ID, null));
    }

    static void signOut(Context context) {
        prefs(context).edit().putBoolean(KEY_SIGNED_IN, false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
