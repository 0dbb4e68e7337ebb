package com.telvevel.logocore.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.keyboard.AnswerKey;
import com.telvevel.logocore.models.keyboard.KeyboardKey;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.LogoDailyViewHolder;
import com.telvevel.logocore.views.LogoPagerFragment;
import com.telvevel.logocore.views.dialogs.DailyChallengeDialog;
import com.telvevel.logocore.views.dialogs.StoreDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyPuzzleTest {

    /** A user who has solved enough logos opens the daily from the menu and types its answer. */
    @Test
    public void dailyButtonOpensThePuzzleAndSolvingItGrantsTheDailyHintsOnce() throws Exception {
        FragmentActivity activity = DailyRun.start();
        User.getInstance().getSpStats().setLogosSolved(Config.daily_puzzle_unlock_amount);
        Game.reloadUserModels();
        DailyRun.idle();
        int hints = User.getInstance().getHints();

        activity.findViewById(R.id.daily_puzzle_button).performClick();
        AppRun.waitFor(() -> page(activity) != null);
        LogoDailyViewHolder holder = page(activity);
        // the keys and answer slots get the width they are sized for, the screen's
        View board = DailyRun.find(activity, "DailyPuzzleDialog").getView().findViewById(R.id.logo_container);
        for (int i = 0; i < holder.answerKeyboard.getKeyCount(); i++) assertInside(board, holder.answerKeyboard.getKey(i).view);
        for (AnswerKey slot : holder.answerKeyboard.answerKeys) assertInside(board, slot.view);
        type(holder, Game.daily_puzzle.getLogo().getName());
        // the daily's logo has no link: no wiki block
        View solved = holder.fragment.getChildFragmentManager().findFragmentByTag(DailyChallengeDialog.BASE_CLASS_NAME).getView();
        assertEquals(View.GONE, solved.findViewById(R.id.wiki_block).getVisibility());

        assertEquals(hints + Config.daily_hints_amount, User.getInstance().getHints());
        assertFalse(Game.daily_puzzle.isDailyAvailable());
        // a second answer the same day earns nothing
        holder.onAnswerFilled(Game.daily_puzzle.getLogo().getName());
        assertEquals(hints + Config.daily_hints_amount, User.getInstance().getHints());
        // the menu counts down to the next daily
        String countdown = ((TextView) activity.findViewById(R.id.daily_hint_text)).getText().toString();
        assertTrue(countdown, countdown.matches("\\d\\dh \\d\\dm \\d\\ds"));
    }

    /** Solving the logo that reaches the unlock amount opens the daily the same day. */
    @Test
    public void reachingTheUnlockAmountMakesTheDailyAvailableAtOnce() throws Exception {
        FragmentActivity activity = DailyRun.start();
        Pack pack = Game.packs.getPacksList().iterator().next();
        for (Logo logo : Game.logos.getPackLogosArray(pack.getPid()).subList(0, Config.daily_puzzle_unlock_amount)) {
            Game.answers.processAnswer(logo, pack, null, logo.getName(), null);
        }
        DailyRun.idle();

        assertTrue(Game.daily_puzzle.isDailyAvailable());
        assertEquals("+3 hints", ((TextView) activity.findViewById(R.id.daily_hint_text)).getText().toString());
    }

    /** The play screen's hints button lists the daily puzzle among the free hints; it opens it. */
    @Test
    public void dailyPuzzleRowOfTheFreeHintsOpensThePuzzle() throws Exception {
        FragmentActivity activity = DailyRun.start();
        User.getInstance().getSpStats().setLogosSolved(Config.daily_puzzle_unlock_amount);
        Game.reloadUserModels();
        activity.findViewById(R.id.primary_play_button).performClick();
        DailyRun.idle();
        activity.findViewById(R.id.hints_button).performClick();
        DailyRun.idle();

        RecyclerView list = DailyRun.find(activity, "PlayFragment").getChildFragmentManager()
                .findFragmentByTag(StoreDialog.DIALOG_TAG).getView().findViewById(R.id.earn_hints_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            DailyRun.idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && AppRun.visibleTexts(row.itemView).contains("Daily puzzle")) {
                row.itemView.performClick();
                break;
            }
        }
        DailyRun.idle();
        assertNotNull(DailyRun.find(activity, "DailyPuzzleDialog"));
    }

    /** A new user taps the locked daily button: the top banner says how many logos are missing. */
    @Test
    public void lockedDailyButtonShowsTheBannerWithTheMissingCount() throws Exception {
        FragmentActivity activity = DailyRun.start();

        activity.findViewById(R.id.daily_puzzle_button).performClick();
        DailyRun.idle();

        Fragment banner = DailyRun.find(activity, "Solve 3 more icons to unlock the Daily puzzle");
        assertTrue(AppRun.visibleTexts(banner.getView()).contains("Solve 3 more icons to unlock the Daily puzzle"));
        // the banner closes itself after five seconds
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(null, DailyRun.find(activity, "Solve 3 more icons to unlock the Daily puzzle"));
    }

    /** Done today: locked until the next day begins, then the next logo of the daily pack. */
    @Test
    public void puzzleResetsWhenTheNextDayBeginsAndMovesToTheNextLogo() throws Exception {
        DailyRun.start();
        User.getInstance().getSpStats().setLogosSolved(Config.daily_puzzle_unlock_amount);
        Game.daily_puzzle.update();
        assertTrue(Game.daily_puzzle.isDailyAvailable());
        int number = Game.daily_puzzle.getDailyNumber();
        String next = Game.daily_puzzle.getNextDaily(1).get(0).getName();

        GamePrefs.setDailyChallengeCompletionNow();
        Game.daily_puzzle.update();
        assertFalse(Game.daily_puzzle.isDailyAvailable());
        assertEquals(number, Game.daily_puzzle.getDailyNumber());

        // the stored day is yesterday's: a new day has begun
        long day = TimeUnit.DAYS.toMillis(1);
        GamePrefs.setDailyChallengeDayAndPosition(GamePrefs.getDailyChallengeOpenDay() - day, number);
        GamePrefs.setDailyChallengeCompletionNow();
        Game.daily_puzzle.update();
        assertTrue(Game.daily_puzzle.isDailyAvailable());
        assertEquals(number + 1, Game.daily_puzzle.getDailyNumber());
        assertEquals(next, Game.daily_puzzle.getLogo().getName());
    }

    /** The daily dialog's logo page, once it is laid out. */
    private static LogoDailyViewHolder page(FragmentActivity activity) {
        Fragment dialog = DailyRun.find(activity, "DailyPuzzleDialog");
        Fragment pager = dialog == null ? null : dialog.getChildFragmentManager().findFragmentByTag("LogoPagerFragment");
        if (pager == null || ((LogoPagerFragment) pager).recyclerView == null) return null;
        return (LogoDailyViewHolder) ((LogoPagerFragment) pager).recyclerView.findViewHolderForAdapterPosition(0);
    }

    /** The key lies within the board's width. */
    private static void assertInside(View board, View key) {
        int[] at = new int[2];
        int[] box = new int[2];
        key.getLocationInWindow(at);
        board.getLocationInWindow(box);
        assertTrue(at[0] >= box[0] && at[0] + key.getWidth() <= box[0] + board.getWidth());
    }

    /** Presses the keyboard keys of the answer, one after the other. */
    static void type(LogoDailyViewHolder holder, String answer) {
        boolean[] used = new boolean[holder.answerKeyboard.getKeyCount()];
        for (char ch : answer.toUpperCase().toCharArray()) {
            for (int i = 0; i < used.length; i++) {
                KeyboardKey key = holder.answerKeyboard.getKey(i);
                if (!used[i] && Character.toUpperCase(key.ch) == ch) {
                    used[i] = true;
                    // a key takes no press while its entrance animation runs; on a device it has
                    // long ended, but Robolectric draws nothing, so it never would
                    key.view.clearAnimation();
                    key.view.performClick();
                    DailyRun.idle();
                    break;
                }
            }
        }
        DailyRun.idle();
    }
}
