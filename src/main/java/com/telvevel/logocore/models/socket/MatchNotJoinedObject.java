package com.telvevel.logocore.models.socket;

import com.telvevel.logocore.models.multiplayer.Match;

/**
 * Payload of the "matchNotJoined" socket event: the match that could not be joined and why.
 */
@SuppressWarnings("unused")
public class MatchNotJoinedObject {
    private Match match;
    private String reason;

    public Match getMatch() {
        return match;
    }

    public String getReason() {
        return reason;
    }
}
