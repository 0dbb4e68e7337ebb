package com.telvevel.logocore.models.socket;

/**
 * Payload of the "settings" socket event. Times are in seconds; serverTime is the server clock in
 * seconds.
 */
@SuppressWarnings("unused")
public class SettingsObject {
    private int roundTime, roundTransitionTime, answerDisplayTime, roundMaxScore;
    private long serverTime;

    public int getRoundTime() {
        return roundTime;
    }

    public int getRoundTransitionTime() {
        return roundTransitionTime;
    }

    public int getAnswerDisplayTime() {
        return answerDisplayTime;
    }

    public int getRoundMaxScore() {
        return roundMaxScore;
    }

    public long getServerTimeInMillis() {
        return serverTime * 1000;
    }
}
