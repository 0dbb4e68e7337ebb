/*
 * Holds the state of one multiplayer game: its match type, its players and the logos to play.
 * getOpponents derives the other players from the stored list.
 */
package com.telvevel.logocore.models.socket;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchWaitDialog.MatchType;

import java.io.Serializable;
import java.util.ArrayList;

public class GameObject implements Serializable {
    private MatchType matchType;
    private ArrayList<MPPlayer> players;
    private ArrayList<LogoObject> logos;

    public ArrayList<LogoObject> getLogos() {
        return logos;
    }

    public MatchType getMatchType() {
        return matchType;
    }

    /**
     * Returns a new list of every player whose id differs from playerId, in their original order.
     * Changing that list leaves players unchanged, and an id that matches nobody returns every
     * player.
     */
    public ArrayList<MPPlayer> getOpponents(String playerId) {
        ArrayList<MPPlayer> opponents = new ArrayList<>();
        MPPlayer player;
        for (int i = 0; i < getPlayers().size(); i++) {
            player = getPlayers().get(i);
            if (!player.getId().equals(playerId))
                opponents.add(player);
        }

        return opponents;
    }

    public ArrayList<MPPlayer> getPlayers() {
        return players;
    }

    public void setLogos(ArrayList<LogoObject> logos) {
        this.logos = logos;
    }

    public void setMatchType(MatchType matchType) {
        this.matchType = matchType;
    }

    public void setPlayers(ArrayList<MPPlayer> players) {
        this.players = players;
    }
}
