package com.telvevel.logocore.models.sync;

/**
 * Keyboard-mode progress of one logo: solved, and the hints and clues used as bitmasks.
 */
@SuppressWarnings("unused")
public class KBLogoData {
    private int id;
    private int packId;
    private boolean solved;
    private int hints;
    private int clues;

    public KBLogoData(int id, int packId) {
        this.id = id;
        this.packId = packId;
    }

    public int getId() {
        return id;
    }

    public int getPackId() {
        return packId;
    }

    public boolean isSolved() {
        return solved;
    }

    public void setSolved(boolean solved) {
        this.solved = solved;
    }

    public int getHints() {
        return hints;
    }

    public void setHints(int hints) {
        this.hints = hints;
    }

    public int getClues() {
        return clues;
    }

    public void setClues(int clues) {
        this.clues = clues;
    }

    /**
     * Merges another copy of the same logo (the server's): solved stays once set on either side,
     * and the used hints and clues are the union of both.
     */
    public void updateFrom(KBLogoData other) {
        solved = solved || other.isSolved();
        hints |= other.getHints();
        clues |= other.getClues();
    }
}
