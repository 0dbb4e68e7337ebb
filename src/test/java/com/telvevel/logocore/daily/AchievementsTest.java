package com.telvevel.logocore.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.helpers.AchievementDetector;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.dialogs.DailyPuzzleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    /**
     * A solve lifts the user a level and unlocks the daily puzzle: both achievements are queued
     * and, once shown, appear one after the other, the daily bonus last.
     */
    @Test
    public void levelUpAndDailyUnlockAreShownOneAfterTheOther() throws Exception {
        FragmentActivity activity = DailyRun.start();
        User.getInstance().getSpStats().setLevel(2);
        User.getInstance().getSpStats().setLogosSolved(Config.daily_puzzle_unlock_amount);
        User.getInstance().dispatchUserUpdated();
        assertEquals(2, AchievementDetector.pendingQueue.size());

        AchievementDetector.flushQueue(activity);
        DailyRun.idle();
        DialogFragment level = (DialogFragment) DailyRun.find(activity, "level");
        assertNotNull(level);
        assertNull(DailyRun.find(activity, "daily_unlock"));

        level.dismiss();
        DailyRun.idle();
        assertNotNull(DailyRun.find(activity, "daily_unlock"));
    }

    /** Solving every logo of a pack shows the pack-complete dialog among the achievements. */
    @Test
    public void solvingEveryLogoOfAPackCompletesIt() throws Exception {
        FragmentActivity activity = DailyRun.start();
        Pack pack = null;
        for (Pack candidate : Game.packs.getPacksList()) {
            if (!candidate.isLocked() && candidate.getPid() != Config.daily_puzzle_pid) {
                pack = candidate;
                break;
            }
        }
        for (Logo logo : Game.logos.getPackLogosArray(pack.getPid())) {
            Game.answers.processAnswer(logo, pack, null, logo.getName(), null);
        }
        AchievementDetector.flushQueue(activity);

        assertNotNull(dismissUntilShown(activity, "pack_complete"));
    }

    /**
     * Once every unlocked pack is solved (the daily one too, whose logos come a day at a time),
     * the game-complete promotion comes among the achievements. Once it has been closed, a later
     * refresh of the packs (as a sync does) brings it no more.
     */
    @Test
    public void solvingEveryPackShowsTheGameCompletePromotion() throws Exception {
        FragmentActivity activity = DailyRun.start();
        for (Pack pack : new java.util.ArrayList<>(Game.packs.getPacksList())) {
            for (Logo logo : Game.logos.getPackLogosArray(pack.getPid())) {
                Game.answers.processAnswer(logo, pack, null, logo.getName(), null);
            }
        }
        AchievementDetector.flushQueue(activity);

        DialogFragment complete = (DialogFragment) dismissUntilShown(activity, "dialog_game_complete");
        assertNotNull(complete);
        complete.dismiss();
        DailyRun.idle();

        Game.reloadContentModels();
        AchievementDetector.flushQueue(activity);

        assertNull(dismissUntilShown(activity, "dialog_game_complete"));
    }

    /** The daily bonus comes once, when the solved count reaches the unlock amount. */
    @Test
    public void dailyBonusAchievementNeedsTheUnlockAmountAndComesOnce() throws Exception {
        DailyRun.start();
        User.getInstance().getSpStats().setLogosSolved(Config.daily_puzzle_unlock_amount - 1);
        User.getInstance().dispatchUserUpdated();
        assertEquals(0, AchievementDetector.pendingQueue.size());

        User.getInstance().getSpStats().setLogosSolved(Config.daily_puzzle_unlock_amount);
        User.getInstance().dispatchUserUpdated();
        User.getInstance().getSpStats().setLogosSolved(Config.daily_puzzle_unlock_amount + 1);
        User.getInstance().dispatchUserUpdated();
        assertEquals(1, AchievementDetector.pendingQueue.size());
    }

    /** The queued dialogs come one at a time: each shown one is closed until the one with the tag comes. */
    private static androidx.fragment.app.Fragment dismissUntilShown(FragmentActivity activity, String tag) {
        DailyRun.idle();
        for (int i = 0; i < 20 && DailyRun.find(activity, tag) == null; i++) {
            for (androidx.fragment.app.Fragment shown : activity.getSupportFragmentManager().getFragments()) {
                if (shown instanceof DialogFragment && !(shown instanceof DailyPuzzleDialog)) {
                    ((DialogFragment) shown).dismiss();
                }
            }
            DailyRun.idle();
        }
        return DailyRun.find(activity, tag);
    }
}
