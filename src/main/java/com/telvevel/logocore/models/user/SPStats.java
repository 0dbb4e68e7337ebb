/*
 * Tracks single-player progress: level (starting at 1), score, logos solved, and the
 * multiple-choice solve count with its current and longest correct streaks. Score and solved
 * counts grow through increment calls or are overwritten by setters. The streak pair is kept
 * consistent by incrementMcCorrectStreak and resetMcCorrectStreak.
 */
package com.telvevel.logocore.models.user;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.DBUser;
import com.telvevel.logocore.utils.GamePrefs;

public class SPStats {
    private int level = 1;
    private int logosSolved;
    private int mcCorrectStreak;
    private int mcLogosSolved;
    private int mcLongestCorrectStreak;
    private int score;

    public int getLevel() {
        return level;
    }

    public int getLogosSolved() {
        return logosSolved;
    }

    public int getMcCorrectStreak() {
        return mcCorrectStreak;
    }

    public int getMcLogosSolved() {
        return mcLogosSolved;
    }

    public int getMcLongestCorrectStreak() {
        return mcLongestCorrectStreak;
    }

    public int getScore() {
        return score;
    }

    public void incrementLogosSolved(int logosSolved) {
        this.logosSolved += logosSolved;
    }

    /**
     * Keeps the longest streak as a running maximum. With current 5 and longest 5, one call makes
     * both 6; with current 2 and longest 5, only current moves, to 3.
     */
    public void incrementMcCorrectStreak() {
        int newCorrectStreak = this.mcCorrectStreak + 1;
        this.mcCorrectStreak = newCorrectStreak;

        if (newCorrectStreak > mcLongestCorrectStreak) {
            mcLongestCorrectStreak = newCorrectStreak;
        }
    }

    public void incrementMcLogosSolved() {
        this.mcLogosSolved++;
    }

    public void incrementScore(int score) {
        this.score += score;
    }

    /**
     * The multiple-choice solve count copies logosSolved only when multiple-choice mode is active
     * at migration time, and is 0 otherwise. Both streaks come from GamePrefs rather than from the
     * database row.
     */
    public void migrateFrom(DBUser dbUser) {
        level = dbUser.getLevel();
        score = dbUser.getScore();
        logosSolved = dbUser.getLogosGuessed();
        mcLogosSolved = ConfigManager.getInstance().isMultipleChoiceMode() ? logosSolved : 0;
        mcCorrectStreak = GamePrefs.getCurrentCorrectStreak();
        mcLongestCorrectStreak = GamePrefs.getHighestCorrectStreak();
    }

    /**
     * Only the current streak is cleared; the longest streak survives.
     */
    public void resetMcCorrectStreak() {
        mcCorrectStreak = 0;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLogosSolved(int logosSolved) {
        this.logosSolved = logosSolved;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
