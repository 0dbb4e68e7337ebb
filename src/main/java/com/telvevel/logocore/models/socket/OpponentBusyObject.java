package com.telvevel.logocore.models.socket;

import com.telvevel.logocore.models.multiplayer.MPPlayer;

/**
 * Payload of the "opponentBusy" socket event: the invited player, who is busy, and the match id.
 */
@SuppressWarnings("unused")
public class OpponentBusyObject {
    private String matchId;
    private MPPlayer player;

    public String getMatchId() {
        return matchId;
    }

    public MPPlayer getPlayer() {
        return player;
    }
}
