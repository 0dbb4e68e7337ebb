/*
 * Checks two integrations through the running app. The store's "Get free hints" row must start the
 * offerwall SDK and show its load-failure toast. Tapjoy's messages are read back from the "Tapjoy"
 * log tag to check that it connected, that its sessions follow the activity's stop and start, and
 * that an action is reported once.
 */
package com.telvevel.logocore.hints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.telvevel.logocore.helpers.engagement.TapjoyHelper;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.views.AppRun;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sdk.offerwall.OfferwallSdk;

/** The offerwall offer and Tapjoy. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /** The store's offers row starts the offerwall SDK, which says it could not load the wall. */
    @Test
    public void offersRowStartsTheOfferwallSdk() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        HintsRun.openPlay(activity);
        DialogFragment store = HintsRun.openStore(activity);

        assertTrue(com.telvevel.logocore.views.AppRun.visibleTexts(store.getView()).toString(),
                HintsRun.tapRow(store, "Get free hints"));

        // The expected text comes from the SDK's own message table, so the test does not depend on
        // its wording.
        assertEquals(OfferwallSdk.Messages.instance.getMessage(
                OfferwallSdk.Messages.MessageKey.ERROR_LOADING_OFFERWALL), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tapjoy connects at the start and its sessions follow the activity; the solve action is
     * reported once per process.
     */
    @Test
    public void tapjoySessionsFollowTheActivityAndTheFirstSolveIsReportedOnce() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        List<String> started = tapjoyLog();
        assertTrue(started.toString(), started.contains("connect: connected"));
        assertTrue(started.toString(), started.contains("session start MainActivity"));
        // The once-only flag is static and outlives a single test, so it is reset here. Clearing
        // the log next leaves only what the stop, start and two reports write.
        ReflectionHelpers.setStaticField(TapjoyHelper.class, "actionSent", false);
        ShadowLog.clear();

        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        TapjoyHelper.reportActionComplete();
        // Two reports in a row must log the action complete line just once.
        TapjoyHelper.reportActionComplete();

        List<String> log = tapjoyLog();
        assertTrue(log.toString(), log.contains("session stop MainActivity"));
        assertTrue(log.toString(), log.contains("session start MainActivity"));
        assertEquals(log.toString(), 1, log.stream().filter(m -> m.equals("action complete: " + Config.tapjoy_action_complete)).count());
    }

    /**
     * Returns the message texts of the Tapjoy tag, in logged order.
     */
    private static List<String> tapjoyLog() {
        return ShadowLog.getLogsForTag("Tapjoy").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
