package com.telvevel.logocore.models.multiplayer;

import java.util.ArrayList;

/**
 * A match as seen by the current player: the other players and the player's record against them.
 */
@SuppressWarnings("unused")
public class OpponentMatch extends Match {
    private ArrayList<MPPlayer> opponents;
    private int myWins, myLosses;

    public ArrayList<MPPlayer> getOpponents() {
        return opponents;
    }

    public int getMyWins() {
        return myWins;
    }

    public int getMyLosses() {
        return myLosses;
    }
}
