// Stand-in for Google Sign-In (GoogleSignInClient): the sign-in screen is GoogleSignInActivity,
// which signs the local user in at once; a silent sign-in succeeds only after a sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public Intent getSignInIntent() {
        return new Intent(context, GoogleSignInActivity.class);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account != null ? Tasks.forResult(account)
                : Tasks.forException(new Exception("Sign-in required"));
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut(context);
        return Tasks.forResult(null);
    }
}
