/*
 * Checks the cross-promotion features that the remote config switches on: the enter-ad banner, the
 * our-apps list, the sister-app button and the exit dialog. Each of them opens a store link whose
 * referrer names where the click came from. The first test runs the whole flow on a started
 * activity. The second drives CrossPromoteData and EnterAdConfig directly to pin down how an enter
 * ad is chosen and limited.
 */
package com.telvevel.logocore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.views.AppRun;

import app.lanvitec.BannerDialog;
import app.lanvitec.ExitDialog;
import app.lanvitec.model.CrossPromoteData;
import app.lanvitec.model.EnterAdConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoteTest {

    /**
     * One promoted app as JSON. The replace call below only changes "com.example.sister", because
     * the name "Sister" is capitalised and the match is case-sensitive, so the second entry
     * differs from this one only in its package.
     */
    private static final String APP = "{\"package\": \"com.example.sister\", \"name\": \"Sister\", \"desc\": \"Puzzles\","
            + " \"icon_url\": \"assets://prepackaged/levels/1.png\", \"order\": 1}";

    /**
     * The screen size is a phone's, so the check that both list rows fit applies to a real phone
     * layout.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void enterAdBannerOurAppsAndExitDialogComeFromTheRemoteConfig() throws Exception {
        // Turns on all three lists and the sister-app button in one config. The enter ad uses
        // banner format, which is why a BannerDialog shows at start; after the back press, the
        // ExitDialog is found under the same "enter_ad" tag.
        Steps.remoteConfig("{\"cross_promote_our_apps\": {\"enabled\": true, \"data\": [" + APP + ", " + APP.replace("sister", "brother") + "]},"
                + " \"cross_promote_exit_dialog\": {\"enabled\": true, \"data\": [" + APP + "]},"
                + " \"cross_promote_enter_ad\": {\"enabled\": true, \"format\": \"banner\", \"width\": 600, \"height\": 300,"
                + " \"data\": [{\"id\": 1, \"package\": \"com.example.sister\", \"creatives\": [\"assets://prepackaged/levels/2.png\"]}]},"
                + " \"sister_app_btn_enabled\": true, \"sister_app_btn_package\": \"com.example.sister\", \"sister_app_btn_label\": \"Sister\"}");
        FragmentActivity activity = Steps.start();

        // The dialog appears asynchronously, so the test polls instead of reading it once.
        assertTrue(AppRun.waitFor(() -> Steps.dialog(activity, "enter_ad") instanceof BannerDialog));
        Steps.dialog(activity, "enter_ad").getView().findViewById(R.id.content).performClick();
        // The referrer is URL-encoded; %3D is "=", so this reads utm_source=cp_enter_ad.
        assertTrue(Steps.lastStarted().getDataString().startsWith("market://details?id=com.example.sister&referrer=utm_source%3Dcp_enter_ad"));
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount() > 0);

        activity.findViewById(R.id.our_apps_button).performClick();
        Steps.idle();
        ListView apps = Steps.dialog(activity, "our_apps").getView().findViewById(R.id.app_list);
        // both rows show in full on a phone
        assertTrue(AppRun.waitFor(() -> apps.getChildCount() == 2 && apps.getChildAt(1).getBottom() <= apps.getHeight()));
        // performItemClick needs a row view. getView with a null convertView builds a fresh row
        // for position 0 to pass in.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        assertTrue(Steps.lastStarted().getDataString().contains("utm_source%3Dcp_our_apps"));
        Steps.dialog(activity, "our_apps").dismiss();
        Steps.idle();

        activity.findViewById(R.id.sister_app_button).performClick();
        // %26 is "&", so the referrer decodes to utm_source=sister_app_btn&utm_medium= followed by
        // this app's package.
        assertEquals("market://details?id=com.example.sister&referrer=utm_source%3Dsister_app_btn%26utm_medium%3D"
                + activity.getPackageName(), Steps.lastStarted().getDataString());

        // Back on the main screen brings up the exit dialog instead of closing at once. Its yes
        // button is what finishes the activity.
        activity.onBackPressed();
        Steps.idle();
        assertTrue(Steps.dialog(activity, "enter_ad") instanceof ExitDialog);
        Steps.dialog(activity, "enter_ad").getView().findViewById(R.id.yes_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enterAdPicksTheFirstEligibleAdWithinItsLimits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The show counts and times that EnterAdConfig reads and writes go into this file.
        SharedPreferences prefs = context.getSharedPreferences("cross_promo_test", Context.MODE_PRIVATE);
        CrossPromoteData data = new CrossPromoteData(context);
        // Four ads. Id 1 has order 3. Id 2 has order 1 but is this app's own package. Id 3 has
        // order 0 but an expire_time of 1000. Id 4 has order 2 with a show_limit of 1.
        // show_interval is what makes canShow false once a show is recorded.
        data.parseEnterAd(new JSONObject("{\"enabled\": true, \"format\": \"full\", \"width\": 1, \"height\": 1,"
                + " \"show_interval\": 3600, \"data\": ["
                + "{\"id\": 1, \"order\": 3, \"package\": \"com.example.c\", \"creatives\": [\"c.png\"]},"
                + "{\"id\": 2, \"order\": 1, \"package\": \"" + context.getPackageName() + "\", \"creatives\": [\"a.png\"]},"
                + "{\"id\": 3, \"order\": 0, \"package\": \"com.example.old\", \"creatives\": [\"o.png\"], \"expire_time\": 1000},"
                + "{\"id\": 4, \"order\": 2, \"package\": \"com.example.b\", \"creatives\": [\"b.png\"], \"show_limit\": 1}]}"));
        EnterAdConfig enterAd = data.getEnterAd();

        // the installed app (id 2) and the expired ad (id 3) are skipped; the lowest order wins
        assertTrue(enterAd.canShow(prefs));
        // Ids 1 and 4 remain eligible, and order 2 beats order 3, so id 4 is picked.
        assertEquals(4, enterAd.pickAd(prefs).getId());
        // The recorded show counts against id 4 and reaches its show_limit of 1.
        enterAd.recordShow(prefs);
        // a show starts the interval, and an ad at its show limit gives way to the next one
        assertFalse(enterAd.canShow(prefs));
        // With id 4 spent, id 1 is the only eligible ad left.
        assertEquals(1, enterAd.pickAd(prefs).getId());
    }
}
