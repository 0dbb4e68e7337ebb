package com.telvevel.logocore.play;

import static com.telvevel.logocore.play.PlayJobsTest.await;
import static com.telvevel.logocore.play.PlayJobsTest.child;
import static com.telvevel.logocore.play.PlayJobsTest.clickRow;
import static com.telvevel.logocore.play.PlayJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.FileUtils;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.gameserver.GameServer;

/**
 * A pack's images that cannot be had: the user is told why. In a JVM of its own: the server's
 * content changes for the rest of the run.
 */
@RunWith(RobolectricTestRunner.class)
public class PackDownloadErrorsTest {

    @Test
    public void unansweringImageHostAndFullStorageAreToldToTheUser() throws Exception {
        PlayJobsTest.start();
        // a new image for Warm Up, the first pack of the second type
        JsonObject changed = new Gson().toJsonTree(Game.logos.getPackLogosArray(11).get(0)).getAsJsonObject();
        changed.addProperty("image_q", "new_" + System.nanoTime() + ".png");
        GameServer.get().store.addContent("logos", changed);
        FragmentActivity activity = PlayJobsTest.restart();
        await(() -> Game.logos.getPackLogosArray(11).get(0).getImageQ().startsWith("new_"));
        PackDownloadTest.turnOnOfflineMode(activity);

        // the images' host stops answering (a closed loopback port); the background download fails unheard
        SharedPreferences settings = activity.getSharedPreferences(ConfigManager.PREFERENCES, Context.MODE_PRIVATE);
        try (ServerSocket closed = new ServerSocket(0)) {
            settings.edit().putString("cdn_url", "http://127.0.0.1:" + closed.getLocalPort() + "/cdn/").commit();
        }
        activity.findViewById(R.id.primary_play_button).performClick();
        idle();
        clickRow(activity, R.id.packTypesList, 1);
        clickRow(activity, R.id.packs_list, 0);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.errorNoConnection), shadowOf(alert).getTitle().toString());
        assertEquals(activity.getString(R.string.noConnectionMessage), shadowOf(alert).getMessage().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialog2"));
        assertNull(child(activity, "LogosFragment"));
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // it answers again, but the image can't be saved on a nearly full device: the download button says so
        settings.edit().remove("cdn_url").commit();
        File folder = new File(FileUtils.getCachePath(Game.logos.getPackLogosArray(11).get(0).getImageUrl())).getParentFile();
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a plain file where the images' folder should be
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);
        ListView packs = activity.findViewById(R.id.packs_list);
        packs.getChildAt(0).findViewById(R.id.pack_download_button).performClick();
        String storageFull = activity.getString(R.string.pack_download_storage_full);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(storageFull) != null);
        await(() -> packs.getChildAt(0).findViewById(R.id.pack_download_button).getVisibility() == View.VISIBLE);
    }
}
