package com.telvevel.logocore.models.types;

/**
 * One HINTS row: the hints and clues used on a logo, as bitmasks.
 */
public class Hint {
    private long uid;
    private int pid;
    private int lid;
    private int hints;
    private int clues;

    public Hint(long uid, int pid, int lid, int hints, int clues) {
        this.uid = uid;
        this.pid = pid;
        this.lid = lid;
        this.hints = hints;
        this.clues = clues;
    }

    public int getPid() {
        return pid;
    }

    public int getLid() {
        return lid;
    }

    public int getHints() {
        return hints;
    }

    public int getClues() {
        return clues;
    }
}
