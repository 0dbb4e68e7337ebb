/*
 * Removes repeated Finished matches against the same single opponent, keeping the first match per
 * opponent id in list order. The list is changed in place through its iterator and the same list
 * is returned. Lists with fewer than two entries, or any cachedTab other than Finished, come back
 * untouched.
 */
package com.telvevel.logocore.helpers.matchlist;

import androidx.annotation.Nullable;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.utils.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class MatchSorter {
    private final static String TAG = "o";

    /**
     * Ids seen so far; it is never reset, so on a reused instance an opponent seen in an earlier
     * call has their Finished matches removed in later calls.
     */
    private ArrayList<String> seenPlayerIds = new ArrayList<>();

    public MatchSorter() {

    }

    public ArrayList<OpponentMatch> filterDuplicateFinished(ArrayList<OpponentMatch> matches, @Nullable String cachedTab) {

        // Both early returns leave seenPlayerIds unchanged.
        if(matches.size() < 2) return matches;
        if(cachedTab != null && !cachedTab.equals("Finished"))
            return matches;

        Iterator<OpponentMatch> iterator = matches.iterator();

        while (iterator.hasNext()) {
            OpponentMatch opponentMatch = iterator.next();
            if(opponentMatch == null) continue;
            // For Finished matches against A, B, A, the third is removed; null entries, other
            // groups and matches without a single opponent are kept.
            if (opponentMatch.getGroup().equals("Finished")) {
                MPPlayer player = MPPlayer.getSingleOpponent(opponentMatch.getOpponents());
                if (player != null) {
                    // process duplicates
                    if (seenPlayerIds.contains(player.getId())) {
                        LogHelper.logDebug(TAG, "Duplicate found: " + player.getName());
                        iterator.remove();
                    } else {
                        seenPlayerIds.add(player.getId());
                    }
                }
            }
        }

        return matches;
    }
}
