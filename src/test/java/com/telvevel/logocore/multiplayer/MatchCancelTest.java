/*
 * Covers two ways a pending match ends in cancellation. In the first, the app shares an invite
 * link, a second player fetches that match's invite and rejects it, and the app's cancel dialog
 * names Ben. Pressing its action button closes the cancel dialog and leaves the invite dialog in
 * place. In the second, both players start matchmaking with GameServer.botWaitMillis set to 60 000
 * and Ben never finishes loading. The server then announces a cancellation that names no player,
 * and the app's wait dialog must show its cancel texts.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.R;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.InviteDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchCancelDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchWaitDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.socket.client.Socket;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class MatchCancelTest {

    @Test
    public void aFriendDecliningTheSharedLinkCancelsTheMatchAndTheDialogCloses() throws Exception {
        MPPlayFragment play = MpRun.openLobby();
        FragmentManager children = play.getChildFragmentManager();
        // The match id comes from the invite link's match_id query parameter, the same id Ben
        // fetches and rejects below.
        String matchId = MpRun.inviteLink(children).getQueryParameter("match_id");

        MpRun.connected();
        // Ben opens the link on his device and declines the match
        Socket ben = InviteTest.secondPlayer("{via:'guest',user:{name:'Ben'}}");
        // Ben rejects inside the matchInvite handler, so the rejection follows the server's answer
        // to his fetch; both handlers are set before connect so the first events are caught.
        ben.on("matchInvite", args -> ben.emit("userEvent",
                InviteTest.json("{event:'rejectMatch',data:{matchId:'" + matchId + "'}}")));
        ben.on("connect", args -> ben.emit("userEvent",
                InviteTest.json("{event:'fetchMatchInvite',data:{matchId:'" + matchId + "'}}")));
        ben.connect();
        try {
            MpRun.waitFor(() -> MpRun.find(children, MatchCancelDialog.class) != null
                    && MpRun.find(children, MatchCancelDialog.class).getView() != null);
            MatchCancelDialog cancelled = MpRun.find(children, MatchCancelDialog.class);
            assertTrue(AppRun.visibleTexts(cancelled.getView()).containsAll(List.of("Ben", "The match was canceled")));

            cancelled.getView().findViewById(R.id.actionButton).performClick();
            MpRun.waitFor(() -> MpRun.find(children, MatchCancelDialog.class) == null);
            // the player is back where they were
            assertNotNull(MpRun.find(children, InviteDialog.class));
            assertNull(MpRun.find(children, MatchCancelDialog.class));
        } finally {
            ben.disconnect();
        }
    }

    @Test
    public void aRandomMatchTheServerCancelsWithoutNamingAPlayerShowsTheCancelState() throws Exception {
        MPPlayFragment play = MpRun.openLobby();
        FragmentManager children = play.getChildFragmentManager();
        GameServer.botWaitMillis = 60_000;
        // Ben searches too, and his phone never finishes loading the match
        Socket ben = InviteTest.secondPlayer("{via:'guest',user:{name:'Ben'}}");
        // Removing the startLoading listener that secondPlayer added keeps Ben from reporting
        // progress, so the match never finishes loading.
        ben.off("startLoading");
        AtomicReference<String> matchId = new AtomicReference<>();
        // The id is set from the socket's thread and read by the test thread, hence the
        // AtomicReference.
        ben.on("matchJoined", args -> matchId.set(((JSONObject) args[0]).optJSONObject("match").optString("id")));
        ben.on("connect", args -> ben.emit("userEvent", InviteTest.json("{event:'startMatchmaking'}")));
        ben.connect();
        try {
            MpRun.find(children, MatchesFragment.class).getView().findViewById(R.id.startButtonId).performClick();
            // Both conditions are needed: the id must be known before the announcement below, and
            // Ben's name in the wait dialog shows the app is in the same match.
            MpRun.waitFor(() -> matchId.get() != null && waitTexts(children).contains("Ben"));

            // the server cancels the match without naming who cancelled it
            GameServer.announce("matchCancelled", "{match:{id:'" + matchId.get() + "'},reason:'playerDisconnect'}");
            MpRun.waitFor(() -> waitTexts(children).containsAll(List.of("Match canceled", "The match was canceled. Try another one.")));
        } finally {
            ben.disconnect();
        }
    }

    /**
     * Returns the visible texts of the wait dialog under the given manager, or an empty list while
     * the dialog or its view is missing, so waitFor can poll it without null checks.
     */
    private static List<String> waitTexts(FragmentManager children) {
        MatchWaitDialog wait = MpRun.find(children, MatchWaitDialog.class);
        return wait == null || wait.getView() == null ? List.of() : AppRun.visibleTexts(wait.getView());
    }
}
