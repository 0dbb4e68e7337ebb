/*
 * Checks the Facebook login item on a solved logo. A remote config value turns the item on, and
 * the first logo is solved by typing its answer. The test leaves the page and comes back to it,
 * then taps the login button and expects the account to be signed in through Facebook.
 */
package com.telvevel.logocore.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.engagement.StartupHelper;
import com.telvevel.logocore.play.PlayJobsTest;
import com.telvevel.logocore.views.adapters.LogoViewHolder;
import com.telvevel.logocore.views.dialogs.CorrectAnswerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login item on a solved logo (a process of its own: the sign-in's sync outlives the test). */
@RunWith(RobolectricTestRunner.class)
public class LoginItemTest {

    @Test
    public void theLoginItemOnASolvedLogoSignsInWithFacebook() throws Exception {
        // the item is off in the shipped settings; the remote config turns it on
        RuntimeEnvironment.getApplication().getSharedPreferences(StartupHelper.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(StartupHelper.KEY_VALUES, "{\"logo_solve_fb_login_enabled\": true}").commit();
        // The remote config values are written before any screen opens.
        FragmentActivity activity = ShareTest.openFirstLogo();
        LogoViewHolder solved = ShareTest.page(activity);
        // Typing the answer solves the logo and brings up the correct-answer dialog.
        PlayJobsTest.type(solved, "BLUEBIRD");
        SignInTest.waitFor(() -> PlayJobsTest.find(activity.getSupportFragmentManager(), CorrectAnswerDialog.TAG) != null);
        PlayJobsTest.find(activity.getSupportFragmentManager(), CorrectAnswerDialog.TAG).getView()
                .findViewById(R.id.continue_playing_button).performClick();
        // Continuing moves the pager off the solved logo's page.
        SignInTest.waitFor(() -> ShareTest.page(activity) != solved);

        // Next is expected to bring the solved logo's page back, now showing the login view.
        ShareTest.page(activity).itemView.findViewById(R.id.next_button).performClick();
        SignInTest.waitFor(() -> ShareTest.page(activity) == solved);
        assertTrue(ShareTest.page(activity) == solved);
        assertEquals(View.VISIBLE, solved.itemView.findViewById(R.id.facebook_login_view).getVisibility());
        solved.itemView.findViewById(R.id.facebook_login_button).performClick();
        // The sign-in finishes asynchronously, so the account is polled.
        SignInTest.waitFor(() -> "facebook".equals(SignInTest.account().via));
        assertEquals("facebook", SignInTest.account().via);
    }
}
