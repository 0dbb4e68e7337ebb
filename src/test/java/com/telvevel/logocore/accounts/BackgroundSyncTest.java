/*
 * Tests two parts of the background sync against the test GameServer. In the first, a changed logo
 * is placed in the server's content store, and a second guest start must bring it into LogoDao. In
 * the second, a like is queued and EventsSynchronizer's static lastSyncTime is set to check that
 * stopping the activity sends events at most once a minute.
 */
package com.telvevel.logocore.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import app.data.store.LogoDao;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvevel.logocore.helpers.sync.EventsSynchronizer;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.utils.GamePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.gameserver.GameServer;

/** Content the server changed since the shipped version, and the like/dislike/solve events. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    @Test
    public void startBringsTheContentChangedOnTheServer() throws Exception {
        SignInTest.startAsGuest();
        Pack pack = Game.packs.getPacksList().iterator().next();
        Logo logo = LogoDao.getLogosByPack(pack.getPid()).values().iterator().next();
        // The logo is serialised with Gson as its server record. The nanoTime suffix makes the
        // link differ from any left by an earlier run, so the wait cannot pass on stale content.
        JsonObject changed = new Gson().toJsonTree(logo).getAsJsonObject();
        String link = "https://example.org/logo/" + logo.getLid() + "/" + System.nanoTime();
        changed.addProperty("link", link);
        // a final image of its own, apart from the answer image
        changed.addProperty("image_f", "final" + logo.getLid() + ".png");
        GameServer.get().store.addContent("logos", changed);

        // The first start loaded the shipped content; this second start is where the change must
        // arrive.
        SignInTest.startAsGuest();
        SignInTest.waitFor(() -> link.equals(LogoDao.getLogosByPack(pack.getPid()).get(logo.getLid()).getLink()));
        assertEquals(link, LogoDao.getLogosByPack(pack.getPid()).get(logo.getLid()).getLink());
        // The feed image is expected to come from the image_f name, not the answer image.
        assertTrue(LogoDao.getLogosByPack(pack.getPid()).get(logo.getLid()).getFeedImageUrl().endsWith("/final" + logo.getLid() + ".png"));
    }

    @Test
    public void eventsAreSentOnStopAtMostOnceAMinute() throws Exception {
        FragmentActivity activity = SignInTest.startAsGuest();
        // A logo id is built from the first pack id times 1000 plus three digits of nanoTime, e.g.
        // pid 3 and 457 give 3457. Its like events are then new on the server.
        int lid = Game.packs.getPacksList().iterator().next().getPid() * 1000 + (int) (System.nanoTime() % 1000);
        GamePrefs.addLikedLogo(lid);
        // Seconds, as the synchroniser keeps them. A value of now makes the next stop fall inside
        // the minute.
        ReflectionHelpers.setStaticField(EventsSynchronizer.class, "lastSyncTime", (int) (System.currentTimeMillis() / 1000));

        // a stop within the minute sends nothing and keeps the like
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        // Lets pending work run, so a zero count means nothing was sent, not merely not yet.
        SignInTest.settle();
        assertEquals(0, GameServer.get().store.eventCount("like:" + lid));
        assertEquals(1, GamePrefs.getLikedLogoIds().length());

        // a minute later the next stop sends it once and clears it
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        // 61 s back is just past the one-minute gap.
        ReflectionHelpers.setStaticField(EventsSynchronizer.class, "lastSyncTime", (int) (System.currentTimeMillis() / 1000) - 61);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        // The local like list empties once the send completes, so the server count is read only
        // after that.
        SignInTest.waitFor(() -> GamePrefs.getLikedLogoIds().length() == 0);
        assertEquals(1, GameServer.get().store.eventCount("like:" + lid));
        assertEquals(0, GamePrefs.getLikedLogoIds().length());
    }
}
