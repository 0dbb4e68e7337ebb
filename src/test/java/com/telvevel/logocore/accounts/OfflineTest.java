/*
 * Checks play with no connection. The active network is removed before start, so the app has no
 * auth token. Asking to sign in shows the no-connection message, and the play screen still opens.
 * The saved network is put back after the test.
 */
package com.telvevel.logocore.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.utils.GamePrefs;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Without a connection the app starts without a session, says so when asked to sign in, and the game goes on. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Saved here so online() can restore it, keeping later tests connected.
     */
    private NetworkInfo network;

    @After
    public void online() {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    @Test
    public void offlineSignInTellsTheUserAndPlayGoesOn() throws Exception {
        network = connectivity().getActiveNetworkInfo();
        // A null active network is how the connectivity shadow reports being offline.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        FragmentActivity activity = SignInTest.start(true);
        // An empty token means no session was opened.
        assertEquals("", GamePrefs.getAuthToken());

        SignInTest.menuView(activity, R.id.left_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The no-connection notice is found by using its own message text as the fragment tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.noConnectionMessage)));

        SignInTest.menuView(activity, R.id.primary_play_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PlayFragment"));
    }
}
