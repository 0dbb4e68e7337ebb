// Stand-in for Google Sign-In's sign-in screen: signs the local user in and returns the account at
// once, without showing anything. Needs an <activity> entry in the app's manifest.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignIn.signIn(this);
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, account.getId()));
        finish();
    }
}
