/*
 * Walks a guest from the menu through the pack types, packs and logos lists to the first logo's
 * page. It then checks that the share button starts a chooser around a send intent whose text
 * names the logo's order, and that the tweet button logs text containing the Twitter card URL plus
 * the logo's lid. Each screen is a child fragment of PlayFragment that appears after a click, so
 * each step first waits for its screen and then acts on it.
 */
package com.telvevel.logocore.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.views.LogoPagerFragment;
import com.telvevel.logocore.views.adapters.LogoViewHolder;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Asking friends about the logo on screen: the share sheet and a tweet. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Returns null until PlayFragment exists, so callers can poll it inside a wait condition
     * instead of failing.
     */
    private static Fragment playChild(FragmentActivity activity, String tag) {
        Fragment play = activity.getSupportFragmentManager().findFragmentByTag("PlayFragment");
        return play == null ? null : play.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the first row of the list once the screen holding it shows its rows. */
    private static void tapFirst(FragmentActivity activity, String screen, int listId) throws InterruptedException {
        // The fragment is looked up again for every check because it may be replaced between
        // polls; the && chain stops before any view is touched while the fragment or its view is
        // still missing.
        SignInTest.waitFor(() -> playChild(activity, screen) != null && playChild(activity, screen).getView() != null
                && ((AbsListView) playChild(activity, screen).getView().findViewById(listId)).getChildCount() > 0);
        AbsListView list = playChild(activity, screen).getView().findViewById(listId);
        // The position passed is that of the first visible row, which matches the view at child
        // index 0; the id argument is not used by the test.
        list.performItemClick(list.getChildAt(0), list.getFirstVisiblePosition(), 0);
        // Runs the click's fragment transaction so the next screen can be added.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    static LogoViewHolder page(FragmentActivity activity) {
        Fragment pager = playChild(activity, "LogoPagerFragment");
        if (pager == null || pager.getView() == null) return null;
        LogoPagerFragment logos = (LogoPagerFragment) pager;
        // The page on screen is whichever adapter position the layout manager reports as first
        // visible.
        int shown = ((LinearLayoutManager) logos.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return (LogoViewHolder) logos.recyclerView.findViewHolderForAdapterPosition(shown);
    }

    /** Signs in as a guest and plays the first logo of the first pack. */
    static FragmentActivity openFirstLogo() throws Exception {
        // Each tapFirst waits for its own screen, so the three taps must stay in this order: pack
        // types, then packs, then logos.
        FragmentActivity activity = SignInTest.startAsGuest();
        SignInTest.menuView(activity, R.id.primary_play_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        tapFirst(activity, "PackTypesFragment", R.id.packTypesList);
        tapFirst(activity, "PacksFragment", R.id.packs_list);
        tapFirst(activity, "LogosFragment", R.id.logosGrid);
        // the page's tools (keys, share buttons) come once it is the one shown
        SignInTest.waitFor(() -> page(activity) != null
                && page(activity).itemView.findViewById(R.id.logo_action_button).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void theLogoIsSharedAndTweetedFromItsPage() throws Exception {
        FragmentActivity activity = openFirstLogo();
        LogoViewHolder page = page(activity);
        Logo logo = page.getLogo();
        // getNextStartedActivity removes an intent from the queue on each call, so looping empties
        // out the intents queued while navigating.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // only what the share button starts counts
        }

        page.itemView.findViewById(R.id.logo_action_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message so a failure shows what was shared.
        assertTrue(text, text.contains("Number " + logo.getOrder() + ".") && text.contains("Ask a friend"));

        page.itemView.findViewById(R.id.twitter_share_button).performClick();
        // The tweet's text is read from the first log entry under this tag; get(0) throws if
        // nothing was logged.
        String tweet = ShadowLog.getLogsForTag("TweetComposer").get(0).msg;
        assertTrue(tweet, tweet.contains("Can you guess this icon?") && tweet.contains(ApiEndpoints.twitterCardUrl + logo.getLid()));
    }
}
