package com.telvevel.logocore.models.socket;

/**
 * Payload of the "opponentAnswered" socket event: the option the opponent chose, whether it was
 * right and the points it earned.
 */
@SuppressWarnings("unused")
public class OppAnsObject {
    private int answer;
    private boolean correct;
    private int points;

    public int getAnswer() {
        return answer;
    }

    public boolean correctResult() {
        return correct;
    }

    public int getPoints() {
        return points;
    }
}
