/*
 * Holds a player's lifetime multiplayer totals: matches, wins, losses, ties, surrenders, points,
 * and correct and wrong answers. The counters have getters but no setters, and the shown code
 * fills them only through migrateFrom; otherwise they start at zero.
 */
package com.telvevel.logocore.models.user;

import com.telvevel.logocore.models.multiplayer.MPUser;

public class MPStats {
    private int totalCorrect;
    private int totalLosses;
    private int totalMatches;
    private int totalPoints;
    private int totalSurrenders;
    private int totalTies;
    private int totalWins;
    private int totalWrong;

    public int getTotalCorrect() {
        return totalCorrect;
    }

    public int getTotalLosses() {
        return totalLosses;
    }

    public int getTotalMatches() {
        return totalMatches;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public int getTotalSurrenders() {
        return totalSurrenders;
    }

    public int getTotalTies() {
        return totalTies;
    }

    public int getTotalWins() {
        return totalWins;
    }

    public int getTotalWrong() {
        return totalWrong;
    }

    /**
     * Overwrites every counter from the legacy record, but sets surrenders to 0 instead of reading
     * them. A null argument throws NullPointerException at the first getter call.
     */
    public void migrateFrom(MPUser oldMPUser) {
        totalPoints = oldMPUser.getTotalPoints();
        totalMatches = oldMPUser.getTotalMatches();
        totalWins = oldMPUser.getTotalWins();
        totalLosses = oldMPUser.getTotalLosses();
        totalTies = oldMPUser.getTotalTies();
        totalSurrenders = 0;
        totalCorrect = oldMPUser.getTotalCorrect();
        totalWrong = oldMPUser.getTotalWrong();
    }
}
