/*
 * Checks that in standalone multiplayer mode the lobby's menu opens a settings dialog, that one
 * toggle flips its label between the two sound texts, and that a second toggle sits beside its
 * label. The app is pointed at the test GameServer through MpRun, the standalone preference is set
 * before launch, and the player signs in as a guest through the login options dialog. The popup
 * menu is driven by calling its recorded click listener directly. Each wait goes through
 * MpRun.waitFor, which idles the main looper between checks.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.settings.SettingsTest;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.LoginOptionsDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.SettingsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * NoRenderThreadReveal turns circular reveals into plain animators, which the multiplayer screens
 * need under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class MpSettingsTest {

    @Test
    public void theStandaloneLobbyMenuOpensTheSettingsWhoseTogglesSwitch() throws Exception {
        // Must run before the launch: it clears the singletons of earlier tests and makes Retrofit
        // post its callbacks on the main looper.
        MpRun.useGameServer();
        // Committed synchronously before startFromLauncher, so the launch already sees standalone
        // mode.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConfigManager.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean("multiplayer_standalone_mode", true).commit();
        FragmentActivity activity = (FragmentActivity) AppRun.startFromLauncher();
        MPPlayFragment play = (MPPlayFragment) activity.getSupportFragmentManager().findFragmentByTag(MPPlayFragment.TAG);
        FragmentManager children = play.getChildFragmentManager();
        // A one-element array so the lambda can record the guest tap; without it every loop pass
        // would tap again.
        boolean[] guest = {false};
        MpRun.waitFor(() -> {
            LoginOptionsDialog login = MpRun.find(children, LoginOptionsDialog.class);
            // Taps only while no sign-in runs, because a tap during the start's own sign-in is
            // dropped; the flag takes performClick's result, which is true only if a listener
            // handled the click.
            if (login != null && login.getView() != null && !guest[0] && !AuthManager.getInstance().isAuthInProgress()) {
                guest[0] = login.getView().findViewById(R.id.guestLoginText).performClick();
            }
            MatchesFragment lobby = MpRun.find(children, MatchesFragment.class);
            // Waits on the menu button being visible, not just on the fragment, so the click below
            // reaches a shown button.
            return lobby != null && lobby.getView().findViewById(R.id.menuButton).getVisibility() == View.VISIBLE;
        });

        MpRun.find(children, MatchesFragment.class).getView().findViewById(R.id.menuButton).performClick();
        // getLatestPopupMenu returns the menu the click just built; invoking its listener with the
        // menuPlay item makes the choice without a rendered popup.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menuPlay));
        MpRun.waitFor(() -> MpRun.find(children, SettingsDialog.class) != null
                && MpRun.find(children, SettingsDialog.class).getView() != null);
        View settings = MpRun.find(children, SettingsDialog.class).getView();
        TextView telemetry = settings.findViewById(R.id.telemetry_text);
        // The label is saved first so the check holds whatever the stored setting was: "Sound on"
        // must become "Sound off", anything else "Sound on".
        String before = telemetry.getText().toString();

        settings.findViewById(R.id.telemetry_toggle).performClick();

        assertEquals(before.equals("Sound on") ? "Sound off" : "Sound on", telemetry.getText().toString());
        // Layout must settle before SettingsTest.assertBeside inspects the logging toggle and its
        // label, which should read "Notifications" or "Notifications on".
        AppRun.waitFor(() -> !settings.isLayoutRequested());
        SettingsTest.assertBeside(settings, R.id.logging_toggle, R.id.logging_text, "Notifications", "Notifications on");
    }
}
