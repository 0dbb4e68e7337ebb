/*
 * Checks the rate-us flows reached from the settings panel, the main menu and an automatic prompt.
 * The plain RateDialog's positive button opens the store page, and its neutral button opens a
 * feedback mail. With rate_us_mode 3 a star dialog is used instead: two stars lead to a mail to
 * the configured support address, and five stars lead to the store. Each test clicks, pumps the
 * looper with Steps.idle so that dialogs and intents come through, and then reads the last started
 * intent.
 */
package com.telvevel.logocore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.views.AppRun;

import app.ratedialog.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    @Test
    public void rateFromSettingsOpensTheStorePage() throws Exception {
        FragmentActivity activity = Steps.start();
        View rate = Steps.openSettings(activity).findViewById(R.id.rateUsButton);
        assertEquals(View.VISIBLE, rate.getVisibility());

        rate.performClick();
        Steps.idle();
        // ShadowAlertDialog returns the most recently shown AlertDialog, which here must be the
        // one the click opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof RateDialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.idle();

        // The store link from this dialog carries no referrer, unlike the cross-promotion links.
        assertEquals("market://details?id=" + activity.getPackageName(), Steps.lastStarted().getDataString());
    }

    /** The rate prompt's Send Feedback opens a mail whose subject says it is feedback. */
    @Test
    public void sendFeedbackOpensAFeedbackMail() throws Exception {
        FragmentActivity activity = Steps.start();
        Steps.openSettings(activity).findViewById(R.id.rateUsButton).performClick();
        Steps.idle();

        // The neutral button is the prompt's Send Feedback action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Steps.idle();
        String subject = Steps.lastStarted().getStringExtra(Intent.EXTRA_SUBJECT);
        // The subject is also the assertion message, so a failure shows what was actually sent.
        assertTrue(subject, subject.startsWith("Feedback - "));
    }

    @Test
    public void theMenusRateButtonShowsOnceTheRemoteConfigIsIn() throws Exception {
        FragmentActivity activity = Steps.start();
        // This is the main menu's own rate button, whose id differs from the one in the settings
        // panel.
        View rate = activity.findViewById(R.id.rate_us_button);
        assertEquals(View.VISIBLE, rate.getVisibility());

        rate.performClick();
        Steps.idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof RateDialog);
    }

    @Test
    public void starsSendLowRatingsToMailAndHighOnesToTheStore() throws Exception {
        // Mode 3 selects the star dialog, and support_email becomes the mailto address.
        Steps.remoteConfig("{\"rate_us_mode\": 3, \"support_email\": \"help@example.org\"}");
        FragmentActivity activity = Steps.start();

        Steps.openSettings(activity).findViewById(R.id.rateUsButton).performClick();
        // The lambda needs an effectively final variable, and activity is reassigned further down,
        // so it is copied first.
        FragmentActivity first = activity;
        assertTrue(AppRun.waitFor(() -> Steps.dialog(first, "rate_us_dialog") != null));
        View stars = Steps.dialog(activity, "rate_us_dialog").getView();
        stars.findViewById(R.id.rate2).performClick();
        Steps.idle();
        // After two stars, the action button sends a mail instead of opening the store.
        stars.findViewById(R.id.actionButton).performClick();
        Intent mail = Steps.lastStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.org", mail.getDataString());

        // Clearing the rate_us preferences forgets the first rating so that the dialog offers
        // itself again after the restart.
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_us", Context.MODE_PRIVATE).edit().clear().commit();
        activity = Steps.restart();
        Steps.openSettings(activity).findViewById(R.id.rateUsButton).performClick();
        // This is a fresh final copy for the second lambda, for the same reason as before.
        FragmentActivity again = activity;
        assertTrue(AppRun.waitFor(() -> Steps.dialog(again, "rate_us_dialog") != null));
        stars = Steps.dialog(activity, "rate_us_dialog").getView();
        stars.findViewById(R.id.rate5).performClick();
        Steps.idle();
        // the confirm step's button looks like one
        assertNotNull(stars.findViewById(R.id.actionButton).getBackground());
        // After five stars, the same action button now opens the store page.
        stars.findViewById(R.id.actionButton).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), Steps.lastStarted().getDataString());
    }

    @Test
    public void thePromptComesByItselfWhenItsConditionsHold() throws Exception {
        // Zero waits and a minimum of one session let every timing condition hold during the first
        // session.
        Steps.remoteConfig("{\"rate_us_session_min_count\": 1, \"rate_us_session_min_wait\": 0,"
                + " \"rate_us_min_wait\": 0, \"rate_us_delay_show\": 0, \"primary_play_flags\": 3}");
        // in multiple-choice mode the packs list (play opens it directly) reports the progress;
        // the packs tutorial is done
        RuntimeEnvironment.getApplication().getSharedPreferences(ConfigManager.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean("multiple_choice_mode", true).commit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("tutorial", false).commit();
        FragmentActivity activity = Steps.start();

        // Playing from the main menu is what leads to the check that schedules the prompt.
        activity.findViewById(R.id.primary_play_button).performClick();
        Steps.idle();

        // the prompt was put up: its show is counted as it is scheduled
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("rate_us", Context.MODE_PRIVATE)
                .getInt("rate_us_times_shown", 0));
    }
}
