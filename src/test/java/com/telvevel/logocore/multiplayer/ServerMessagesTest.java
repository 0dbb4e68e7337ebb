/*
 * Checks two server pushes that end multiplayer. A serverMessage with action exitMp shows a notice
 * whose button fires an intent naming the app's package and removes the play fragment. A
 * serverError with the same action shows an error dialog whose OK removes the reopened lobby and
 * leaves the main menu showing. Each push is sent only after MpRun.connected, so the server knows
 * the socket it goes to.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.MessageDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MessageDialog4;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class ServerMessagesTest {

    @Test
    public void theServersUpdateNoticeAndItsClosingErrorEachLeaveMultiplayer() throws Exception {
        MPPlayFragment play = MpRun.openLobby();
        FragmentActivity activity = play.getActivity();
        MpRun.connected();

        // a notice that this version is too old: its button opens the store and leaves the lobby
        GameServer.announce("serverMessage", "{code:1011,action:'exitMp',title:'New version',message:'Please update to keep playing.'}");
        MpRun.waitFor(() -> MpRun.find(play.getChildFragmentManager(), MessageDialog4.class) != null
                && MpRun.find(play.getChildFragmentManager(), MessageDialog4.class).getView() != null);
        MessageDialog4 notice = MpRun.find(play.getChildFragmentManager(), MessageDialog4.class);
        assertTrue(AppRun.visibleTexts(notice.getView()).containsAll(List.of("New version", "Please update to keep playing.", "[button] Update")));
        // Clearing first makes getNextStartedActivity return the intent the button fires, not one
        // left over from the launch.
        shadowOf(activity).clearNextStartedActivities();
        notice.getView().findViewById(R.id.action_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Only the intent's data is checked, for containing the package name; the intent itself is
        // the failure message so a mismatch shows it.
        assertTrue(String.valueOf(store), store != null && String.valueOf(store.getData()).contains(activity.getPackageName()));
        // Leaving the lobby shows as the play fragment no longer being added to the activity.
        MpRun.waitFor(() -> !play.isAdded());

        // an error that closes multiplayer comes as the challenge message; OK leaves the lobby too
        MPPlayFragment again = MpRun.openLobby(activity);
        // The reopened lobby must connect again before the second push, or the server would have
        // no socket to send it to.
        MpRun.connected();
        GameServer.announce("serverError", "{code:503,action:'exitMp',friendlyMessage:'Multiplayer is closed for maintenance.'}");
        MpRun.waitFor(() -> MpRun.find(again.getChildFragmentManager(), MessageDialog.class) != null
                && MpRun.find(again.getChildFragmentManager(), MessageDialog.class).getView() != null);
        MessageDialog error = MpRun.find(again.getChildFragmentManager(), MessageDialog.class);
        assertTrue(AppRun.visibleTexts(error.getView()).contains("Multiplayer is closed for maintenance."));
        error.getView().findViewById(R.id.btn_ok).performClick();
        MpRun.waitFor(() -> !again.isAdded());
        // Back at the menu, the MainFragment is present and has a view.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MainFragment").getView());
    }
}
