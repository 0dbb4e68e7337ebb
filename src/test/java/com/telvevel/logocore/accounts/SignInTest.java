package com.telvevel.logocore.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.database.DatabaseHolder;
import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.helpers.database.UsersDbHelper;
import com.telvevel.logocore.helpers.network.RetrofitProvider;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.MainActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.gameserver.GameServer;
import standin.gameserver.Store;

/** The guest session on start, and signing in and out from the menu. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Lets time pass (also for the server and background threads) until the condition holds, 30 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppRun.waitFor(condition);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Gives requests that may be under way time to end. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // and the app's background work (its requests included) has ended
        AppRun.awaitBackgroundWork();
    }

    /** Starts signed out (each test has new app data) and waits for the guest session. */
    static FragmentActivity startAsGuest() throws Exception {
        FragmentActivity activity = start(true);
        waitFor(() -> account() != null);
        // the app's answer to it (a new user takes the game back to the menu) and its sync land
        settle();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    /** Starts a new process of the app on the same files and waits for its session. */
    static FragmentActivity restart() throws Exception {
        FragmentActivity activity = start(false);
        waitFor(() -> account() != null);
        settle();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    /** Starts the app from the launcher with no user, game data or Facebook token in memory. */
    static FragmentActivity start(boolean newFiles) throws Exception {
        newProcess(newFiles);
        Activity started = AppRun.startFromLauncher();
        if (!(started instanceof MainActivity)) {
            // a second start in one test: the launcher hands on a moment later
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            started = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        return (FragmentActivity) started;
    }

    /** Drops what an earlier start left in memory, as a new process of the app, and points it at the server. */
    static void newProcess(boolean newFiles) throws Exception {
        // what the earlier start still has under way (its sync) lands before its singletons go
        settle();
        // The app's singletons of an earlier test would hold its deleted files.
        for (Class<?> holder : newFiles ? new Class<?>[]{DatabaseHolder.class, DatabaseManager.class} : new Class<?>[0]) {
            ReflectionHelpers.setStaticField(holder, "instance", null);
        }
        for (Class<?> holder : new Class<?>[]{User.class, GameData.class}) {
            ReflectionHelpers.setStaticField(holder, "instance", null);
        }
        AccessToken.setCurrentAccessToken(null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens an earlier run asked for are not this start's
        }
        AppRun.useGameServer();
        // On the JVM Retrofit finds no Android platform and would answer the screens on OkHttp's
        // threads; on a device its callbacks run on the main thread.
        ReflectionHelpers.setStaticField(RetrofitProvider.class, "retrofit", null);
        Handler main = new Handler(Looper.getMainLooper());
        ReflectionHelpers.setStaticField(RetrofitProvider.class, "retrofit",
                RetrofitProvider.getRetrofit().newBuilder().callbackExecutor(main::post).build());
    }

    /** The server's account of the app's current session. */
    static Store.Account account() {
        return GameServer.get().store.byToken(GamePrefs.getAuthToken());
    }

    static View menuView(FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentByTag("MainFragment").getView().findViewById(id);
    }

    @Test
    public void guestOnStartThenFacebookThenLogoutFromTheMenu() throws Exception {
        FragmentActivity activity = startAsGuest();
        assertEquals("guest", GamePrefs.getAuthVia());
        assertEquals(View.VISIBLE, menuView(activity, R.id.guest_panel).getVisibility());
        assertEquals(View.GONE, menuView(activity, R.id.logged_in_panel).getVisibility());

        menuView(activity, R.id.left_button).performClick();
        waitFor(() -> menuView(activity, R.id.guest_panel).getVisibility() == View.GONE);
        assertEquals("facebook", account().via);
        assertEquals(View.GONE, menuView(activity, R.id.guest_panel).getVisibility());
        assertEquals(View.VISIBLE, menuView(activity, R.id.logged_in_panel).getVisibility());
        String name = account().user.get("name").getAsString();
        assertFalse(name.isEmpty());
        assertTrue(AppRun.visibleTexts(menuView(activity, R.id.logged_in_panel)).contains(name));

        // a new start of the app, still signed in with Facebook
        FragmentActivity restarted = restart();
        assertEquals("facebook", account().via);
        assertEquals(View.GONE, menuView(restarted, R.id.guest_panel).getVisibility());
        assertEquals(View.VISIBLE, menuView(restarted, R.id.logged_in_panel).getVisibility());
        assertTrue(AppRun.visibleTexts(menuView(restarted, R.id.logged_in_panel)).contains(name));

        assertEquals("Sign out", ((TextView) menuView(restarted, R.id.challenge_button)).getText().toString());
        menuView(restarted, R.id.challenge_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        DialogFragment logout = (DialogFragment) restarted.getSupportFragmentManager().findFragmentByTag("logout");
        TextView signOut = logout.getDialog().findViewById(R.id.action_button);
        assertEquals(restarted.getString(R.string.settings_sign_out), signOut.getText().toString());
        signOut.performClick();
        waitFor(() -> menuView(restarted, R.id.guest_panel).getVisibility() == View.VISIBLE);
        assertEquals("guest", account().via);
        assertEquals(null, AccessToken.getCurrentAccessToken());
        assertEquals(View.VISIBLE, menuView(restarted, R.id.guest_panel).getVisibility());
    }

    @Test
    public void googleSignInFromTheMenuShowsTheRanking() throws Exception {
        FragmentActivity activity = startAsGuest();
        assertEquals(View.GONE, menuView(activity, R.id.ranking_button).getVisibility());

        menuView(activity, R.id.right_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult signIn;
        while ((signIn = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (signIn.intent.getComponent() != null && signIn.intent.getComponent().getClassName().endsWith("GoogleSignInActivity")) break;
        }
        Activity picker = Robolectric.buildActivity(
                Class.forName(signIn.intent.getComponent().getClassName()).asSubclass(Activity.class), signIn.intent).setup().get();
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> menuView(activity, R.id.ranking_button).getVisibility() == View.VISIBLE);
        assertEquals("google", account().via);

        assertEquals(View.GONE, menuView(activity, R.id.guest_panel).getVisibility());

        // the ranking button starts the leaderboard's screen
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drained
        }
        menuView(activity, R.id.ranking_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent ranking = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(activity.getString(R.string.leaderboard_score),
                ranking.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }

    /** A users database left without its current user (no CURRENT = 'y' row) starts with a new user. */
    @Test
    public void aUsersDatabaseWithoutACurrentUserStillStartsAsGuest() throws Exception {
        UsersDbHelper users = new UsersDbHelper(RuntimeEnvironment.getApplication());
        users.getWritableDatabase().execSQL("UPDATE USERS SET CURRENT = 'n'");
        users.close();

        FragmentActivity activity = startAsGuest();
        assertEquals(View.VISIBLE, menuView(activity, R.id.primary_play_button).getVisibility());
        assertEquals(View.VISIBLE, menuView(activity, R.id.guest_panel).getVisibility());
        assertEquals("guest", account().via);
    }
}
