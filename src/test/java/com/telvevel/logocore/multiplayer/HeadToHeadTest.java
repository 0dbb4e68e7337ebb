/*
 * Drives a full round trip through the app's lobby. A second socket, signed in as the guest "Ben",
 * challenges the app's player and the app accepts. The app then surrenders, leaves the result
 * screen, opens the last row of the reloaded match list and checks that the dialog it opens lists
 * a match against Ben. Every fragment lookup goes through the play fragment's child fragment
 * manager. The challenger socket is disconnected in a finally block, so a failed wait does not
 * leave it connected.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.multiplayer.MPLogoFragment;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.RematchDialog;

import java.util.ArrayList;

import io.socket.client.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class HeadToHeadTest {

    @Test
    public void aFinishedMatchWithAFriendOpensTheirHeadToHead() throws Exception {
        MPPlayFragment play = MpRun.openLobby();
        FragmentManager children = play.getChildFragmentManager();
        MatchesFragment lobby = MpRun.find(children, MatchesFragment.class);
        // The challenge targets the app's own user id, so openLobby must already have signed that
        // user in; the empty list means this test ignores what the challenger hears.
        Socket friend = InviteTest.challenger(User.getInstance().getId(), new ArrayList<>());
        try {
            InviteTest.invite(lobby).getView().findViewById(R.id.acceptButton).performClick();
            MpRun.waitFor(() -> MpRun.find(children, MPLogoFragment.class) != null);
            MPLogoFragment game = MpRun.find(children, MPLogoFragment.class);
            MpRun.surrender(game);
            // Both the result fragment and its view must exist before the click below, or
            // findViewById would run on null.
            MpRun.waitFor(() -> game.getMpResultFragment() != null && game.getMpResultFragment().getView() != null);
            game.getMpResultFragment().getView().findViewById(R.id.U).performClick();

            // back in the lobby, which has reloaded its matches
            MpRun.waitFor(() -> lobby.getView() != null);
            RecyclerView list = lobby.getView().findViewById(R.id.matchesRecycler);
            // Each poll scrolls to the last position so the RecyclerView binds that row; the
            // details container is searched in the whole lobby view, so the check passes once any
            // bound row has that id.
            MpRun.waitFor(() -> {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return lobby.getView().findViewById(R.id.detailsContainerId) != null;
            });
            lobby.getView().findViewById(R.id.detailsContainerId).performClick();

            MpRun.waitFor(() -> MpRun.find(children, RematchDialog.class) != null
                    && MpRun.find(children, RematchDialog.class).getView() != null);
            View history = MpRun.find(children, RematchDialog.class).getView();
            RecyclerView matches = history.findViewById(R.id.matches_list);
            // The history list can fill after the dialog's view exists, so the test waits for at
            // least one row before reading texts.
            MpRun.waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getItemCount() > 0);
            // the history with that opponent
            assertTrue(AppRun.visibleTexts(history).contains("Ben"));
        } finally {
            friend.disconnect();
        }
    }
}
