package com.telvevel.logocore.models.socket;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;

/**
 * Payload of the "opponentJoined" socket event: the match and the player who joined it.
 */
@SuppressWarnings("unused")
public class OpponentJoinedObject {
    private Match match;
    private MPPlayer player;

    public Match getMatch() {
        return match;
    }

    public MPPlayer getPlayer() {
        return player;
    }
}
