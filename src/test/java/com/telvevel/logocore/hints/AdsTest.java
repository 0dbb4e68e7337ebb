package com.telvevel.logocore.hints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.helpers.hints.HintManager;
import com.telvevel.logocore.helpers.hints.PeriodicHint;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import play.billing.BillingService;

/** Rewarded videos, the banner, interstitials, the remove-ads and the sale offers. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static final String ADS_ON = "{\"banner_ad_enabled_v2\":true,\"interstitial_ad_enabled\":true,"
            + "\"remove_ads_close_button_enabled\":true,\"interstitial_ad_min_delay\":0,"
            + "\"interstitial_rv_wait_time\":0,\"interstitial_ad_interval\":0}";

    /** The store's video row plays the rewarded ad; watching it adds the hints once. */
    @Test
    public void watchingAVideoFromTheStoreAddsItsHints() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        HintsRun.openPlay(activity);
        HintsRun.idle(6000); // the ads SDK starts and loads its first ads
        DialogFragment store = HintsRun.openStore(activity);
        int hints = User.getInstance().getHints();

        assertTrue(AppRun.visibleTexts(store.getView()).toString(), HintsRun.tapRow(store, "Watch a video for"));
        assertTrue(HintsRun.closeAd());

        assertEquals(hints + ConfigManager.getInstance().getHintsPerVideo(), User.getInstance().getHints());
        assertNotNull(HintsRun.find(activity.getSupportFragmentManager(), "hints_earned"));
    }

    /** The free-hints row plays a video too: its hints arrive once and its 15-minute wait starts. */
    @Test
    public void periodicRowGrantsItsHintsOnceAndRestartsItsTimer() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        HintManager.clearPreferences(activity);
        HintsRun.openPlay(activity);
        HintsRun.idle(6000);
        DialogFragment store = HintsRun.openStore(activity);
        int hints = User.getInstance().getHints();

        assertTrue(HintsRun.tapRow(store, "Get " + Config.periodic_hints_amount + " hints"));
        assertTrue(HintsRun.closeAd());

        assertEquals(hints + Config.periodic_hints_amount, User.getInstance().getHints());
        PeriodicHint periodic = (PeriodicHint) ((HintManager.HintHost) activity).getManager().getHint(25);
        assertFalse(periodic.isCompleted());
        assertTrue(periodic.getCountdownText(), periodic.getCountdownText().startsWith("1"));
    }

    /** Interstitials wait for the minimum delay, the gap after a video and the interval. */
    @Test
    public void anInterstitialShowsOnlyWhenEveryGapHasPassed() throws Exception {
        HintsRun.start("{}");
        Config.interstitial_ad_min_delay = 60;
        Config.interstitial_rv_wait_time = 60;
        Config.interstitial_ad_interval = 180;

        assertFalse(canShowAdsAfter(30, 61, 181));
        assertFalse(canShowAdsAfter(61, 30, 181));
        assertFalse(canShowAdsAfter(61, 61, 180));
        assertTrue(canShowAdsAfter(61, 61, 181));
    }

    /**
     * canShowAds with the last interstitial, video and logo ad the given seconds ago; asked again
     * when the clock's second turned meanwhile (the gaps are whole seconds of the real clock).
     */
    private static boolean canShowAdsAfter(int interstitial, int video, int logoAd) {
        int now;
        boolean canShow;
        do {
            now = AppUtils.nowInSeconds();
            AdManager.lastInterstitialTime = now - interstitial;
            AdManager.lastRewardedShownTime = now - video;
            AdManager.lastLogoAdTime = now - logoAd;
            canShow = AdManager.canShowAds();
        } while (now != AppUtils.nowInSeconds());
        return canShow;
    }

    /**
     * The play screen shows the banner and interstitials show at the solve point; buying the
     * ad removal (and a hint pack) with a paid billing answer grants the hints and ends both.
     */
    @Test
    public void bannerAndInterstitialsEndWhenAdRemovalIsBought() throws Exception {
        FragmentActivity activity = HintsRun.start(ADS_ON);
        HintsRun.openPlay(activity);
        HintsRun.idle(6000);
        AdManager ads = ((AdManager.AdManagerProvider) activity).getAdManager();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
        int shown = GamePrefs.getInterstitialAdsShown();
        // the start's return to the foreground set the logo-ad clock, and the interval (0) must be exceeded
        while (AppUtils.nowInSeconds() <= AdManager.lastLogoAdTime) Thread.sleep(50);
        assertTrue(ads.tryShowInterstitial("solving_logo"));
        assertTrue(HintsRun.closeAd());
        assertEquals(shown + 1, GamePrefs.getInterstitialAdsShown());

        int hints = User.getInstance().getHints();
        BillingService billing = BillingService.getInstance();
        ReflectionHelpers.setField(billing, "paid", true);
        try {
            DialogFragment store = HintsRun.openStore(activity);
            assertTrue(HintsRun.tapRow(store, "60 Hints"));
            assertTrue(HintsRun.tapRow(store, "Remove Ads"));
        } finally {
            ReflectionHelpers.setField(billing, "paid", false);
            for (String purchase : billing.getPurchases()) {
                billing.consume(new JSONObject(purchase).getString("purchaseToken"));
            }
        }
        assertEquals(hints + 60, User.getInstance().getHints());
        assertNotNull(HintsRun.find(activity.getSupportFragmentManager(), "hints_purchased"));
        assertTrue(Config.hasRemoveAds());
        assertFalse(ads.tryShowInterstitial("solving_logo"));

        activity.onBackPressed();
        HintsRun.idle(500);
        HintsRun.openPlay(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
    }

    /** The banner's close button offers the ad removal; a sale in the config offers its packs. */
    @Test
    public void removeAdsAndSaleOffersOpen() throws Exception {
        // a returning user (the first launch shows no sale), in a new process
        GamePrefs.setLaunched();
        ReflectionHelpers.setField(AppInfo.getInstance(), "migrationRan", false);
        FragmentActivity activity = HintsRun.start("{\"sales_multiplier\":\"2.0\",\"sale_id\":7,"
                + ADS_ON.substring(1));
        HintsRun.idle(500);
        DialogFragment sale = (DialogFragment) HintsRun.find(activity.getSupportFragmentManager(), "BasicDialog");
        // each pack shows its doubled amount
        assertTrue(AppRun.visibleTexts(sale.getView()).contains("120Hints"));
        assertTrue(AppRun.visibleTexts(sale.getView()).contains("[button] Close"));
        sale.getView().findViewById(R.id.dismiss_button).performClick();
        HintsRun.idle(500);

        HintsRun.openPlay(activity);
        activity.findViewById(R.id.close_ad_button).performClick();
        HintsRun.idle(500);
        DialogFragment offer = (DialogFragment) HintsRun.find(activity.getSupportFragmentManager(), "remove_ads");
        assertTrue(AppRun.visibleTexts(offer.getView()).contains("[button] $2.99"));
        assertTrue(AppRun.visibleTexts(offer.getView()).contains("[button] No, thanks"));
    }
}
