/*
 * Opens the multiplayer lobby for a new player and checks its first state: the status text is
 * gone, the empty-list hint is shown, and both buttons the hint and the lobby name are visible.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telvevel.logocore.R;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class LobbyTest {

    @Test
    public void theMainMenuOpensTheLobby() throws Exception {
        MPPlayFragment play = MpRun.openLobby();

        View lobby = MpRun.find(play.getChildFragmentManager(), MatchesFragment.class).getView();
        // a new player's lobby: the stats row with its start hint, no error
        assertEquals(View.GONE, lobby.findViewById(R.id.statusText).getVisibility());
        assertTrue(AppRun.visibleTexts(lobby).contains("No matches yet. Tap Start game to play."));
        // and the buttons the hint and the lobby speak of
        assertTrue(AppRun.visibleTexts(lobby).containsAll(List.of("[button] Start game", "[button] Find an opponent")));
    }
}
