/*
 * Checks the texts the result dialog shows for a finished match. result builds a two-player game
 * and a matchFinished payload for the app's user and Ann from relaxed JSON, then shows a
 * ResultDialogFragment for them. It reads five text views in a fixed order, recording "" for any
 * view that is not visible, and dismisses the dialog before returning. The first test needs the
 * app's user id, so it waits for the start-up guest sign-in; the second opens the dialog with no
 * finished-match object at all.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertEquals;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.models.socket.GameObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.multiplayer.dialogs.ResultDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How the result screen reads a finished match: whose score is whose, and who scores nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class MatchResultRulesTest {

    /** The title, the outcome, my score, the opponent's score and the message the result screen shows. */
    private static List<String> result(FragmentActivity activity, String outcome, String myStatus, int myScore,
                                       String annStatus, int annScore) throws InterruptedException {
        // The app's user id is written into both the players and the playerStats, which is how the
        // app player's entry is matched against Ann's.
        String me = User.getInstance().getId();
        Gson gson = new Gson();
        GameObject game = gson.fromJson("{players:[{id:'" + me + "',name:'Me',country:''},{id:'ann',name:'Ann',country:''}],logos:[{},{}]}", GameObject.class);
        MatchFinishedObject finished = gson.fromJson("{outcome:'" + outcome + "',match:{id:'m',opponents:[{id:'ann',name:'Ann'}],"
                + "playerStats:[{id:'" + me + "',score:" + myScore + ",status:'" + myStatus + "'},"
                + "{id:'ann',score:" + annScore + ",status:'" + annStatus + "'}]}}", MatchFinishedObject.class);
        ResultDialogFragment dialog = ResultDialogFragment.createWithGameResult("m", game, finished, false);
        // The tag joins the outcome and the app player's status, which differs on each of the five
        // calls below.
        dialog.showSafely(activity.getSupportFragmentManager(), "result " + outcome + myStatus);
        MpRun.waitFor(() -> dialog.getView() != null);
        List<String> shown = new ArrayList<>();
        // Hidden views add "" so the list always has five entries, in this order.
        for (int id : new int[]{R.id.D6, R.id.b1, R.id.J6, R.id.f3, R.id.a1}) {
            TextView text = dialog.getView().findViewById(id);
            shown.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
        }
        // The dialog is dismissed without needing saved state, so each call shows a new one.
        dialog.dismissAllowingStateLoss();
        return shown;
    }

    @Test
    public void eachSideKeepsItsScoreAndTheOneWhoLeftOrCancelledGetsNone() throws Exception {
        FragmentActivity activity = MpRun.startApp();
        // the start's guest sign-in has given the player their id
        MpRun.waitFor(() -> !TextUtils.isEmpty(GamePrefs.getAuthToken()) && !AuthManager.getInstance().isAuthInProgress()
                && User.getInstance().getId() != null);

        assertEquals(List.of("Match result", "Loss", "20", "45", ""), result(activity, "Loss", "Finished", 20, "Finished", 45));
        // A Surrendered status zeroes that side's score whatever it sent: Ann's 50 shows as 0 and
        // her leaving is named, while on the next line the app player's 40 shows as 0 with no
        // message.
        assertEquals(List.of("Match result", "Win", "35", "0", "Ann left the match"), result(activity, "Win", "Finished", 35, "Surrendered", 50));
        assertEquals(List.of("Match result", "Loss", "0", "12", ""), result(activity, "Loss", "Surrendered", 40, "Finished", 12));
        // Canceled zeroes both scores, 10 and 5, and names Ann as the one who canceled.
        assertEquals(List.of("Match result", "Canceled", "0", "0", "Ann canceled the match"), result(activity, "Canceled", "Finished", 10, "Finished", 5));
        // With Ann still Waiting, her score view is hidden, so "" is recorded in its place.
        assertEquals(List.of("Match result", "Waiting", "30", "", ""), result(activity, "Waiting", "Finished", 30, "Waiting", 0));
    }

    @Test
    public void aFinishedMatchWithoutItsNotificationStillOpensWithoutARematch() throws Exception {
        FragmentActivity activity = MpRun.startApp();

        // The dialog is created with null in place of the finished-match object and must still
        // reach a view.
        ResultDialogFragment dialog = ResultDialogFragment.createForMatchFinished(null);
        dialog.showSafely(activity.getSupportFragmentManager(), "result without notification");
        MpRun.waitFor(() -> dialog.getView() != null);

        assertEquals("Win", ((TextView) dialog.getView().findViewById(R.id.b1)).getText().toString());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.d0).getVisibility());
    }
}
