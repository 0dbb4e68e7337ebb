/*
 * Robolectric tests of three statistics views: the stats dialog opened from the menu, the trophy
 * dialog on the packs screen, and the dashboard's score and solved-count swap. Each test starts
 * fresh through DailyRun.start, drives the screens with clicks and DailyRun.idle, then finds
 * fragments by tag or reads views directly.
 */
package com.telvevel.logocore.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    /** The menu's Stats button shows the user's statistics. */
    @Test
    public void statsButtonShowsTheUsersStatistics() throws Exception {
        FragmentActivity activity = DailyRun.start();
        User user = User.getInstance();
        // The figures are set on the User singleton before the dialog opens, and the dialog shows
        // these values.
        user.getSpStats().setLogosSolved(4);
        user.getSpStats().setLevel(2);
        user.getSpStats().setScore(150);
        // Deducting 3 hints is what the dialog reports as "3" hints spent.
        user.deductHints(3, "test");

        TextView button = activity.findViewById(R.id.about_button);
        assertEquals("Stats", button.getText().toString());
        button.performClick();
        DailyRun.idle();

        View stats = DailyRun.find(activity, "stats").getView();
        // The 13 total is not set here. 4 of 13 is 0.3077, shown as "30.77%" with two decimals.
        assertEquals("4/13", text(stats, R.id.logos_solved));
        assertEquals("30.77%", text(stats, R.id.logos_percent));
        assertEquals("2", text(stats, R.id.player_level));
        assertEquals("150", text(stats, R.id.player_score));
        assertEquals("3", text(stats, R.id.hints_spent));
    }

    /** On the packs screen, the trophy counter opens the trophy dialog. */
    @Test
    public void trophyCounterOpensTheTrophyDialog() throws Exception {
        FragmentActivity activity = DailyRun.start();
        activity.findViewById(R.id.primary_play_button).performClick();
        DailyRun.idle();
        android.widget.AbsListView types = activity.findViewById(R.id.packTypesList);
        // A click on the first category row opens its packs screen.
        types.performItemClick(types.getChildAt(0), 0, 0);
        DailyRun.idle();

        View trophy = activity.findViewById(R.id.completed_packs_container);
        trophy.performClick();
        DailyRun.idle();

        // PacksFragment sits inside PlayFragment's child manager, and the trophy dialog sits
        // inside PacksFragment's own child manager, so the lookup goes down two levels.
        androidx.fragment.app.Fragment packs = activity.getSupportFragmentManager().findFragmentByTag("PlayFragment")
                .getChildFragmentManager().findFragmentByTag("PacksFragment");
        assertNotNull(packs.getChildFragmentManager().findFragmentByTag("trophy_dialog"));
    }

    /** The dashboard's score swaps to the solved count on a tap and back after four seconds. */
    @Test
    public void dashboardShowsTheSecondStatForFourSeconds() throws Exception {
        FragmentActivity activity = DailyRun.start();
        activity.findViewById(R.id.primary_play_button).performClick();
        DailyRun.idle();
        View score = activity.findViewById(R.id.score_layout);
        View solved = activity.findViewById(R.id.solved_layout);

        score.performClick();
        // The swap happens within the click itself, before any idling.
        assertEquals(View.VISIBLE, solved.getVisibility());
        assertEquals(View.GONE, score.getVisibility());
        // Running the main looper for four seconds lets the delayed swap back run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, score.getVisibility());
        assertEquals(View.GONE, solved.getVisibility());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
