/*
 * A Gson wrapper for one response of opponent matches that also carries the group counts.
 */
package com.telvevel.logocore.models.responses;

import com.google.gson.annotations.SerializedName;
import com.telvevel.logocore.models.multiplayer.GroupCounts;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class MatchesResponse {

    /**
     * The JSON "data" array maps to opponentMatches; if the key is missing, the field stays null.
     */
    @SerializedName("data")
    private ArrayList<OpponentMatch> opponentMatches;
    private GroupCounts groupCounts;
    private int offset, count;

    public GroupCounts getGroupCounts() {
        return groupCounts;
    }

    public ArrayList<OpponentMatch> getOpponentMatches() {
        return opponentMatches;
    }

    public void setGroupCounts(GroupCounts groupCounts) {
        this.groupCounts = groupCounts;
    }

    public void setOpponentMatches(ArrayList<OpponentMatch> opponentMatches) {
        this.opponentMatches = opponentMatches;
    }
}
