package com.telvevel.logocore.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * A new user's first look at the categories points at the first one; the tutorial walks on
     * to the first pack and to its logos, and the categories' overlay is gone by then.
     */
    @Test
    public void tutorialGoesOnFromTheCategoriesToThePacksAndTheLogos() throws Exception {
        FragmentActivity activity = DailyRun.start();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        activity.findViewById(R.id.primary_play_button).performClick();

        AbsListView types = tapFirstRowWhenPointedAt(activity, "PackTypesFragment", R.id.packTypesList);
        tapFirstRowWhenPointedAt(activity, "PacksFragment", R.id.packs_list);
        AppRun.waitFor(() -> pointedAt(decor, list(activity, "LogosFragment", R.id.logosGrid)));

        assertTrue(pointedAt(decor, list(activity, "LogosFragment", R.id.logosGrid)));
        assertFalse(pointedAt(decor, types));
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

    /** Waits for the screen's tutorial to point at the first row of its list, then taps that row. */
    private static AbsListView tapFirstRowWhenPointedAt(FragmentActivity activity, String tag, int listId)
            throws InterruptedException {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertTrue(tag, AppRun.waitFor(() -> pointedAt(decor, list(activity, tag, listId))));
        AbsListView list = list(activity, tag, listId);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        return list;
    }

    /** Whether an overlay on the window points at a row of the list. */
    private static boolean pointedAt(ViewGroup decor, AbsListView list) {
        for (int i = 0; list != null && i < decor.getChildCount(); i++) {
            View layer = decor.getChildAt(i);
            if (layer.getClass().getName().startsWith("tourguide.")
                    && ((View) ReflectionHelpers.getField(layer, "target")).getParent() == list) {
                return true;
            }
        }
        return false;
    }

    /** The list of the screen with the tag, once the screen is shown. */
    private static AbsListView list(FragmentActivity activity, String tag, int listId) {
        Fragment screen = find(activity.getSupportFragmentManager(), tag);
        return screen == null || screen.getView() == null ? null : screen.getView().findViewById(listId);
    }

    private static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            found = find(manager.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return found;
    }
}
