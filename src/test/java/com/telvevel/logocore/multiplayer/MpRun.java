package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.database.DatabaseHolder;
import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.models.IntentCache;
import com.telvevel.logocore.models.multiplayer.EventCache;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.helpers.network.RetrofitProvider;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.multiplayer.MPLogoFragment;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.InviteDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.LoginDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchLeaveDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.QueuedMatchDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.gameserver.GameServer;

/** Steps the multiplayer tests share: the stand-in with short matches, the lobby from the main menu. */
final class MpRun {

    private MpRun() {
    }

    /** Taps the lobby's "find opponent" button, then the invite dialog's link tab; returns the match's deep link the tab shows. */
    static Uri inviteLink(FragmentManager children) throws InterruptedException {
        find(children, MatchesFragment.class).getView().findViewById(R.id.findOpponentButtonId).performClick();
        waitFor(() -> find(children, InviteDialog.class) != null && find(children, InviteDialog.class).getView() != null);
        View dialog = find(children, InviteDialog.class).getView();
        dialog.findViewById(R.id.link_tab).performClick();
        TextView link = dialog.findViewById(R.id.invite_link_text);
        waitFor(() -> link.getText().length() > 0);
        return Uri.parse(Uri.parse(link.getText().toString()).getQueryParameter("link"));
    }

    /** Loops the main looper while the server answers, until the condition holds (at most a minute). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the app's socket is connected under the player's sign-in, so that the server knows it. */
    static void connected() throws InterruptedException {
        waitFor(() -> !AuthManager.getInstance().isAuthInProgress() && SocketManager.getInstance().getSocket() != null
                && SocketManager.getInstance().getSocket().connected());
    }

    /** Presses back in a match (again, if the screen was not yet ready for it) and confirms leaving it. */
    static void surrender(MPLogoFragment game) throws InterruptedException {
        waitFor(() -> {
            if (find(game.getChildFragmentManager(), MatchLeaveDialog.class) == null) {
                game.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            return find(game.getChildFragmentManager(), MatchLeaveDialog.class) != null;
        });
        find(game.getChildFragmentManager(), MatchLeaveDialog.class).getView().findViewById(R.id.btn_confirm).performClick();
    }

    /** The fragments under the manager with the texts they show, for failure messages. */
    static String describe(FragmentManager fm) {
        StringBuilder out = new StringBuilder();
        for (Fragment f : fm.getFragments()) {
            out.append(f.getClass().getSimpleName()).append(f.getView() == null ? "" : AppRun.visibleTexts(f.getView()))
                    .append(f.isAdded() ? "{" + describe(f.getChildFragmentManager()) + "}" : "").append("; ");
        }
        return out.toString();
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        Fragment f = fm.findFragmentByTag(type.getSimpleName());
        return type.isInstance(f) ? type.cast(f) : null;
    }

    private static void resetSingletons() throws ReflectiveOperationException {
        // Each test has a fresh app and files; the database and setting singletons of an earlier
        // test would still read the old ones.
        for (Class<?> holder : new Class<?>[]{DatabaseHolder.class, DatabaseManager.class, ConfigManager.class}) {
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // nor a socket, a queued match dialog or cached match events of an earlier test
        SocketManager.getInstance().disconnect(true);
        for (Class<?> holder : new Class<?>[]{QueuedMatchDialog.class, EventCache.class, IntentCache.class}) {
            Field instance = holder.getDeclaredField(holder == QueuedMatchDialog.class ? "currentDialog" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The stand-in for the app, with Retrofit's callbacks on the main thread as on a device. */
    static void useGameServer() throws Exception {
        resetSingletons();
        AppRun.useGameServer();
        // On the JVM Retrofit finds no Android platform and would call the screens from OkHttp's
        // threads.
        Field retrofit = RetrofitProvider.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
        Handler main = new Handler(Looper.getMainLooper());
        retrofit.set(null, RetrofitProvider.getRetrofit().newBuilder().callbackExecutor(main::post).build());
    }

    /** Starts the app against the stand-in, multiplayer unlocked, and opens the lobby from the main menu. */
    static MPPlayFragment openLobby() throws Exception {
        return openLobby(startApp());
    }

    /** Starts the app against the stand-in with short matches and multiplayer unlocked. */
    static FragmentActivity startApp() throws Exception {
        AppRun.awaitBackgroundWork();
        useGameServer();
        GameServer.roundTime = 4;
        GameServer.roundTransitionTime = 1;
        GameServer.answerDisplayTime = 1;
        GameServer.roundsPerMatch = 2;
        GameServer.botWaitMillis = 300;
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("multiplayer_unlocked", true).commit();
        return (FragmentActivity) AppRun.startFromLauncher();
    }

    /** Opens the lobby from the main menu. */
    static MPPlayFragment openLobby(FragmentActivity activity) throws Exception {
        activity.findViewById(R.id.multiplayer_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        MPPlayFragment play = (MPPlayFragment) activity.getSupportFragmentManager().findFragmentByTag(MPPlayFragment.TAG);
        FragmentManager children = play.getChildFragmentManager();
        // before the start's own guest sign-in has answered, the lobby asks for a login first; a
        // tap while that sign-in runs is dropped, so the player taps once it is over
        boolean[] loginTapped = {false};
        try {
            waitFor(() -> {
                LoginDialog login = find(children, LoginDialog.class);
                if (login != null && login.getView() != null && !loginTapped[0] && !AuthManager.getInstance().isAuthInProgress()) {
                    loginTapped[0] = login.getView().findViewById(R.id.guestButton).performClick();
                }
                MatchesFragment lobby = find(children, MatchesFragment.class);
                return lobby != null && lobby.getView().findViewById(R.id.matchesRecycler).getVisibility() == View.VISIBLE
                        && lobby.getView().findViewById(R.id.startButtonId) != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("no lobby: " + describe(activity.getSupportFragmentManager()), e);
        }
        return play;
    }
}
