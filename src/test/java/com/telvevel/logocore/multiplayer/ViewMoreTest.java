/*
 * Checks that when a group holds more matches than the lobby shows, the list ends in a "View more"
 * row that opens all of them. It sets GameServer.matchesPerGroup to one, has two sockets from
 * InviteTest.challenger invite the signed-in player, and waits until both have reported before
 * opening the lobby, so the lobby loads with both invites. The finally block disconnects both
 * sockets even when an assertion fails.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertEquals;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;
import com.telvevel.logocore.views.multiplayer.actions.MatchActionsHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class ViewMoreTest {

    @Test
    public void aGroupWithMoreMatchesThanTheLobbyShowsOpensThemAll() throws Exception {
        FragmentActivity activity = MpRun.startApp();
        // The challengers need the player's id, so this waits for the auth token and user id from
        // the start's own sign-in.
        MpRun.waitFor(() -> !TextUtils.isEmpty(GamePrefs.getAuthToken()) && User.getInstance().getId() != null);
        GameServer.matchesPerGroup = 1;
        // A copy-on-write list because the challenger sockets may add to it from their own threads
        // while waitFor reads it on the test thread.
        List<String> heard = new CopyOnWriteArrayList<>();
        Socket first = InviteTest.challenger(User.getInstance().getId(), heard);
        Socket second = InviteTest.challenger(User.getInstance().getId(), heard);
        try {
            // Two entries mean both challenges are in place before the lobby asks for its matches.
            MpRun.waitFor(() -> heard.size() >= 2);
            MPPlayFragment play = MpRun.openLobby(activity);
            FragmentManager children = play.getChildFragmentManager();
            MatchesFragment lobby = MpRun.find(children, MatchesFragment.class);
            RecyclerView list = lobby.getView().findViewById(R.id.matchesRecycler);
            // the lobby holds one of the two invites, and a "more" row at the end of the list
            MpRun.waitFor(() -> {
                // Scrolls to the last row on each pass, since the RecyclerView creates views only
                // for rows in range and the footer has no view until scrolled in.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return lobby.getView().findViewById(R.id.footerViewId) != null;
            });
            assertEquals("View more", ((TextView) lobby.getView().findViewById(R.id.footerViewId)).getText().toString());
            lobby.getView().findViewById(R.id.footerViewId).performClick();

            MpRun.waitFor(() -> children.findFragmentByTag(MatchActionsHost.FRAGMENT_TAG) != null
                    && children.findFragmentByTag(MatchActionsHost.FRAGMENT_TAG).getView() != null);
            Fragment more = children.findFragmentByTag(MatchActionsHost.FRAGMENT_TAG);
            // The host's root view is taken as a ViewGroup whose first child is the full match
            // list.
            RecyclerView all = (RecyclerView) ((ViewGroup) more.getView()).getChildAt(0);
            MpRun.waitFor(() -> all.getAdapter().getItemCount() >= 2);
            // Exactly two: both invites, one more than the lobby's limit of one.
            assertEquals(2, all.getAdapter().getItemCount());
        } finally {
            first.disconnect();
            second.disconnect();
        }
    }
}
