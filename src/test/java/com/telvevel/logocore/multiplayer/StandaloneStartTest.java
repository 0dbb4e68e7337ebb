/*
 * Checks that with the standalone multiplayer preference set, the launcher starts MPMainActivity,
 * and that its play fragment first shows the login options with the guest choice visible. Nothing
 * is awaited after the launch, so the check relies on the start's own guest sign-in still being
 * under way.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.multiplayer.MPMainActivity;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.LoginOptionsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class StandaloneStartTest {

    @Test
    public void theStandaloneFlavourStartsInTheMultiplayerLogin() throws Exception {
        MpRun.useGameServer();
        // Committed before the launch, since the launch itself picks the activity from this flag.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConfigManager.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean("multiplayer_standalone_mode", true).commit();

        FragmentActivity activity = (FragmentActivity) AppRun.startFromLauncher();

        // The activity class is the first thing checked, as the rest of the test looks up
        // fragments that only this activity holds.
        assertEquals(MPMainActivity.class, activity.getClass());
        MPPlayFragment play = (MPPlayFragment) activity.getSupportFragmentManager().findFragmentByTag(MPPlayFragment.TAG);
        FragmentManager children = play.getChildFragmentManager();
        // the start's own guest sign-in is still under way, so the lobby first asks how to sign in
        LoginOptionsDialog login = MpRun.find(children, LoginOptionsDialog.class);
        assertEquals(View.VISIBLE, login.getView().findViewById(R.id.guestLoginText).getVisibility());
    }
}
