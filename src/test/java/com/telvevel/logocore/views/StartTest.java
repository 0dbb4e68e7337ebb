/*
 * Checks that a start from the launcher, following each activity the splash starts, ends on
 * MainActivity showing its menu fragment with the primary play button visible.
 */
package com.telvevel.logocore.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesTheMainMenu() throws Exception {
        Activity activity = AppRun.startFromLauncher();

        assertEquals(MainActivity.class, activity.getClass());
        // A fragment missing under this tag gives null, which fails the next check instead of
        // throwing.
        Fragment menu = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("MainFragment");
        assertTrue(menu instanceof MainFragment);
        assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.primary_play_button).getVisibility());
    }
}
