/*
 * Starts a match from the lobby's start button, then cuts the connection two ways at once.
 * Robolectric's ConnectivityManager is set to report no active network and a connectivity-change
 * broadcast is sent, and the app's socket from SocketManager is disconnected. The test waits for a
 * message dialog inside the game fragment and checks its lost-connection text. It then presses OK
 * and expects the result screen to show a loss.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.multiplayer.MPLogoFragment;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.MPMessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class LostConnectionTest {

    @Test
    public void theNetworkDropsInAMatchAndThePlayerIsToldThenSeesTheResult() throws Exception {
        MPPlayFragment play = MpRun.openLobby();
        FragmentManager children = play.getChildFragmentManager();
        MpRun.find(children, MatchesFragment.class).getView().findViewById(R.id.startButtonId).performClick();
        MpRun.waitFor(() -> MpRun.find(children, MPLogoFragment.class) != null);
        MPLogoFragment game = MpRun.find(children, MPLogoFragment.class);

        Context app = RuntimeEnvironment.getApplication();
        // Clearing the shadow's active network info changes only what later queries return, so the
        // broadcast on the next line is needed to tell any registered receiver.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // The socket is disconnected as well, so the server link is gone whether the app reacts to
        // the broadcast or to the socket.
        SocketManager.getInstance().getSocket().disconnect();

        // The message dialog is looked for in the game fragment's own child manager, not in the
        // play fragment's.
        MpRun.waitFor(() -> MpRun.find(game.getChildFragmentManager(), MPMessageDialog.class) != null
                && MpRun.find(game.getChildFragmentManager(), MPMessageDialog.class).getView() != null);
        MPMessageDialog message = MpRun.find(game.getChildFragmentManager(), MPMessageDialog.class);
        assertTrue(AppRun.visibleTexts(message.getView()).contains("The connection to the server was lost"));
        message.getView().findViewById(R.id.ok_button).performClick();
        // The result screen is awaited only after OK is pressed, with both the fragment and its
        // view present before its texts are read.
        MpRun.waitFor(() -> game.getMpResultFragment() != null && game.getMpResultFragment().getView() != null);
        // a dropped connection counts as a lost match
        assertTrue(AppRun.visibleTexts(game.getMpResultFragment().getView()).contains("Loss"));
    }
}
