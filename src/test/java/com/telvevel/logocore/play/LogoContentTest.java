/*
 * Covers a logo's shipped wiki link and the image credits the server's content adds. Each test
 * restarts the app through PlayJobsTest and walks from the play button through the first pack type
 * and pack to a logo in the grid. The credits test turns the feature on through stored startup
 * values, has the GameServer's store change a Starter logo to carry two credits, and restarts so
 * that content is loaded; one credit shows as a tooltip, two open a dialog.
 */
package com.telvevel.logocore.play;

import static com.telvevel.logocore.play.PlayJobsTest.await;
import static com.telvevel.logocore.play.PlayJobsTest.back;
import static com.telvevel.logocore.play.PlayJobsTest.clickRow;
import static com.telvevel.logocore.play.PlayJobsTest.find;
import static com.telvevel.logocore.play.PlayJobsTest.idle;
import static com.telvevel.logocore.play.PlayJobsTest.page;
import static com.telvevel.logocore.play.PlayJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.engagement.StartupHelper;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.views.WikiActivity;
import com.telvevel.logocore.views.adapters.LogoViewHolder;
import com.telvevel.logocore.views.dialogs.CorrectAnswerDialog;
import com.telvevel.logocore.views.dialogs.ImageCreditsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gameserver.GameServer;

/**
 * A logo's wiki link as shipped, and what the server's content adds to a logo: several image
 * credits. In a JVM of its own: the server's content changes for the rest of the run.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoContentTest {

    @Test
    public void shippedLinkOpensTheWikiPageOfTheSolvedLogo() throws Exception {
        FragmentActivity activity = PlayJobsTest.restart();
        // The link is read from pack 1's first logo before play, so the WebView's last URL can be
        // compared with what the data holds.
        String link = Game.logos.getPackLogosArray(1).get(0).getLink();
        assertTrue(link, link.startsWith("https://"));
        openLogo(activity, 0);
        // Typing the right name solves the logo; the CorrectAnswerDialog comes asynchronously,
        // hence the await.
        type(page(activity), "BLUEBIRD");
        await(() -> find(activity.getSupportFragmentManager(), CorrectAnswerDialog.TAG) != null);

        // The started intent is read from the application's shadow; clearing it first leaves only
        // the one the wiki label fires.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        find(activity.getSupportFragmentManager(), CorrectAnswerDialog.TAG).getView()
                .findViewById(R.id.wiki_label).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WikiActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is fed into a new activity by hand, since Robolectric only records
        // started activities.
        WikiActivity wiki = Robolectric.buildActivity(WikiActivity.class, started).setup().get();
        assertEquals("Bluebird", ((TextView) wiki.findViewById(R.id.wiki_title)).getText().toString());
        assertEquals(link, shadowOf((WebView) wiki.findViewById(R.id.wiki_webview)).getLastLoadedUrl());
    }

    @Test
    public void backOnTheSolvedPageOfALogoWithCluesItsWikiTextShows() throws Exception {
        FragmentActivity activity = PlayJobsTest.restart();
        openLogo(activity, 0); // Bluebird, whose clues are its wiki text
        type(page(activity), "BLUEBIRD");
        await(() -> find(activity.getSupportFragmentManager(), CorrectAnswerDialog.TAG) != null);
        find(activity.getSupportFragmentManager(), CorrectAnswerDialog.TAG).getView()
                .findViewById(R.id.continue_playing_button).performClick();
        // Continue playing moves to another logo; waiting for that makes sure the back arrow
        // returns to Bluebird rather than acting on its own page.
        await(() -> !"Bluebird".equals(page(activity).getLogo().getName()));

        page(activity).itemView.findViewById(R.id.next_button).performClick(); // the back arrow
        await(() -> "Bluebird".equals(page(activity).getLogo().getName()));
        // On returning, the solved page of a logo with clues shows its wiki view.
        assertEquals(View.VISIBLE, page(activity).itemView.findViewById(R.id.wiki_view).getVisibility());
    }

    @Test
    public void creditsSwitchedOnRemotelyShowOneAsTooltipAndSeveralInADialog() throws Exception {
        // Written before the first start, so has_image_credits is on from the first launch.
        RuntimeEnvironment.getApplication().getSharedPreferences(StartupHelper.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(StartupHelper.KEY_VALUES, "{\"has_image_credits\": true}").commit();
        // Both URLs are empty strings; the same credit is used twice so the list holds two
        // entries.
        String credit = "{\"title\":\"Redstone logo\",\"source\":\"Placeholder\",\"source_url\":\"\","
                + "\"author\":\"Game team\",\"author_url\":\"\",\"license\":\"pd\"}";
        // This first start loads Game.logos, which change needs in order to copy the logo it
        // alters.
        PlayJobsTest.start();
        change(1, "legal_json", "[" + credit + "," + credit + "]");
        FragmentActivity activity = PlayJobsTest.restart();
        // Redstone's legal field starting with "[" shows the changed content, a JSON array of two
        // credits, has been applied.
        await(() -> Game.logos.getPackLogosArray(1).get(1).getLegal().startsWith("["));

        openLogo(activity, 0); // Bluebird, with the one credit it ships with
        View icon = page(activity).itemView.findViewById(R.id.image_credit_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        ToolTipRelativeLayout tooltips = activity.findViewById(R.id.tooltip_layout);
        // Counts the tooltips before the tap so the check is relative: one credit adds exactly one
        // child.
        int shown = tooltips.getChildCount();
        icon.performClick();
        idle();
        assertEquals(shown + 1, tooltips.getChildCount());

        back(activity);
        clickRow(activity, R.id.logosGrid, 1); // Redstone, with two
        LogoViewHolder page = page(activity);
        assertEquals("Redstone", page.getLogo().getName());
        page.itemView.findViewById(R.id.image_credit_icon).performClick();
        idle();
        // With two credits the icon opens an ImageCreditsDialog under the tag "image_credits"
        // instead of a tooltip.
        assertTrue(find(activity.getSupportFragmentManager(), "image_credits") instanceof ImageCreditsDialog);
    }

    /** The server changes one property of a Starter logo, for the next start to bring. */
    private static void change(int index, String property, String value) {
        // Serialises the current logo with Gson, so the stored content keeps every other property
        // and differs only in the one set.
        JsonObject changed = new Gson().toJsonTree(Game.logos.getPackLogosArray(1).get(index)).getAsJsonObject();
        changed.addProperty(property, value);
        GameServer.get().store.addContent("logos", changed);
    }

    private static void openLogo(FragmentActivity activity, int position) {
        // Idling after the play button lets the pack types list lay out before its first row is
        // clicked.
        activity.findViewById(R.id.primary_play_button).performClick();
        idle();
        clickRow(activity, R.id.packTypesList, 0);
        clickRow(activity, R.id.packs_list, 0);
        clickRow(activity, R.id.logosGrid, position);
    }
}
