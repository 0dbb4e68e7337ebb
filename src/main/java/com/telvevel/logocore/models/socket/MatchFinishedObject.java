/*
 * The payload of a finished match: an outcome string and the match, read from the JSON key
 * "match". Its two message methods map the same outcome values to localized text, one from the
 * user's point of view and one from the opponent's. "Canceled" uses one shared string in both
 * views.
 */
package com.telvevel.logocore.models.socket;

import com.google.gson.annotations.SerializedName;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

import java.io.Serializable;

public class MatchFinishedObject implements Serializable {
    private String outcome;
    @SerializedName("match")
    private OpponentMatch opponentMatch;

    public String getOpponentGameResultMessage() {
        String message;
        // outcome must be non-null, because a switch on a null String throws NullPointerException.
        // Values compare case-sensitively, so "win" falls to the default and gives an empty
        // string.
        switch (outcome) {
            case "Win":
                message = ResourcesHelper.getString(R.string.opponentResultWin);
                break;
            case "Loss":
                message = ResourcesHelper.getString(R.string.opponentResultLoss);
                break;
            case "Tie":
                message = ResourcesHelper.getString(R.string.opponentResultTie);
                break;
            case "Canceled":
                message = ResourcesHelper.getString(R.string.matchCanceled);
                break;
            default:
                message = "";
        }

        return message;
    }

    public OpponentMatch getOpponentMatch() {
        return opponentMatch;
    }

    public String getOutcome() {
        return outcome;
    }

    public String getUserGameResultMessage() {
        String message;
        // Uses the same four outcome keys as the opponent version, with the user-facing strings;
        // an unknown outcome also gives "".
        switch (outcome) {
            case "Win":
                message = ResourcesHelper.getString(R.string.userResultWin);
                break;
            case "Loss":
                message = ResourcesHelper.getString(R.string.userResultLoss);
                break;
            case "Tie":
                message = ResourcesHelper.getString(R.string.userResultTie);
                break;
            case "Canceled":
                message = ResourcesHelper.getString(R.string.matchCanceled);
                break;
            default:
                message = "";
        }

        return message;
    }

    public void setOpponentMatch(OpponentMatch opponentMatch) {
        this.opponentMatch = opponentMatch;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }
}
