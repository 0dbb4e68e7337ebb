package com.telvevel.logocore.models.socket;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;

import java.io.Serializable;

/**
 * Payload of the "matchRejected" and "matchCancelled" socket events: the match, the player who
 * rejected or cancelled it, and why.
 */
@SuppressWarnings("unused")
public class MatchCancelObject implements Serializable {
    private Match match;
    private MPPlayer player;
    private String reason;

    public Match getMatch() {
        return match;
    }

    public MPPlayer getPlayer() {
        return player;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
