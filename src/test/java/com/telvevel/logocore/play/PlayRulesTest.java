/*
 * Checks the game's rules directly on the model classes, without the screens: answer matching with
 * and without spell assist, score and level, pack unlocking and the result of a multiple-choice
 * pack. Before each test, start clears the singletons and launches from the launcher, so Game
 * holds the shipped content and User is new. logo finds a pack's logo by name. The tests that
 * change static config or the user's level set it back before they end.
 */
package com.telvevel.logocore.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LogoHints;
import com.telvevel.logocore.models.LogoSingleHints;
import com.telvevel.logocore.models.sync.CurrentAttempt;
import com.telvevel.logocore.models.sync.MCLogoData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the play jobs rest on, read from the shipped content after a start from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

    @Before
    public void start() throws Exception {
        // A fresh start for every test, so a score or level set in one test does not reach the
        // next.
        PlayJobsTest.start();
    }

    private static Logo logo(int pid, String name) {
        for (Logo logo : Game.logos.getPackLogosArray(pid)) {
            if (logo.getName().equals(name)) return logo;
        }
        // A missing name fails the test with that name as its message.
        throw new AssertionError(name);
    }

    @Test
    public void answersAreNormalisedAndSpellAssistForgivesFewSlips() {
        Logo logo = logo(1, "Bluebird");
        LogoHints hints = new LogoSingleHints(logo, 0, 0);

        // Lowercase input passes, so matching ignores case.
        assertTrue(Game.answers.checkAnswerWithoutProcess(logo, hints, "bluebird"));
        // 8 hidden letters, 3 letters per mistake: two slips pass, three don't
        assertTrue(Game.answers.checkAnswerWithoutProcess(logo, hints, "BLUEBIXX"));
        assertFalse(Game.answers.checkAnswerWithoutProcess(logo, hints, "BLUEBXXX"));
        // the first letter must be right
        assertFalse(Game.answers.checkAnswerWithoutProcess(logo, hints, "CLUEBIRD"));
        boolean assist = Config.spell_assist_enabled;
        // The flag is static and shared by every test, so it is put back in the finally block even
        // when the assertion fails.
        Config.spell_assist_enabled = false;
        try {
            // A single slip fails once spell assist is off, though two pass with it on.
            assertFalse(Game.answers.checkAnswerWithoutProcess(logo, hints, "BLUEBIRO"));
        } finally {
            Config.spell_assist_enabled = assist;
        }
    }

    @Test
    public void withSpellAssistAnAnswerMissingItsFirstWordIsRejectedWithoutACrash() {
        Logo logo = logo(1, "Bluebird");
        LogoHints hints = new LogoSingleHints(logo, 0, 0);
        // Spell assist is on in the shipped config; the checks below rely on that.
        assertTrue(Config.spell_assist_enabled);

        // a leading space makes the first word empty; a lone space has no word at all
        assertFalse(Game.answers.checkAnswerWithoutProcess(logo, hints, " bluebird"));
        assertFalse(Game.answers.checkAnswerWithoutProcess(logo, hints, " "));
    }

    @Test
    public void scoreAddsTheRatingAndTheLevelFollowsTheScoreOneSolveLater() {
        assertEquals(1, Game.user_levels.calcUserLevel(9, 1));
        assertEquals(2, Game.user_levels.calcUserLevel(10, 1));
        assertEquals(5, Game.user_levels.calcUserLevel(250, 1));
        // The second argument is the current level; a score of 0 does not take level 4 down.
        assertEquals(4, Game.user_levels.calcUserLevel(0, 4)); // never goes down
        assertEquals(20, Game.user_levels.calcScoreUntilNextLevel(2, 10));

        // A score one point short of level 2, at level 1.
        User.getInstance().getSpStats().setScore(9);
        User.getInstance().getSpStats().setLevel(1);
        Logo logo = logo(1, "Redstone");
        User.getInstance().updateLogoSolveStats(logo);
        assertEquals(9 + logo.getRating(), User.getInstance().getSpStats().getScore());
        // The score now holds the rating, yet the level stays 1: it follows the score as it stood
        // before this solve.
        assertEquals(1, User.getInstance().getSpStats().getLevel());
        User.getInstance().updateLogoSolveStats(logo(1, "Greenleaf"));
        // The next solve carries the level up to 2, from the score reached one solve earlier.
        assertEquals(2, User.getInstance().getSpStats().getLevel());
    }

    @Test
    public void packsUnlockByAnswersOfTheirTypeOrByLevel() {
        Pack everyday = Game.packs.getPack(2);
        Pack expert = Game.packs.getPack(3);
        int answers = Game.answers.getTypeAnswersCount(1);
        // Level 2 is below Expert's unlock level, so Expert stays locked here.
        User.getInstance().getSpStats().setLevel(2);

        assertFalse(Game.packs.getPack(1).isLocked());
        assertEquals(answers < 3, everyday.isLocked());
        assertEquals(3 - answers, everyday.getUnlockRemainingAnswersCount());
        assertTrue(expert.getUnlockMessage(), expert.isLocked());
        // score 30 of the pack row is level 3 ("Skilled")
        User.getInstance().getSpStats().setLevel(3);
        assertFalse(expert.isLocked());
        // Set back to level 1, the level a new user starts at.
        User.getInstance().getSpStats().setLevel(1);
    }

    @Test
    public void packResultIsThePercentOfRightAnswersOnceComplete() {
        CurrentAttempt attempt = new CurrentAttempt();
        attempt.saveAnswer(14, MCLogoData.ANSWER_CORRECT);
        // Logo 15 is answered with choice 2 rather than ANSWER_CORRECT, so two of the three
        // answers are right.
        attempt.saveAnswer(15, 2);
        attempt.saveAnswer(16, MCLogoData.ANSWER_CORRECT);
        // The result stays 0 until the attempt is marked complete.
        assertEquals(0, attempt.getResult());

        attempt.setComplete(true);
        // Two of three is 66 after integer truncation of 66.67.
        assertEquals(66, attempt.getResult());
        assertFalse(attempt.isPerfectScore());
        // Right after completion, a retake is about one retry interval away, within one second.
        assertEquals(Config.pack_retry_interval, attempt.calcRetakeAvailableIn(), 1);
        // Times are in seconds; completion five seconds more than the interval ago leaves no wait.
        attempt.setCompletedAt(System.currentTimeMillis() / 1000 - Config.pack_retry_interval - 5);
        assertTrue(attempt.calcRetakeAvailableIn() <= 0);

        CurrentAttempt perfect = new CurrentAttempt();
        perfect.saveAnswer(14, MCLogoData.ANSWER_CORRECT);
        perfect.setComplete(true);
        assertTrue(perfect.isPerfectScore());
        // An answer that is not among the choices gives -1, while a lowercase correct answer is
        // still found.
        assertEquals(-1, logo(11, "Cloudberry").calcAnswerIndex("Dunno"));
        assertEquals(MCLogoData.ANSWER_CORRECT, logo(11, "Cloudberry").calcAnswerIndex("cloudberry"));
    }
}
