/*
 * Holds one multiplayer match, filled through its setters or copyMatch, and derives its state from
 * three sources: a packed flags integer, timestamps kept in server seconds, and the per-player
 * stats list. Time checks convert seconds to milliseconds and add
 * MPPreferences.getServerTimeDifference() to bring server times onto the device clock before
 * comparing them with System.currentTimeMillis(). The header and footer booleans can be set only
 * through their own setters: copyMatch and toString leave them out.
 */
package com.telvevel.logocore.models.multiplayer;

import androidx.annotation.Nullable;

import com.telvevel.logocore.models.socket.PlayerStats;
import com.telvevel.logocore.utils.MPPreferences;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Match implements Serializable {
    private static final String MATCH_TYPE_CHALLENGE = "challenge";
    private static final String MATCH_TYPE_QUICK = "quick";
    private static final String TAG = Match.class.getSimpleName();
    private String id, type, createdBy, status, group;
    /**
     * Neither copyMatch nor toString touches these two booleans, so a match copied from another
     * one keeps its own values.
     */
    private boolean isHeaderItem, isFooterItem;
    private ArrayList<String> winners;
    /**
     * The server gives these in seconds; the InMillis getters multiply them by 1000.
     */
    private long createdAt, expiresAt, finishedAt;
    /**
     * flags packs the bits read by isCancellable (0x0800), isPlayable (0x0400) and
     * isCreatedViaLink (0x1000); for example, flags 0x0C00 makes the first two true and the third
     * false.
     */
    private int size, flags;
    private ArrayList<PlayerStats> playerStats;

    public boolean isCancellable() {
        return (flags & 0x0800) == 0x0800;
    }

    @Deprecated
    public boolean isCreatedViaLink() {
        return (flags & 0x1000) == 0x1000;
    }

    public boolean isPlayable() {
        return (flags & 0x0400) == 0x0400;
    }

    public boolean isFooterItem() {
        return isFooterItem;
    }

    public boolean isHeaderItem() {
        return isHeaderItem;
    }

    public boolean isExpired() {
        // This is the same test as getExpiresAtDiff() < 0. Example: expiresAt 100 s, offset 2000
        // ms, device time 101000 ms gives 100000 < 99000, which is false, so the match has not
        // expired.
        return (expiresAt * 1000) < System.currentTimeMillis() - MPPreferences.getServerTimeDifference();
    }

    public boolean isSurrendered() {
        for (PlayerStats stats : playerStats) {
            // The comparison is exact and case-sensitive, and one surrendered player makes the
            // whole match count as surrendered; an empty list returns false.
            if (stats.getStatus().equals("Surrendered"))
                return true;
        }
        return false;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getCreatedAtInMillis() {
        return createdAt * 1000;
    }

    public long getCreatedAtDiff() {
        // Moves the server creation time onto the device clock by adding the offset.
        return getCreatedAtInMillis() + MPPreferences.getServerTimeDifference();
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public long getExpiresAtInMillis() {
        return expiresAt * 1000;
    }

    public long getExpiresAtDiff() {
        // Gives the milliseconds left until expiry on the device clock, negative once it has
        // passed; the example above gives 100000 + 2000 - 101000 = 1000 ms.
        return getExpiresAtInMillis() + MPPreferences.getServerTimeDifference() - System.currentTimeMillis();
    }

    public long getFinishedAt() {
        return finishedAt;
    }

    public int getFlags() {
        return flags;
    }

    public String getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public ArrayList<PlayerStats> getPlayerStats() {
        return playerStats;
    }

    public int getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<String> getWinners() {
        return winners;
    }

    public String getPlayerScore(String playerId) {
        // "-" is returned when no stats entry has the given player id.
        String playerScore = "-";
        for (PlayerStats stats : playerStats) {
            if (stats.getId().equals(playerId)) {
                // Surrendered and Rejected players show a localized label in place of a score; any
                // other status shows the number as text, for example score 7 becomes "7".
                if (stats.getStatus().equals("Surrendered"))
                    playerScore = ResourcesHelper.getString(R.string.surrendered);
                else if (stats.getStatus().equals("Rejected"))
                    playerScore = ResourcesHelper.getString(R.string.rejected);
                else playerScore = "" + stats.getScore();
                // Only the first entry with a matching id is used.
                break;
            }
        }

        return playerScore;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setFinishedAt(long finishedAt) {
        this.finishedAt = finishedAt;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFooterItem(boolean footerItem) {
        isFooterItem = footerItem;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setHeaderItem(boolean headerItem) {
        isHeaderItem = headerItem;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlayerStats(ArrayList<PlayerStats> playerStats) {
        this.playerStats = playerStats;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWinners(ArrayList<String> winners) {
        this.winners = winners;
    }

    public Match() {
    }

    public Match(String status) {
        this.status = status;
    }

    public void copyMatch(Match match) {
        id = match.id;
        type = match.type;
        size = match.size;
        status = match.status;
        group = match.group;
        // The two lists are assigned by reference, so both matches share them and a change to
        // either list is seen by both.
        playerStats = match.playerStats;
        winners = match.winners;
        createdBy = match.createdBy;
        finishedAt = match.finishedAt;
        createdAt = match.createdAt;
        expiresAt = match.expiresAt;
        flags = match.flags;
    }

    @Nullable
    @Override
    public String toString() {
        return "Match{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", winners=" + winners +
                ", createdBy='" + createdBy + '\'' +
                ", createdAt=" + createdAt +
                ", expiresAt=" + expiresAt +
                ", finishedAt=" + finishedAt +
                ", flags=" + flags +
                '}';
    }

}
