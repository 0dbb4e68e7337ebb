/*
 * Checks the hint rules on a running app started by HintsRun, with an empty remote config except
 * where one test sets first_hint_cost to 2. Each test takes the activity's HintManager after
 * clearing its preferences. It then drives hints directly: the periodic hint through its claim
 * timestamp in the "ehopts" preferences, offers through repeated claims, and logo hints through a
 * balance set with deductHints and awardHints on the shared User.
 */
package com.telvevel.logocore.hints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.helpers.hints.Hint2;
import com.telvevel.logocore.helpers.hints.HintManager;
import com.telvevel.logocore.helpers.hints.PeriodicHint;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LogoHints;
import com.telvevel.logocore.models.LogoSingleHints;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules behind the hints: costs, the periodic timer and rewards granted once. */
@RunWith(RobolectricTestRunner.class)
public class HintRulesTest {

    /**
     * Clears the hint preferences before taking the manager, so a claim from an earlier test is
     * not seen. The activity must implement HintHost or the cast fails.
     */
    private static HintManager manager(FragmentActivity activity) {
        HintManager.clearPreferences(activity);
        return ((HintManager.HintHost) activity).getManager();
    }

    @Test
    public void periodicHintIsReadyAgainFifteenMinutesAfterItsClaim() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        HintManager manager = manager(activity);
        PeriodicHint periodic = (PeriodicHint) manager.getHint(25);
        SharedPreferences prefs = activity.getSharedPreferences("ehopts", 0);
        assertTrue(periodic.isCompleted());
        assertEquals("", periodic.getCountdownText());

        // The claim is set ten minutes back, so five of the fifteen minutes remain: the hint is
        // claimed but not ready, and no prompt is due.
        prefs.edit().putLong("25_clm_ts", System.currentTimeMillis() - 10 * 60 * 1000L).commit();
        assertFalse(periodic.isCompleted());
        assertTrue(periodic.isClaimed());
        String left = periodic.getCountdownText();
        // five minutes left, less the seconds a loaded machine took since the claim time was set
        assertTrue(left, left.compareTo("04:50") >= 0 && left.compareTo("05:00") <= 0);
        assertFalse(manager.isPeriodicPromptDue());

        // With the claim fifteen minutes back the period has run out, so the hint is ready again
        // and the prompt is due.
        prefs.edit().putLong("25_clm_ts", System.currentTimeMillis() - 15 * 60 * 1000L).commit();
        assertTrue(periodic.isCompleted());
        assertTrue(manager.isPeriodicPromptDue());
    }

    @Test
    public void anOfferGrantsItsHintsOnceAndTheLoginBonusesShareOneGrant() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        HintManager manager = manager(activity);
        int hints = User.getInstance().getHints();

        Hint2 shop = manager.getHint(80);
        // The second claim must grant nothing, so the balance rises by one amount only.
        shop.claim();
        shop.claim();
        assertEquals(hints + shop.getAmount(), User.getInstance().getHints());

        // Claiming 50 and then 51 adds hints_for_login only once, and 51 then drops out of the
        // visible list.
        manager.getHint(50).claim();
        manager.getHint(51).claim();
        assertEquals(hints + shop.getAmount() + Config.hints_for_login, User.getInstance().getHints());
        assertFalse(manager.getVisibleHints().contains(manager.getHint(51)));
    }

    @Test
    public void hintsCostTheConfiguredAmountsAndNeedEnoughHints() throws Exception {
        HintsRun.start("{}");
        Pack pack = Game.packs.getPacksList().iterator().next();
        Logo logo = null;
        for (Logo candidate : Game.logos.getPackLogosArray(pack.getPid())) {
            if (new LogoHints(candidate, -1, 0).hasMore()) {
                logo = candidate;
                break;
            }
        }
        LogoHints hints = new LogoHints(logo, -1, 0);
        User user = User.getInstance();

        // At a zero balance no hint can be bought, and getNext leaves the balance at zero.
        user.deductHints(user.getHints(), "test");
        assertFalse(hints.canGetNext());
        hints.getNext();
        assertEquals(0, user.getHints());

        // Exactly first_hint_cost buys the first hint and spends the balance to zero.
        user.awardHints(Config.first_hint_cost);
        String shown = hints.getNext();
        assertEquals(0, user.getHints());
        assertTrue(shown, shown.contains("_"));
        assertEquals(1, hints.getHintsCount());

        // The balance starts at reveal_cost - 1 and is topped up by first_hint_cost before each
        // further hint, so it stays there if each hint costs that much. With a reveal cost of 10,
        // 9 refuses the reveal and 10 allows it.
        user.awardHints(Config.reveal_cost - 1);
        while (hints.hasMore()) {
            user.awardHints(Config.first_hint_cost);
            hints.getNext();
        }
        assertFalse(hints.canReveal());
        user.awardHints(1);
        assertTrue(hints.canReveal());
    }

    @Test
    public void aLetterHintIsNotSoldWhenTheUserHasFewerHintsThanItCosts() throws Exception {
        // The first hint costs 2 but the user will hold 1, so the letter hint must be refused with
        // the balance untouched.
        HintsRun.start("{\"first_hint_cost\": 2}");
        assertEquals(2, Config.first_hint_cost);
        Logo logo = Game.logos.getPackLogosArray(1).get(0); // Bluebird, as the game page hints it
        LogoHints hints = new LogoSingleHints(logo, 0, 0);
        User user = User.getInstance();
        user.deductHints(user.getHints(), "test");
        user.awardHints(1);
        String shown = hints.getCurrent();

        assertTrue(hints.hasMore());
        assertFalse(hints.canGetNext());
        assertEquals(shown, hints.getNext());
        assertEquals(1, user.getHints());
    }
}
