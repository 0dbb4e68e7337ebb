/*
 * Each test writes update settings into the ConfigManager preferences, starts the app as a new
 * process through Steps.start, then picks out the shown update prompt and checks it. One test
 * checks an offered newer version, with its title and store link; the other checks that a versions
 * list holding a non-number still gives the forced, uncancelable prompt.
 */
package com.telvevel.logocore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.update.UpdateDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void aNewerVersionIsOfferedAndOpensItsStorePage() throws Exception {
        // UpdateDialog keeps this flag in a static field, and static state can outlive one test,
        // so each test clears it before its start.
        ReflectionHelpers.setStaticField(UpdateDialog.class, "dialogShown", false);
        // Written before the start, which is what reads these settings.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConfigManager.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt("update_new_version", 43).putString("update_target_package_name", "com.example.next")
                .putString("update_custom_title", "[app_name] 4 is out").commit();
        FragmentActivity activity = Steps.start();

        AlertDialog dialog = updatePrompt();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(activity.getApplicationInfo().labelRes) + " 4 is out",
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.idle();
        assertEquals("market://details?id=com.example.next", Steps.lastStarted().getDataString());
    }

    @Test
    public void theInstalledVersionListedAfterANonNumberIsStillForcedToUpdate() throws Exception {
        ReflectionHelpers.setStaticField(UpdateDialog.class, "dialogShown", false);
        RuntimeEnvironment.getApplication().getSharedPreferences(ConfigManager.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("update_bad_versions", "{\"versions\": [\"x\", 42]}").commit();
        FragmentActivity activity = Steps.start();

        AlertDialog dialog = updatePrompt();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(activity.getString(R.string.forceUpdateTitle), shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    /** The update prompt, not the progress dialog of the start; null if none was shown. */
    private static AlertDialog updatePrompt() {
        AlertDialog dialog = null;
        // ProgressDialog extends AlertDialog, so it has to be excluded explicitly; where several
        // dialogs match, the last one shown is kept.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog)) dialog = (AlertDialog) shown;
        }
        return dialog;
    }
}
