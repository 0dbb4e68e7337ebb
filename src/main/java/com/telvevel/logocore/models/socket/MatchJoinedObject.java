package com.telvevel.logocore.models.socket;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;

import java.util.ArrayList;

/**
 * Payload of the "matchJoined" socket event: the match and every player in it.
 */
@SuppressWarnings("unused")
public class MatchJoinedObject {
    private Match match;
    private ArrayList<MPPlayer> players;

    public Match getMatch() {
        return match;
    }

    public ArrayList<MPPlayer> getPlayers() {
        return players;
    }

    /**
     * The players other than the one with the given id.
     */
    public ArrayList<MPPlayer> getOpponents(String playerId) {
        ArrayList<MPPlayer> opponents = new ArrayList<>();
        for (MPPlayer player : players) {
            if (!player.getId().equals(playerId)) {
                opponents.add(player);
            }
        }
        return opponents;
    }
}
