package com.telvevel.logocore.play;

import static com.telvevel.logocore.play.PlayJobsTest.await;
import static com.telvevel.logocore.play.PlayJobsTest.idle;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.packdownload.ErrorMessages;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.views.dialogs.OfflineModeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gameserver.GameServer;

/**
 * Pack images the app does not ship, from the server's CDN. In a JVM of its own: the server's
 * content changes for the rest of the run.
 */
@RunWith(RobolectricTestRunner.class)
public class PackDownloadTest {

    @Test
    public void newImagesComeInTheBackgroundAndByTheDownloadButtonInOfflineMode() throws Exception {
        PlayJobsTest.start();
        for (Logo logo : new Logo[]{Game.logos.getPackLogosArray(2).get(0), Game.logos.getPackLogosArray(3).get(0)}) {
            JsonObject changed = new Gson().toJsonTree(logo).getAsJsonObject();
            changed.addProperty("image_q", "new_" + System.nanoTime() + ".png");
            GameServer.get().store.addContent("logos", changed);
        }
        // the next start brings the changed logos
        FragmentActivity activity = PlayJobsTest.restart();
        // landed once the logos are reloaded (whether a pack is downloaded is kept apart, cached)
        await(() -> Game.logos.getPackLogosArray(3).get(0).getImageQ().startsWith("new_"));

        turnOnOfflineMode(activity);

        // the packs list starts the background download of the first pack that lacks images
        activity.findViewById(R.id.primary_play_button).performClick();
        idle();
        PlayJobsTest.clickRow(activity, R.id.packTypesList, 0);
        await(() -> ErrorMessages.getInstance().isPackDownloaded(2));
        assertTrue(!ErrorMessages.getInstance().isDownloading(3) && !ErrorMessages.getInstance().isPackDownloaded(3));

        // the other one by its button
        ListView packs = activity.findViewById(R.id.packs_list);
        packs.setSelection(2);
        idle();
        View expert = packs.getChildAt(2 - packs.getFirstVisiblePosition());
        expert.findViewById(R.id.pack_download_button).performClick();
        await(() -> ErrorMessages.getInstance().isPackDownloaded(3));
        await(() -> expert.findViewById(R.id.pack_downloaded_icon).getVisibility() == View.VISIBLE);
    }

    /** Offline mode, from the settings. */
    static void turnOnOfflineMode(FragmentActivity activity) {
        activity.findViewById(R.id.settings_button).performClick();
        idle();
        DialogFragment settings = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
        settings.getView().findViewById(R.id.offlineModeButton).performClick();
        idle();
        ((DialogFragment) settings.getChildFragmentManager().findFragmentByTag(OfflineModeDialog.TAG)).getView()
                .findViewById(R.id.btn_dark_theme).performClick();
        settings.getView().findViewById(R.id.closeButton).performClick();
        idle();
    }
}
