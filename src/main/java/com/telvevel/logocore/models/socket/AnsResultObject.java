package com.telvevel.logocore.models.socket;

/**
 * Payload of the "answerResult" socket event: whether the player's answer was right, the index of
 * the correct option and the points earned.
 */
@SuppressWarnings("unused")
public class AnsResultObject {
    private boolean correct;
    private int correctAnswer;
    private int points;

    public boolean correctResult() {
        return correct;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public int getPoints() {
        return points;
    }
}
