package com.telvevel.logocore.models.socket;

/**
 * Payload of the "opponentStatusUpdated" socket event: a player id and its new status.
 */
@SuppressWarnings("unused")
public class StatusObject {
    private String id;
    private String status;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
