package com.telvevel.logocore.daily;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /** A new user's first look at the categories shows the tutorial overlay over the first one. */
    @Test
    public void firstCategoriesShowTheTutorialOverlay() throws Exception {
        FragmentActivity activity = DailyRun.start();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int layers = decor.getChildCount();

        activity.findViewById(R.id.primary_play_button).performClick();
        waitForOverlay(decor, layers);
        assertEquals(layers + 1, decor.getChildCount());
    }

    /** Once a logo is solved, the tutorial counts as seen. */
    @Test
    public void noTutorialOnceALogoIsSolved() throws Exception {
        FragmentActivity activity = DailyRun.start();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int layers = decor.getChildCount();
        User.getInstance().getSpStats().setLogosSolved(1);
        User.getInstance().dispatchUserUpdated();

        activity.findViewById(R.id.primary_play_button).performClick();
        waitForOverlay(decor, layers);
        assertEquals(layers, decor.getChildCount());
    }

    /** The overlay is drawn once the first row's appearance animation has ended. */
    private static void waitForOverlay(ViewGroup decor, int layers) {
        for (int i = 0; i < 20 && decor.getChildCount() == layers; i++) {
            DailyRun.idle();
        }
    }
}
