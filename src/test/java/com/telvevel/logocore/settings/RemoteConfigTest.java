/*
 * Checks that remote-config values land in Config's static fields. It also checks that the A/B
 * test in ABTestHelper draws a variant by weight, stores its name in the "ab_test" preferences and
 * applies that variant's overrides to Config. Each use chains init, selectVariant and
 * applyVariants in that order. The second test sets the Config fields itself and runs that chain
 * many times, clearing or keeping the stored variant to see when a new draw happens.
 */
package com.telvevel.logocore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvevel.logocore.helpers.ABTestHelper;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.views.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Seconds since the epoch, the unit that ab_test_end_time is compared in: an hour ahead keeps
     * the test running, and one second behind ends it.
     */
    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * The chosen variant is stored in this file, and it is cleared when the test ends.
     */
    private static SharedPreferences abTest() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ab_test", Context.MODE_PRIVATE);
    }

    @Test
    public void remoteValuesReachConfigAndTheVariantIsAppliedByName() throws Exception {
        // Ratio 0 for a and 1 for b leave b as the only variant that can be drawn, so the result
        // is fixed at b's unlock amount of 7.
        Steps.remoteConfig("{\"sister_app_btn_label\": \"Sister\", \"ab_test_enabled\": true,"
                + " \"ab_test_end_time\": " + (now() + 3600) + ", \"ab_test_id\": \"menu\","
                + " \"ab_test_ratios\": {\"a\": 0, \"b\": 1},"
                + " \"ab_test_variants\": {\"a\": {\"daily_puzzle_unlock_amount\": 1}, \"b\": {\"daily_puzzle_unlock_amount\": 7}}}");
        Steps.start();

        assertEquals("Sister", Config.sister_app_btn_label);
        assertEquals("b", abTest().getString("ab_test_variant", null));
        assertEquals(7, Config.daily_puzzle_unlock_amount);
    }

    @Test
    public void variantsAreDrawnByTheirRatiosAndKeptUntilTheTestChangesOrEnds() throws Exception {
        AnalyticsTracker tracker = ((MainActivity) Steps.start()).getTracker();
        Config.ab_test_enabled = true;
        Config.ab_test_end_time = now() + 3600;
        Config.ab_test_id = "ratios";
        // Weights 1:3:0 give b an expected share of 3/4, which is about 300 of 400 draws, and give
        // c nothing.
        Config.ab_test_ratios = new JSONObject("{\"a\": 1, \"b\": 3, \"c\": 0}");
        Config.ab_test_variants = new JSONObject("{\"a\": {\"daily_puzzle_unlock_amount\": 1},"
                + " \"b\": {\"daily_puzzle_unlock_amount\": 2}, \"c\": {\"daily_puzzle_unlock_amount\": 3}}");

        int b = 0;
        for (int i = 0; i < 400; i++) {
            // Clearing the stored variant forces a fresh draw each round; otherwise the first pick
            // would simply be kept.
            abTest().edit().clear().commit();
            new ABTestHelper().init().selectVariant(tracker).applyVariants();
            if (Config.daily_puzzle_unlock_amount == 2) b++;
            assertTrue(Config.daily_puzzle_unlock_amount != 3);
        }
        // With p = 0.75 over 400 draws the standard deviation is about 8.7, so bounds of 250 to
        // 350 sit nearly six deviations from 300 and chance failures are negligible.
        assertTrue("b drawn " + b + " times in 400", b > 250 && b < 350);

        String kept = abTest().getString("ab_test_variant", null);
        // Zeroing the amount shows that the value is applied again by the runs below, not left
        // over from the loop.
        Config.daily_puzzle_unlock_amount = 0;
        // Without clearing, every run finds the stored variant and keeps it.
        for (int i = 0; i < 20; i++) new ABTestHelper().init().selectVariant(tracker).applyVariants();
        assertEquals(kept, abTest().getString("ab_test_variant", null));
        // The kept variant can only be a or b because c has weight 0, so the amount is 1 or 2.
        assertEquals(kept.equals("a") ? 1 : 2, Config.daily_puzzle_unlock_amount);

        // An end time in the past ends the test, so nothing is applied and the stored variant is
        // wiped.
        Config.ab_test_end_time = now() - 1;
        Config.daily_puzzle_unlock_amount = 0;
        new ABTestHelper().init().selectVariant(tracker).applyVariants();
        assertEquals(0, Config.daily_puzzle_unlock_amount);
        assertTrue(abTest().getAll().isEmpty());
    }
}
