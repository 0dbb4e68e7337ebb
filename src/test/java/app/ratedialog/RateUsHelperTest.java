/*
 * Checks when the automatic rate prompt may appear, through checkDialogConditions with a progress
 * value. The inputs are session count, time since the last session, progress, time since the last
 * prompt, times shown and the rated flag. Each test seeds the "rate_us" preferences before
 * building the helper, replaces its config and then calls startSession. The helper's session
 * fields are static, so they are reset before each start.
 */
package app.ratedialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateUsHelperTest {

    private static int now() {
        // Epoch seconds cast to int, the unit and type the stored session times and the config
        // intervals use.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** A helper in its second session, whose settings are in seconds. */
    private static RateUsHelper secondSession() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the stored count and last session time are in place
        // before the helper is built. The last session is 600 s back, inside the 3600 s
        // sessionMaxInterval.
        context.getSharedPreferences("rate_us", Context.MODE_PRIVATE).edit().clear()
                .putInt("rate_us_session_count", 1).putInt("rate_us_last_session_time", now() - 600).commit();
        RateUsHelper helper = new RateUsHelper(context);
        helper.config = new RateUsConfig();
        helper.config.sessionMinCount = 2;
        helper.config.sessionMaxInterval = 3600;
        helper.config.sessionMinWait = 0;
        helper.config.minWait = 3600;
        helper.config.minProgress = 10;
        helper.config.showOnProgress = 30;
        helper.config.showLimit = 2;
        helper.config.showInterval = 60;
        helper.loadDefaultPreferences();
        // Static fields outlive one test in the same JVM, so an earlier session's end and duration
        // would otherwise carry into this one.
        RateUsHelper.sessionEnd = 0;
        RateUsHelper.sessionDuration = 0;
        helper.startSession();
        return helper;
    }

    @Test
    public void sessionsProgressAndWaitDecideTheAutomaticPrompt() {
        RateUsHelper helper = secondSession();
        // the show-on-progress value skips the progress and wait checks before the first prompt
        assertTrue(helper.checkDialogConditions(30));
        // 12 passes minProgress 10, but without the show-on-progress shortcut the wait since the
        // last prompt still blocks it.
        assertFalse(helper.checkDialogConditions(12));
        // One hour back equals minWait 3600, so the wait is met and 12 now passes.
        helper.lastShownTime = now() - 3600;
        assertTrue(helper.checkDialogConditions(12));
        // 5 is below minProgress 10, which the wait does not override.
        assertFalse(helper.checkDialogConditions(5));

        // One session is below sessionMinCount 2, which blocks even the show-on-progress value.
        helper.sessionCount = 1;
        assertFalse(helper.checkDialogConditions(30));
        helper.sessionCount = 2;
        // A gap of 7200 s exceeds sessionMaxInterval 3600, so the prompt is refused.
        helper.lastSessionTime = now() - 7200;
        assertFalse(helper.checkDialogConditions(30));
    }

    @Test
    public void promptsStopAtTheShowLimitAndOnceRated() {
        RateUsHelper helper = secondSession();
        helper.lastShownTime = now() - 3600;
        // One prompt shown is still under showLimit 2; a second reaches the limit.
        helper.timesShown = 1;
        assertTrue(helper.checkDialogConditions(12));
        helper.timesShown = 2;
        assertFalse(helper.checkDialogConditions(12));

        helper.timesShown = 0;
        // After markRated, even the show-on-progress value 30 is refused, although times shown is
        // back at 0.
        helper.markRated();
        assertFalse(helper.checkDialogConditions(30));
    }

    @Test
    public void defaultSettingsPromptInTheFifthSessionOfAnActivePlayer() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("rate_us", Context.MODE_PRIVATE).edit().clear()
                .putInt("rate_us_session_count", 4).putInt("rate_us_last_session_time", now() - 3600).commit();
        RateUsHelper helper = new RateUsHelper(context);
        helper.config = new RateUsConfig();
        helper.loadDefaultPreferences();
        RateUsHelper.sessionEnd = 0;
        RateUsHelper.sessionDuration = 0;
        helper.startSession();
        RateUsHelper.sessionStart = now() - 200; // three minutes into the session
        assertTrue(helper.checkDialogConditions(30));
    }
}
