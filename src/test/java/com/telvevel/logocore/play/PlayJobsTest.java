/*
 * Walks the single-player game through its real screens under Robolectric: each test starts from
 * the launcher, taps buttons and list rows, then checks fragments by tag, the user's score and the
 * dialogs that appear. The static helpers below are also used by the pack download and rules tests
 * of this package. start and restart clear singletons and relaunch; idle, back and clickRow run
 * the main looper; await polls; find, child and page locate fragments, views and the logo page on
 * screen. start must run before any Game or User state is read, and page needs LogoPagerFragment
 * to exist.
 */
package com.telvevel.logocore.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.database.DatabaseHolder;
import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.keyboard.KeyboardKey;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.LogoPagerFragment;
import com.telvevel.logocore.views.LogosFragment;
import com.telvevel.logocore.views.MainActivity;
import com.telvevel.logocore.views.PackTypesFragment;
import com.telvevel.logocore.views.PacksFragment;
import com.telvevel.logocore.views.adapters.LogoViewHolder;
import com.telvevel.logocore.views.dialogs.CorrectAnswerDialog;
import com.telvevel.logocore.views.dialogs.LogoImageDialog;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The single-player jobs, each walked from the launcher as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    @Test
    public void playButtonLeadsThroughTypesPacksAndLogosToTheGamePage() throws Exception {
        FragmentActivity activity = startAndPlay();
        // The play screens are child fragments of PlayFragment; child() reads them from its child
        // manager.
        Fragment play = activity.getSupportFragmentManager().findFragmentByTag("PlayFragment");
        assertTrue(play.getChildFragmentManager().findFragmentByTag("PackTypesFragment") instanceof PackTypesFragment);
        assertTrue(AppRun.visibleTexts(play.getView()).contains("Classic"));

        clickRow(activity, R.id.packTypesList, 0);
        assertTrue(child(activity, "PacksFragment") instanceof PacksFragment);
        assertTrue(AppRun.visibleTexts(play.getView()).contains("Starter"));

        // Row 0 of the packs list is Starter, pack 1, which is open to a new user.
        clickRow(activity, R.id.packs_list, 0);
        assertTrue(child(activity, "LogosFragment") instanceof LogosFragment);

        clickRow(activity, R.id.logosGrid, 0);
        assertTrue(child(activity, "LogoPagerFragment") instanceof LogoPagerFragment);
        // the page's keyboard comes once its logo has loaded, off the main thread
        assertTrue(AppRun.waitFor(() -> hasKeyboard(activity)));
        // Bluebird is the first logo of Starter, so grid row 0 opens it.
        assertEquals("Bluebird", page(activity).getLogo().getName());
    }

    @Test
    public void wrongAnswerShakesAndRightAnswerScoresAndOpensTheCorrectAnswerScreen() throws Exception {
        FragmentActivity activity = openFirstLogo();
        LogoViewHolder page = page(activity);
        // Taken before typing so the assertions compare against this starting value rather than an
        // absolute score.
        int score = User.getInstance().getSpStats().getScore();

        // BLUEBIRD backwards uses the same eight keys in the wrong order, so only the order is
        // wrong. The shake shows as an animation set on the logo's image view.
        type(page, "DRIBEULB");
        assertNotNull(page.getLogoImageView().getAnimation());
        assertFalse(Game.answers.isLogoSolved(page.getLogo()));
        assertEquals(score, User.getInstance().getSpStats().getScore());

        // One tap for each of the eight letters typed above, before the second attempt.
        for (int i = 0; i < 8; i++) page.answerKeyboard.answerKeys.get(i).view.performClick();
        Thread.sleep(750); // the keys take no second tap within 700 ms of wall time
        type(page, "BLUEBIRD");

        assertTrue(Game.answers.isLogoSolved(page.getLogo()));
        // A solve raises the score by exactly the logo's rating.
        assertEquals(score + page.getLogo().getRating(), User.getInstance().getSpStats().getScore());
        // CorrectAnswerDialog sits in LogoPagerFragment's child manager, not the activity's.
        FragmentManager dialogs = child(activity, "LogoPagerFragment").getChildFragmentManager();
        assertTrue(dialogs.findFragmentByTag(CorrectAnswerDialog.TAG) instanceof CorrectAnswerDialog);
    }

    @Test
    public void solvedLogoShowsItsFullImageAndTakesALike() throws Exception {
        FragmentActivity activity = openFirstLogo();
        LogoViewHolder page = page(activity);
        type(page, "BLUEBIRD");
        // Five seconds of looper time let the answer screen's delayed steps and animations run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // The recursive find is used because the dialog is nested under child managers.
        Fragment answerScreen = find(activity.getSupportFragmentManager(), CorrectAnswerDialog.TAG);
        // the logo flies to a place of its size, clear of the texts
        View place = answerScreen.getView().findViewById(R.id.hint__logo_image);
        assertTrue(place.isShown());
        assertEquals(page.getLogoImageView().getHeight(), place.getHeight());
        // textOver walks the whole answer screen and fails on any visible, non-empty text
        // overlapping the logo's place.
        assertFalse(textOver(answerScreen.getView(), rect(place)));
        answerScreen.getView().findViewById(R.id.like_button).performClick();
        // Liked logos are stored as their lid in string form.
        assertTrue(GamePrefs.getLikedLogos().contains(String.valueOf(page.getLogo().getLid())));

        page.getLogoImageView().performClick();
        idle();
        assertTrue(find(activity.getSupportFragmentManager(), "logo_image") instanceof LogoImageDialog);
    }

    @Test
    public void lockedPackTellsHowManyAnswersItNeeds() throws Exception {
        FragmentActivity activity = startAndPlay();
        clickRow(activity, R.id.packTypesList, 0);
        // Counted before opening pack row 1, which is Everyday (pack 2), needing three answers of
        // type 1.
        int answers = Game.answers.getTypeAnswersCount(1);

        // This row is locked, so the click shows a message instead of opening the pack.
        clickRow(activity, R.id.packs_list, 1);

        assertNull(child(activity, "LogosFragment"));
        Pack everyday = Game.packs.getPack(2);
        assertEquals(3 - answers, everyday.getUnlockRemainingAnswersCount());
        // the message dialog is shown under its text as tag
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(everyday.getUnlockMessage()));
    }

    @Test
    public void backWalksOutOfTheGameToTheMenuAndThenExits() throws Exception {
        FragmentActivity activity = openFirstLogo();

        back(activity);
        assertNull(child(activity, "LogoPagerFragment"));
        assertTrue(child(activity, "LogosFragment").isVisible());
        // Three more steps back, past the packs and pack types screens, leave the menu with no
        // PlayFragment.
        back(activity);
        back(activity);
        back(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PlayFragment"));
        // With nothing left to pop, back finishes the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    // --- walking the app

    /** Waits for what a background thread or a delayed step brings, up to 30 s. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // waitFor returns false on timeout, so the test fails with "timed out" instead of hanging.
        assertTrue("timed out", AppRun.waitFor(condition));
    }

    /**
     * Starts from the launcher as a new process would: without the singletons of an earlier test
     * in this JVM (they hold its settings, its deleted database files and its user).
     */
    static FragmentActivity start() throws Exception {
        // Background work of an earlier test is let finish first, so nothing still running uses
        // the singletons cleared next.
        AppRun.awaitBackgroundWork();
        for (Class<?> holder : new Class<?>[]{ConfigManager.class, DatabaseHolder.class, DatabaseManager.class,
                User.class, GameData.class}) {
            // Each holder's static field named instance is nulled through reflection. A holder
            // lacking that field would make this throw.
            ReflectionHelpers.setStaticField(holder, "instance", null);
        }
        // The database is set up again right after its holders are cleared, before the launcher
        // needs it.
        DatabaseHolder.initialize(RuntimeEnvironment.getApplication());
        // RxAndroid keeps the main looper of the test that loaded it
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> AndroidSchedulers.from(Looper.getMainLooper()));
        // Points the app at the game server before the launch that loads its content.
        AppRun.useGameServer();
        return (FragmentActivity) AppRun.startFromLauncher();
    }

    /** Starts again, as after the server's content changed; the launcher of a second start hands on a moment later. */
    static FragmentActivity restart() throws Exception {
        FragmentActivity activity = start();
        // On a second start in the same JVM the launcher is not MainActivity; it starts
        // MainActivity with an intent a moment later.
        if (!(activity instanceof MainActivity)) {
            // peekNextStartedActivity only looks; getNextStartedActivity below takes the intent
            // and builds MainActivity from it through its full setup.
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            activity = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        }
        return activity;
    }

    static FragmentActivity startAndPlay() throws Exception {
        FragmentActivity activity = start();
        activity.findViewById(R.id.primary_play_button).performClick();
        idle();
        return activity;
    }

    static FragmentActivity openFirstLogo() throws Exception {
        FragmentActivity activity = startAndPlay();
        clickRow(activity, R.id.packTypesList, 0);
        clickRow(activity, R.id.packs_list, 0);
        clickRow(activity, R.id.logosGrid, 0);
        // Unlike the first test, the result is not asserted here; a test needing the keyboard
        // fails later at page().
        AppRun.waitFor(() -> hasKeyboard(activity));
        return activity;
    }

    private static boolean hasKeyboard(FragmentActivity activity) {
        // page() is null until the pager has laid out a holder, and answerKeyboard is set only
        // after the logo loads.
        return page(activity) != null && page(activity).answerKeyboard != null;
    }

    static void idle() {
        // Two passes of a second of looper time each, so tasks posted while the first pass runs,
        // such as fragment commits started by a click, also run.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    static void back(FragmentActivity activity) {
        activity.onBackPressed();
        idle();
    }

    static void clickRow(Activity activity, int listId, int position) {
        AbsListView list = activity.findViewById(listId);
        // getChildAt takes an index among the shown rows, which equals the position only while the
        // list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
        // Ten rounds of 50 ms of real sleep plus 100 ms of looper time give about half a second
        // for off-thread work to post its result to the main thread.
        for (int i = 0; i < 10; i++) { // the pack loader runs off the main thread
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The fragment with the tag, at any depth. */
    public static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        // Depth-first over each fragment's child manager, stopping at the first match; the loop
        // condition ends it as soon as found is set.
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            found = find(manager.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return found;
    }

    static Fragment child(FragmentActivity activity, String tag) {
        // PlayFragment must exist, or this throws; a missing child only gives null.
        Fragment play = activity.getSupportFragmentManager().findFragmentByTag("PlayFragment");
        return play.getChildFragmentManager().findFragmentByTag(tag);
    }

    static LogoViewHolder page(FragmentActivity activity) {
        // Takes the first RecyclerView under the pager fragment and returns the holder at its
        // first visible position.
        RecyclerView pager = find(child(activity, "LogoPagerFragment").getView(), RecyclerView.class);
        return (LogoViewHolder) pager.findViewHolderForLayoutPosition(
                ((androidx.recyclerview.widget.LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
    }

    private static Rect rect(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates with right and bottom set from width and height, so two rects compare
        // in one space.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Whether a shown text under the view overlaps the area. */
    private static boolean textOver(View view, Rect area) {
        // A view that is not visible hides its whole subtree, so nothing under it is checked.
        if (view.getVisibility() != View.VISIBLE) return false;
        // Only TextViews with at least one character count; empty ones may overlap freely.
        if (view instanceof TextView && ((TextView) view).length() > 0 && Rect.intersects(area, rect(view))) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (textOver(((ViewGroup) view).getChildAt(i), area)) return true;
        }
        return false;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so the first match in depth-first order
        // is returned.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the game's keys for the letters; key animations are ended first (no frames are drawn). */
    public static void type(LogoViewHolder page, String word) {
        // Keys already tapped are kept so a repeated letter, such as the two Bs of BLUEBIRD, takes
        // a second key.
        List<KeyboardKey> used = new ArrayList<>();
        for (char c : word.toCharArray()) {
            for (int i = 0; i < page.answerKeyboard.getKeyCount(); i++) {
                KeyboardKey key = page.answerKeyboard.getKey(i);
                // Characters are compared exactly, so a letter with no matching key is skipped
                // without error.
                if (key.ch == c && !used.contains(key)) {
                    used.add(key);
                    key.getView().clearAnimation();
                    key.getView().performClick();
                    break;
                }
            }
        }
        idle();
    }
}
