/*
 * Tests the challenge flow between the app and a second player on its own socket to the server
 * from GameServer.start. secondPlayer signs in over HTTP, opens a fresh websocket-only connection
 * carrying the returned token, and answers loading requests at once. challenger adds listeners to
 * that socket and sends a challenge as soon as it connects. invite waits for the lobby's invite
 * dialog; the tests accept it, reject it, or dismiss it and decline from the lobby's request row,
 * then check that a game fragment appears or that the challenger hears matchRejected.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.multiplayer.MPLogoFragment;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchInviteDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchRejectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class InviteTest {

    /** A second player on its own socket: signs in as a guest and challenges the app's player. */
    static Socket challenger(String opponentId, List<String> heard) throws Exception {
        // The challenger is always the guest named Ben, the name other tests look for on the app's
        // screens.
        Socket socket = secondPlayer("{via:'guest',user:{name:'Ben'}}");
        // Listeners are registered before connect so no event is missed; they run on the socket's
        // thread, which is why callers that read heard while waiting pass a CopyOnWriteArrayList.
        socket.on("matchRejected", args -> heard.add("matchRejected"));
        socket.on("opponentStatusUpdated", args -> heard.add("invited"));
        // The challenge is emitted from the connect handler, so it goes out only once the socket
        // is connected, with the given id as its only listed opponent.
        socket.on("connect", args -> socket.emit("userEvent",
                json("{event:'createChallengeMatch',data:{size:2,opponentIds:['" + opponentId + "']}}")));
        // Socket.connect returns the same socket, which callers keep in order to disconnect it.
        return socket.connect();
    }

    /** Another device's socket, signed in as given (the auth request's JSON), loading its matches at once. */
    public static Socket secondPlayer(String signIn) throws Exception {
        // The same base URL serves the HTTP sign-in and the socket; the path is appended directly,
        // so the base must end with a slash.
        String base = GameServer.start();
        // The call runs synchronously and the whole response body is kept as text, from which
        // authToken is read below.
        String auth = new OkHttpClient().newCall(new Request.Builder().url(base + "v1/auth")
                .post(RequestBody.create(MediaType.get("application/json"), json(signIn).toString())).build())
                .execute().body().string();
        IO.Options options = new IO.Options();
        // forceNew gives this socket its own manager instead of reusing one already open to the
        // same URL.
        options.forceNew = true;
        options.transports = new String[]{"websocket"};
        // The handshake query carries data= followed by JSON text holding the token, appended
        // without URL encoding.
        options.query = "data=" + new JSONObject().put("authToken", new JSONObject(auth).getString("authToken"));
        Socket socket = IO.socket(base, options);
        // Answering startLoading with progress 100 at once makes this player ready straight away;
        // MatchCancelTest removes this listener with off to keep a player loading.
        socket.on("startLoading", args -> socket.emit("userEvent",
                json("{event:'loadingProgress',data:{progress:100}}")));
        return socket;
    }

    /**
     * Parses the relaxed JSON these tests write, with unquoted keys and single-quoted strings, and
     * rethrows the checked JSONException as an IllegalStateException so the call fits inside
     * lambdas and expressions.
     */
    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the lobby's own child fragment manager holds an invite dialog whose view exists,
     * then returns it; the dialog lives under the lobby fragment, not under the play fragment.
     */
    static MatchInviteDialog invite(MatchesFragment lobby) throws InterruptedException {
        MpRun.waitFor(() -> MpRun.find(lobby.getChildFragmentManager(), MatchInviteDialog.class) != null
                && MpRun.find(lobby.getChildFragmentManager(), MatchInviteDialog.class).getView() != null);
        return MpRun.find(lobby.getChildFragmentManager(), MatchInviteDialog.class);
    }

    @Test
    public void aFriendsChallengeIsAcceptedAndTheMatchStarts() throws Exception {
        MPPlayFragment play = MpRun.openLobby();
        FragmentManager children = play.getChildFragmentManager();
        MatchesFragment lobby = MpRun.find(children, MatchesFragment.class);
        Socket friend = challenger(User.getInstance().getId(), new ArrayList<>());
        try {
            invite(lobby).getView().findViewById(R.id.acceptButton).performClick();

            // The game fragment is looked for under the play fragment's manager, not the lobby's.
            MpRun.waitFor(() -> MpRun.find(children, MPLogoFragment.class) != null);
            assertNotNull(MpRun.find(children, MPLogoFragment.class).getView());
        } finally {
            friend.disconnect();
        }
    }

    @Test
    public void aRejectedChallengeReachesTheChallenger() throws Exception {
        MPPlayFragment play = MpRun.openLobby();
        MatchesFragment lobby = MpRun.find(play.getChildFragmentManager(), MatchesFragment.class);
        // Socket callbacks add to this list while the test thread reads it inside waitFor, hence a
        // copy-on-write list.
        List<String> heard = new CopyOnWriteArrayList<>();
        Socket friend = challenger(User.getInstance().getId(), heard);
        try {
            invite(lobby).getView().findViewById(R.id.rejectButton).performClick();

            // the challenger hears it, and the app has closed the invite
            MpRun.waitFor(() -> heard.contains("matchRejected")
                    && MpRun.find(lobby.getChildFragmentManager(), MatchInviteDialog.class) == null);
        } finally {
            friend.disconnect();
        }
    }

    /**
     * Runs with the h891dp resource qualifier, a screen height of 891dp.
     */
    @Test
    @Config(qualifiers = "h891dp")
    public void aChallengeIsDeclinedFromTheLobbysRequestRow() throws Exception {
        MPPlayFragment play = MpRun.openLobby();
        MatchesFragment lobby = MpRun.find(play.getChildFragmentManager(), MatchesFragment.class);
        List<String> heard = new CopyOnWriteArrayList<>();
        Socket friend = challenger(User.getInstance().getId(), heard);
        try {
            // the popup is put off; pulled to refresh, the lobby lists the challenge under Requests, with its X
            invite(lobby).dismiss();
            RecyclerView matches = lobby.getView().findViewById(R.id.matchesRecycler);
            // The refresh listener is read from the SwipeRefreshLayout's private mListener field
            // and called directly, so the refresh runs without a drag gesture; this depends on
            // that field name in the library.
            SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(
                    lobby.getView().findViewById(R.id.swipeRefreshLayout), "mListener");
            pull.onRefresh();
            // decline scans the bound rows again on every poll, because the request row appears
            // only once the refresh has reloaded the list.
            MpRun.waitFor(() -> decline(matches) != null);
            decline(matches).performClick();

            FragmentManager children = play.getChildFragmentManager();
            // The confirmation dialog is looked for under the play fragment's manager, not the
            // lobby's.
            MpRun.waitFor(() -> MpRun.find(children, MatchRejectDialog.class) != null
                    && MpRun.find(children, MatchRejectDialog.class).getView() != null);
            MpRun.find(children, MatchRejectDialog.class).getView()
                    .findViewById(R.id.btn_confirm).performClick();
            MpRun.waitFor(() -> heard.contains("matchRejected"));
        } finally {
            friend.disconnect();
        }
    }

    /** The visible X of a request row, or null. */
    private static View decline(RecyclerView matches) {
        // Only rows currently attached as children are scanned, so a row scrolled out of view is
        // not found; the first row whose cancel button is visible wins.
        for (int i = 0; i < matches.getChildCount(); i++) {
            View x = matches.getChildAt(i).findViewById(R.id.cancelButtonId);
            if (x != null && x.getVisibility() == View.VISIBLE) return x;
        }
        return null;
    }
}
