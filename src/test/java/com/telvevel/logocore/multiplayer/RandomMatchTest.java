/*
 * Plays a random match end to end against the server's bot. From the lobby the start button brings
 * a wait dialog, then the match screen, whose round timer must equal GameServer.roundTime in
 * milliseconds (4 seconds from MpRun.startApp, so 4000). Answers are tapped until the result
 * fragment appears, and a tap on the result screen brings back the wait dialog for a rematch with
 * the same bot.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.R;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.multiplayer.MPLogoFragment;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchWaitDialog;

import org.junit.Test;
import standin.gameserver.GameServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class RandomMatchTest {

    @Test
    public void aRandomMatchAgainstTheServersPlayerEndsInResultsAndOffersARematch() throws Exception {
        MPPlayFragment play = MpRun.openLobby();
        FragmentManager children = play.getChildFragmentManager();
        MatchesFragment lobby = MpRun.find(children, MatchesFragment.class);

        lobby.getView().findViewById(R.id.startButtonId).performClick();
        // The wait dialog appears first, while the server looks for an opponent; startApp sets
        // botWaitMillis to 300.
        MpRun.waitFor(() -> MpRun.find(children, MatchWaitDialog.class) != null);
        MpRun.waitFor(() -> MpRun.find(children, MPLogoFragment.class) != null);
        MPLogoFragment game = MpRun.find(children, MPLogoFragment.class);
        // the round timer runs for the time of the server's "settings" event
        assertEquals(GameServer.roundTime * 1000, MPLogoFragment.roundTimeMs);
        RecyclerView options = game.getView().findViewById(R.id.options_list);
        // Taps the first option on every pass while rows exist, through both of the two rounds;
        // whether it is right does not matter, and the loop ends once the result fragment is set.
        MpRun.waitFor(() -> {
            if (options.getChildCount() > 0) options.getChildAt(0).findViewById(R.id.option_text).performClick();
            return game.getMpResultFragment() != null;
        });

        game.getMpResultFragment().getView().findViewById(R.id.d0).performClick();
        // The dialog must be attached and have a view before its texts are read.
        MpRun.waitFor(() -> MpRun.find(children, MatchWaitDialog.class) != null
                && MpRun.find(children, MatchWaitDialog.class).getView() != null);
        // the rematch waits for the same opponent to accept
        assertTrue(AppRun.visibleTexts(MpRun.find(children, MatchWaitDialog.class).getView()).contains("Waiting for Bot…"));
    }
}
