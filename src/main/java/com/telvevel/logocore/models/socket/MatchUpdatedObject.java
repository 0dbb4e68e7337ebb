/*
 * The payload of a match update, carrying the changed match under the JSON key "match".
 */
package com.telvevel.logocore.models.socket;

import com.google.gson.annotations.SerializedName;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;

public class MatchUpdatedObject {
    @SerializedName("match")
    private OpponentMatch opponentMatch;

    public OpponentMatch getOpponentMatch() {
        return opponentMatch;
    }

    public void setOpponentMatch(OpponentMatch opponentMatch) {
        this.opponentMatch = opponentMatch;
    }
}
