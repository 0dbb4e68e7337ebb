/*
 * Checks that solved logos reach the server and come back. In the first test, a solve synced on
 * pause is restored on a fresh install by signing in again. The second test merges another
 * device's solves with local ones. The third checks the rate limit on automatic syncs and that
 * manual ones bypass it. Server state is read through SignInTest.account() and written through the
 * test GameServer's endpoints.
 */
package com.telvevel.logocore.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import app.data.store.LogoDao;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.sync.SyncManager;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.MainActivity;

import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gameserver.GameServer;

/** Progress synced on one install comes back after signing in on a fresh one. */
@RunWith(RobolectricTestRunner.class)
public class ProgressSyncTest {

    /** Removes the player's data the app keeps (session, user, game data); the device's Facebook account stays. */
    static void clearAppData() {
        // The seven preference files hold the session, user and game data; clearing them leaves
        // the device's Facebook account.
        for (String name : new String[]{"preferences", "UserData", "GameData", "LogosData", "PacksData", "EventsData", "FriendsData"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    @Test
    public void progressComesBackOnAFreshInstall() throws Exception {
        FragmentActivity activity = SignInTest.startAsGuest();
        SignInTest.menuView(activity, R.id.left_button).performClick();
        SignInTest.waitFor(() -> SignInTest.menuView(activity, R.id.guest_panel).getVisibility() == View.GONE);
        // The account id is kept to check that the fresh install signs back into the same account.
        String facebookAccount = SignInTest.account().id;

        Pack pack = Game.packs.getPacksList().iterator().next();
        Logo logo = LogoDao.getLogosByPack(pack.getPid()).values().iterator().next();
        // Answering with the logo's own name counts as a correct solve.
        assertTrue(Game.answers.processAnswer(logo, pack, null, logo.getName(), null));
        // leaving the screen syncs the new solve
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // The trailing comma stops an id like 12 from matching inside 123.
        SignInTest.waitFor(() -> SignInTest.account().kbData.toString().contains("\"id\":" + logo.getLid() + ","));

        clearAppData();
        // Cleared data plus a restart is what the test treats as a fresh install.
        FragmentActivity fresh = SignInTest.restart();
        // Until signing in, the fresh install knows nothing of the solve.
        assertFalse(KBGameData.isLogoSolved(logo));
        SignInTest.menuView(fresh, R.id.left_button).performClick();
        SignInTest.waitFor(() -> KBGameData.isLogoSolved(logo));

        assertEquals(facebookAccount, User.getInstance().getId());
        assertTrue(KBGameData.isLogoSolved(logo));
        // Exactly one solve is counted, the one restored from the server.
        assertEquals(1, User.getInstance().getSpStats().getLogosSolved());
    }
    @Test
    public void syncMergesSolvesOfOtherDevicesAndKeepsLocalOnes() throws Exception {
        FragmentActivity activity = SignInTest.startAsGuest();
        Pack pack = Game.packs.getPacksList().iterator().next();
        Iterator<Logo> logos = LogoDao.getLogosByPack(pack.getPid()).values().iterator();
        Logo here = logos.next();
        Logo elsewhere = logos.next();
        // the same account solved another logo on another device
        String body = "{\"authToken\":\"" + GamePrefs.getAuthToken() + "\",\"data\":{\"logos\":[{\"id\":"
                + elsewhere.getLid() + ",\"packId\":" + pack.getPid() + ",\"solved\":true}]}}";
        new OkHttpClient().newCall(new Request.Builder().url(GameServer.get().baseUrl + "v1/gameData/kb")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close();

        assertTrue(Game.answers.processAnswer(here, pack, null, here.getName(), null));
        // The pause sync is expected both to send the local solve and to bring back the remote
        // one.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        SignInTest.waitFor(() -> KBGameData.isLogoSolved(elsewhere));

        assertTrue(KBGameData.isLogoSolved(here));
        assertTrue(KBGameData.isLogoSolved(elsewhere));
        String held = SignInTest.account().kbData.toString();
        // The server copy must hold both ids, so neither side's solve was overwritten.
        assertTrue(held, held.contains("\"id\":" + here.getLid() + ",") && held.contains("\"id\":" + elsewhere.getLid() + ","));
    }

    @Test
    public void automaticSyncsAreLimitedToThreeInFiveMinutesButManualOnesAreNot() throws Exception {
        MainActivity activity = (MainActivity) SignInTest.startAsGuest();
        SyncManager sync = activity.getSyncManager();
        // "0" resets the record of recent sync times, so the limit starts empty.
        GamePrefs.setLastSyncedTimes("0");
        for (int i = 0; i < 3; i++) {
            // A pending solve gives the sync something to send; a return to 0 shows the sync ran.
            Config.logo_solved_since_last_synced = 1;
            sync.syncUserIfAllowed(false, false);
            assertEquals(0, Config.logo_solved_since_last_synced);
        }
        Config.logo_solved_since_last_synced = 1;
        // A fourth automatic sync within five minutes is refused, so the count stays at 1.
        sync.syncUserIfAllowed(false, false);
        assertEquals(1, Config.logo_solved_since_last_synced);

        // With the first argument true, the limit does not apply.
        sync.syncUserIfAllowed(true, false);
        assertEquals(0, Config.logo_solved_since_last_synced);
        // Lets the started syncs finish, so they do not run into the next test.
        SignInTest.settle();
    }
}
