package com.telvevel.logocore.models.sync;

/**
 * The answer counts of a pack's best finished multiple-choice attempt.
 */
@SuppressWarnings("unused")
public class BestAttempt {
    private int correct;
    private int incorrect;

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public void setIncorrect(int incorrect) {
        this.incorrect = incorrect;
    }
}
