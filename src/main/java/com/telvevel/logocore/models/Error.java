package com.telvevel.logocore.models;

/**
 * An error reported by the game server (the "serverError" socket event or an HTTP error body):
 * a code, the action it concerns and a message to show.
 */
@SuppressWarnings("unused")
public class Error {
    private int code;
    private String action;
    private String friendlyMessage;

    public int getCode() {
        return code;
    }

    public String getAction() {
        return action;
    }

    public String getFriendlyMessage() {
        return friendlyMessage;
    }
}
