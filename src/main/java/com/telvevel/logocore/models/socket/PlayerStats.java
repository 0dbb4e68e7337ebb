package com.telvevel.logocore.models.socket;

import java.io.Serializable;

/**
 * One player's result in a match: id, score and status (for example "Surrendered").
 */
@SuppressWarnings("unused")
public class PlayerStats implements Serializable {
    private String id;
    private int score;
    private String status;

    public String getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }
}
