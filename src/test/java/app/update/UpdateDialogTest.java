/*
 * Checks which prompt UpdateDialog.show puts up for the installed version code 42, given two
 * version thresholds and an optional list of versions. Robolectric's ShadowAlertDialog reads each
 * prompt back, and a null result means none was shown. The static dialogShown flag is cleared
 * before every test, since it otherwise stays set across tests.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.telvevel.logocore.R;

/** The installed version code is 42 (the manifest's). */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void noPromptYet() {
        ReflectionHelpers.setStaticField(UpdateDialog.class, "dialogShown", false);
    }

    private AlertDialog show(UpdateDialog update) {
        // Clears the recorded dialog, so the latest one can only come from this call.
        ShadowAlertDialog.reset();
        update.show(context);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void belowTheMinimumOrOnABadVersionTheUpdateIsForced() throws Exception {
        // The first threshold, 43, is above the installed 42, so the prompt is the forced one and
        // cannot be dismissed.
        AlertDialog forced = show(new UpdateDialog().setVersionThresholds(43, 44));
        assertEquals(context.getString(R.string.forceUpdateTitle), shadowOf(forced).getTitle().toString());
        assertFalse(shadowOf(forced).isCancelable());

        // Thresholds of zero force nothing, but 42 is in the versions list, which forces the
        // update too.
        forced = show(new UpdateDialog().setVersionThresholds(0, 0)
                .loadVersions(new JSONObject("{\"versions\": [41, 42]}")));
        assertEquals(context.getString(R.string.forceUpdateTitle), shadowOf(forced).getTitle().toString());
        // a forced prompt comes again on every check
        assertTrue(show(new UpdateDialog().setVersionThresholds(43, 44)) != null);
    }

    @Test
    public void anOptionalUpdateComesOnceWithTheChangelogOnlyOneVersionBehind() {
        // A second threshold equal to the installed 42 means no prompt.
        assertNull(show(new UpdateDialog().setVersionThresholds(0, 42)));

        // A second threshold of 43, one ahead, gives a dismissible prompt with the changelog after
        // a blank line.
        AlertDialog optional = show(new UpdateDialog().setVersionThresholds(0, 43).setChangelog("Fixes", true));
        assertTrue(shadowOf(optional).getMessage().toString().endsWith("\n\nFixes"));
        assertTrue(shadowOf(optional).isCancelable());
        // The flag set by the prompt above keeps a second optional prompt from showing.
        assertNull(show(new UpdateDialog().setVersionThresholds(0, 43)));

        ReflectionHelpers.setStaticField(UpdateDialog.class, "dialogShown", false);
        // Two versions behind, the changelog is left out of the message.
        optional = show(new UpdateDialog().setVersionThresholds(0, 44).setChangelog("Fixes", true));
        assertFalse(shadowOf(optional).getMessage().toString().contains("Fixes"));
    }
}
