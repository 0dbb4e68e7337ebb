/*
 * Starts a match from the lobby's start button, surrenders it through MpRun.surrender and checks
 * that the result screen reports a loss. The game fragment is looked for under the play fragment's
 * child manager after the start click.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertTrue;


import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.R;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.multiplayer.MPLogoFragment;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class MatchLeaveTest {

    @Test
    public void backInAMatchAsksThenSurrenders() throws Exception {
        MPPlayFragment play = MpRun.openLobby();
        FragmentManager children = play.getChildFragmentManager();
        MpRun.find(children, MatchesFragment.class).getView().findViewById(R.id.startButtonId).performClick();
        MpRun.waitFor(() -> MpRun.find(children, MPLogoFragment.class) != null);
        MPLogoFragment game = MpRun.find(children, MPLogoFragment.class);

        MpRun.surrender(game);

        // The result fragment exists only after the surrender, so it is awaited before its texts
        // are read.
        MpRun.waitFor(() -> game.getMpResultFragment() != null);
        assertTrue(AppRun.visibleTexts(game.getMpResultFragment().getView()).contains("Loss"));
    }
}
