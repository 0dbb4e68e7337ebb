/*
 * Runs a Facebook friend challenge end to end. The app signs in with Facebook, opens the
 * multiplayer lobby and makes an invite link, while a second socket stands for a friend who is
 * online. Picking that friend in the invite dialog must send them a matchInvite for the link's
 * match. The friend then joins over the socket and the match screen opens in the lobby.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.multiplayer.MPLogoFragment;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.InviteDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchWaitDialog;

import io.socket.client.Socket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class ChallengeFriendTest {

    /** A Facebook friend on their own device, online; heard gets the id of each match they are invited to. */
    private static Socket friend(List<String> heard) throws Exception {
        // The nanoTime suffix gives each call a token no earlier call used.
        Socket socket = InviteTest.secondPlayer("{via:'facebook',token:'friend-" + System.nanoTime()
                + "',user:{name:'Ann',firstName:'Ann'}}");
        // Socket events arrive off the test thread, so callers pass a list that is safe to read
        // while it is being added to.
        socket.on("matchInvite", args -> heard.add(((JSONObject) args[0]).optJSONObject("match").optString("id")));
        return socket.connect();
    }

    @Test
    public void aFacebookFriendIsChallengedFromTheNewGameDialogAndTheLinkCarriesTheMatch() throws Exception {
        FragmentActivity activity = MpRun.startApp();
        // the player has signed in with Facebook on the main menu (the socket then reconnects)
        MpRun.waitFor(() -> !TextUtils.isEmpty(GamePrefs.getAuthToken()) && !AuthManager.getInstance().isAuthInProgress());
        activity.getSupportFragmentManager().findFragmentByTag("MainFragment").getView().findViewById(R.id.left_button).performClick();
        MpRun.waitFor(() -> "facebook".equals(GamePrefs.getAuthVia()) && SocketManager.getInstance().getSocket() != null
                && SocketManager.getInstance().getSocket().connected());
        // and the sync after that sign-in has landed
        AppRun.awaitBackgroundWork();
        MPPlayFragment play = MpRun.openLobby(activity);
        FragmentManager children = play.getChildFragmentManager();
        // A copy-on-write list lets the socket thread add while the waits below read.
        List<String> heard = new CopyOnWriteArrayList<>();
        Socket friend = friend(heard);
        try {
            Uri deep = MpRun.inviteLink(children);
            // The link must carry a non-empty match id, which the friend's invitation is later
            // compared with.
            assertTrue(deep.getQueryParameter("match_id").length() > 0);
            InviteDialog dialog = MpRun.find(children, InviteDialog.class);

            dialog.getView().findViewById(R.id.friends_tab).performClick();
            MpRun.waitFor(() -> dialog.getView().findViewById(R.id.friend_row) != null);
            assertTrue(AppRun.visibleTexts(dialog.getView()).contains("Ann"));
            // Tapping the friend's row sends the invitation.
            dialog.getView().findViewById(R.id.friend_row).performClick();

            // the friend is invited to the link's match and joins it once the player's wait screen is up
            MpRun.waitFor(() -> !heard.isEmpty() && MpRun.find(children, MatchWaitDialog.class) != null
                    && MpRun.find(children, MatchWaitDialog.class).isVisible());
            assertEquals(deep.getQueryParameter("match_id"), heard.get(0));
            // The friend joins with the id taken from its own invitation, through a joinMatch user
            // event.
            friend.emit("userEvent", InviteTest.json("{event:'joinMatch',data:{matchId:'" + heard.get(0) + "'}}"));
            // and the match runs in the lobby's screen
            MpRun.waitFor(() -> MpRun.find(children, MPLogoFragment.class) != null);
        } finally {
            // The friend's socket is closed even when a wait or assertion fails.
            friend.disconnect();
        }
    }
}
