package com.telvevel.logocore.hints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.PlayFragment;
import com.telvevel.logocore.utils.GamePrefs;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The hints store: from the dashboard and from the free-hint tooltip, its rows doing their jobs. */
@RunWith(RobolectricTestRunner.class)
public class HintsStoreTest {

    /** The dashboard's hints button opens the store; a hint pack bought there comes back unpaid. */
    @Test
    public void storeFromDashboardSellsThroughTheUnpaidBillingService() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        HintsRun.openPlay(activity);
        DialogFragment store = HintsRun.openStore(activity);
        List<String> texts = AppRun.visibleTexts(store.getView());
        assertTrue(texts.toString(), texts.contains("60 Hints"));
        int hints = User.getInstance().getHints();

        ShadowLog.clear();
        assertTrue(HintsRun.tapRow(store, "60 Hints"));

        // reached the billing stand-in, which answered unpaid; the store logs it and grants nothing
        assertTrue(ShadowLog.getLogsForTag("StoreHost").toString(), ShadowLog.getLogsForTag("StoreHost").stream()
                .anyMatch(log -> log.msg.contains("Purchase finished: IabResult: Not paid")));
        assertEquals(hints, User.getInstance().getHints());
        assertNull(HintsRun.find(activity.getSupportFragmentManager(), "hints_purchased"));
    }

    /**
     * Daily timer: the free-hints tooltip shows on the play screen once a day (or when the day
     * changed) and a tap on it opens the store.
     */
    @Test
    public void dailyTooltipShowsOncePerDayAndOpensTheStore() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        long now = System.currentTimeMillis();
        // the periodic reward was just taken, so only the daily tooltip can show
        activity.getSharedPreferences("ehopts", 0).edit().putLong("25_clm_ts", now).commit();
        GamePrefs.setDailyHintsTooltipTs(now);
        HintsRun.openPlay(activity);
        HintsRun.idle(6000);
        PlayFragment play = (PlayFragment) HintsRun.find(activity.getSupportFragmentManager(), "PlayFragment");
        assertTrue(!play.isTooltipShowing());

        GamePrefs.setDailyHintsTooltipTs(now - 25 * 3600 * 1000L);
        org.robolectric.util.ReflectionHelpers.setStaticField(PlayFragment.class, "lastTooltipTime", 0L);
        play.startHintTimer();
        HintsRun.idle(6000);
        assertTrue(play.isTooltipShowing());
        int amount = ((com.telvevel.logocore.helpers.hints.HintManager.HintHost) activity).getManager().getAvailableAmount();
        android.view.View tip = HintsRun.findText(play.getView(), "Watch a video to get " + amount + " free hints");
        assertNotNull(AppRun.visibleTexts(play.getView()).toString(), tip);
        tip.performClick();
        HintsRun.idle(500);
        assertNotNull(HintsRun.find(activity.getSupportFragmentManager(), "StoreDialog"));
    }

    /** The app-install offer opens the market page with the store's referrer; the Twitter offer the follow page. */
    @Test
    public void offerRowsOpenTheirTargets() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        HintsRun.openPlay(activity);
        DialogFragment store = HintsRun.openStore(activity);
        ShadowActivity shadow = Shadows.shadowOf(activity);

        assertTrue(HintsRun.tapRow(store, "Logo game"));
        String market = shadow.getNextStartedActivity().getDataString();
        assertTrue(market, market.contains("com.telvevel.logogame") && market.contains("utm_source%3Dearn_hints"));

        assertTrue(HintsRun.tapRow(store, "Rate the app"));
        String follow = shadow.getNextStartedActivity().getDataString();
        assertTrue(follow, follow.startsWith("https://twitter.com/intent/follow"));
    }
}
