package com.telvevel.logocore.hints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageInfo;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.hints.HintManager;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.PlayFragment;
import com.telvevel.logocore.utils.GamePrefs;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /** The main menu's Get hints button opens the store. */
    @Test
    public void theMenusGetHintsButtonOpensTheStore() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        android.widget.TextView button = activity.findViewById(R.id.contact_button);
        assertEquals("Get hints", button.getText().toString());

        button.performClick();
        HintsRun.idle(500);
        assertNotNull(HintsRun.find(activity.getSupportFragmentManager(), "StoreDialog"));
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

    /**
     * The app-install offer opens the market page with the store's referrer, the Twitter offer
     * the follow page, rate us the app's own page and the shop row the store. Once done (the app
     * installed; five seconds after the page opened) each row's Claim grants its hints once.
     */
    @Test
    public void offerRowsOpenTheirTargetsAndGrantTheirHintsOnce() throws Exception {
        FragmentActivity activity = HintsRun.start("{\"awarded_rate_us_enabled\":true}");
        HintsRun.openPlay(activity);
        DialogFragment store = HintsRun.openStore(activity);
        ShadowActivity shadow = Shadows.shadowOf(activity);

        assertTrue(HintsRun.tapRow(store, "Logo game"));
        String market = shadow.getNextStartedActivity().getDataString();
        assertTrue(market, market.contains("com.telvevel.logogame") && market.contains("utm_source%3Dearn_hints"));

        assertTrue(HintsRun.tapRow(store, "Follow us on Twitter"));
        String follow = shadow.getNextStartedActivity().getDataString();
        assertTrue(follow, follow.startsWith("https://twitter.com/intent/follow"));

        assertTrue(HintsRun.tapRow(store, "Rate us"));
        String page = shadow.getNextStartedActivity().getDataString();
        assertTrue(page, page.contains(AppInfo.getInstance().getPackageName()));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.telvevel.logogame";
        Shadows.shadowOf(activity.getPackageManager()).installPackage(installed);
        HintsRun.idle(6000);
        int hints = User.getInstance().getHints();
        for (String row : new String[]{"Logo game", "Follow us on Twitter", "Rate us"}) {
            assertTrue(row, HintsRun.tapRow(store, row)); // its Claim
            HintsRun.tapRow(store, row); // the row is gone or shows Claimed: no second grant
        }
        assertEquals(hints + Config.app_download_hints + 5 + 5, User.getInstance().getHints());

        // the shop row opens the store (a new one, on the activity)
        assertTrue(HintsRun.tapRow(store, "Shop"));
        Fragment shop = activity.getSupportFragmentManager().findFragmentByTag("StoreDialog");
        assertTrue(String.valueOf(shop), shop != null && shop != store);
    }

    /**
     * The sign-up row signs in with Google, the log-in row with Facebook; each is then done, and
     * they share one bonus: its Claim grants it once and both rows go.
     */
    @Test
    public void signUpAndLogInRowsSignInAndShareOneBonus() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        HintsRun.openPlay(activity);
        DialogFragment store = HintsRun.openStore(activity);
        HintManager manager = ((HintManager.HintHost) activity).getManager();
        ShadowActivity shadow = Shadows.shadowOf(activity);

        assertTrue(HintsRun.tapRow(store, "Sign up"));
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(GoogleSignInActivity.class, signIn.intent).setup().get();
        shadow.receiveResult(signIn.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        assertTrue(AppRun.waitFor(() -> manager.getHint(51).isCompleted() && HintsRun.signInSettled()));
        assertEquals("google", GamePrefs.getAuthVia());

        assertTrue(HintsRun.tapRow(store, "Log in"));
        assertTrue(AppRun.waitFor(() -> manager.getHint(50).isCompleted() && HintsRun.signInSettled()));
        assertEquals("facebook", GamePrefs.getAuthVia());

        int hints = User.getInstance().getHints();
        assertTrue(HintsRun.tapRow(store, "Log in"));
        assertEquals(hints + Config.hints_for_login, User.getInstance().getHints());
        assertFalse(HintsRun.tapRow(store, "Log in"));
        assertFalse(HintsRun.tapRow(store, "Sign up"));
        assertEquals(hints + Config.hints_for_login, User.getInstance().getHints());
    }
}
