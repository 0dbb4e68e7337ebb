package com.telvevel.logocore.models;

import java.io.Serializable;

/**
 * A message the game server pushes ("serverMessage" socket event) to show in a dialog; the code
 * identifies it, the action names what the dialog's button does.
 */
@SuppressWarnings("unused")
public class ServerMessage implements Serializable {
    private int code;
    private String action;
    private String title;
    private String message;

    public int getCode() {
        return code;
    }

    public String getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
