package com.telvevel.logocore.models.sync;

/**
 * Multiple-choice progress of one pack: how often it was played, the running attempt and the best
 * finished one (null until an attempt beats nothing).
 */
@SuppressWarnings("unused")
public class MCPackData {
    private int id;
    private int attempts;
    private CurrentAttempt currentAttempt;
    private BestAttempt bestAttempt;

    public MCPackData(int id) {
        this.id = id;
    }

    /**
     * A pack on its first attempt.
     */
    public static MCPackData create(int id) {
        MCPackData packData = new MCPackData(id);
        packData.setAttempts(1);
        packData.setCurrentAttempt(new CurrentAttempt());
        return packData;
    }

    public int getId() {
        return id;
    }

    /**
     * Attempts after the first one.
     */
    public int getRetakes() {
        return attempts - 1;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void incrementAttempts() {
        attempts++;
    }

    public CurrentAttempt getCurrentAttempt() {
        return currentAttempt;
    }

    public void setCurrentAttempt(CurrentAttempt currentAttempt) {
        this.currentAttempt = currentAttempt;
    }

    public BestAttempt getBestAttempt() {
        return bestAttempt;
    }

    public void setBestAttempt(BestAttempt bestAttempt) {
        this.bestAttempt = bestAttempt;
    }

    /**
     * Makes the current attempt the best one when it has more correct answers; returns whether it
     * did.
     */
    public boolean updateBestAttempt() {
        if (bestAttempt == null || currentAttempt.getCorrect() > bestAttempt.getCorrect()) {
            BestAttempt best = new BestAttempt();
            best.setCorrect(currentAttempt.getCorrect());
            best.setIncorrect(currentAttempt.getIncorrect());
            bestAttempt = best;
            return true;
        }
        return false;
    }
}
