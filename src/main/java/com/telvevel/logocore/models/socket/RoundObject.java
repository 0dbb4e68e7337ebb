package com.telvevel.logocore.models.socket;

import java.io.Serializable;

/**
 * Payload of the "startGame" and "nextRound" socket events: the round number and its time value.
 */
@SuppressWarnings("unused")
public class RoundObject implements Serializable {
    private int round;
    private long time;

    public int getRound() {
        return round;
    }

    public long getTime() {
        return time;
    }
}
