/*
 * Checks that opening a pack whose images are not all on the device waits for them. The first logo
 * of packs 1 and 11 is rewritten on the game server with a fresh image name, and the app is
 * restarted so it reloads its logos. With no active network, opening pack 11 leaves it shut and
 * shows a dialog tagged with its text. With the network back, a "ProgressDialog2" fragment covers
 * the loading until LogosFragment opens and the pack counts as downloaded.
 */
package com.telvevel.logocore.play;

import static com.telvevel.logocore.play.PlayJobsTest.await;
import static com.telvevel.logocore.play.PlayJobsTest.child;
import static com.telvevel.logocore.play.PlayJobsTest.clickRow;
import static com.telvevel.logocore.play.PlayJobsTest.idle;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.packdownload.ErrorMessages;
import com.telvevel.logocore.models.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gameserver.GameServer;

/**
 * Opening a pack whose images are not all there: they load first, from the server's CDN. In a JVM
 * of its own: the server's content changes for the rest of the run.
 */
@RunWith(RobolectricTestRunner.class)
public class PackLoaderTest {

    @Test
    public void packWithNewImagesLoadsThemUnderAProgressDialogAndOpens() throws Exception {
        // Resets the singletons and launches. This must come before Game.logos is read below.
        PlayJobsTest.start();
        // new images for Starter and Warm Up; the packs list takes Starter's in the background
        for (int pid : new int[]{1, 11}) {
            // Serialising the whole logo with Gson keeps every field of the added record the same
            // as the shipped one, except image_q.
            JsonObject changed = new Gson().toJsonTree(Game.logos.getPackLogosArray(pid).get(0)).getAsJsonObject();
            // The nanoTime suffix makes the file name new on every run, so no image already on the
            // device can match it.
            changed.addProperty("image_q", "new_" + System.nanoTime() + ".png");
            GameServer.get().store.addContent("logos", changed);
        }
        FragmentActivity activity = PlayJobsTest.restart();
        // Waiting only on pack 11 is enough, because both changed logos arrive in the same reload.
        await(() -> Game.logos.getPackLogosArray(11).get(0).getImageQ().startsWith("new_"));
        activity.findViewById(R.id.primary_play_button).performClick();
        idle();
        clickRow(activity, R.id.packTypesList, 1);

        // without a connection the pack stays shut and the loader says why
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be put back after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how the app is made to see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        clickRow(activity, R.id.packs_list, 0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("No internet connection"));
        assertNull(child(activity, "LogosFragment"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        ListView packs = activity.findViewById(R.id.packs_list);
        // The click is made directly instead of through clickRow, which idles and sleeps long
        // enough for the off-thread loader to finish, so the progress dialog could already be gone
        // when checked.
        packs.performItemClick(packs.getChildAt(0), 0, 0);
        FragmentManager dialogs = activity.getSupportFragmentManager();
        // Runs the pending commit at once, so the progress dialog is findable before any looper
        // idling lets the loader finish.
        dialogs.executePendingTransactions();
        assertNotNull(dialogs.findFragmentByTag("ProgressDialog2"));
        await(() -> child(activity, "LogosFragment") != null);
        assertTrue(ErrorMessages.getInstance().isPackDownloaded(11));
        // Once LogosFragment is there, the loader has already removed its dialog.
        assertNull(dialogs.findFragmentByTag("ProgressDialog2"));
    }
}
