/*
 * Holds one user's level, score, hint and logo counts, names and account details, as read from the
 * USERS table. The constructor takes every field except multiLogosGuessed, which
 * setMultiLogosGuessed fills in afterwards. Only some fields have getters.
 */
package com.telvevel.logocore.models.types;

/**
 * The current row of the USERS table of the old users database, read once to migrate the player.
 */
public class DBUser {
    private long uid;
    private int level;
    private int score;
    private int timeZone;
    private long timeAdd;
    private long timeLastVisit;
    private int logosGuessed;
    private int hints;
    private String fullName;
    private String firstName;
    private String gender;
    private String permission;
    private String locale;
    private String country;
    private String current;
    /**
     * Not a constructor argument, so it stays 0 until setMultiLogosGuessed is called.
     */
    private int multiLogosGuessed;

    /**
     * The arguments follow the field order from uid to current.
     */
    public DBUser(long uid, int level, int score, int timeZone, long timeAdd, long timeLastVisit,
                  int logosGuessed, int hints, String fullName, String firstName, String gender,
                  String permission, String locale, String country, String current) {
        this.uid = uid;
        this.level = level;
        this.score = score;
        this.timeZone = timeZone;
        this.timeAdd = timeAdd;
        this.timeLastVisit = timeLastVisit;
        this.logosGuessed = logosGuessed;
        this.hints = hints;
        this.fullName = fullName;
        this.firstName = firstName;
        this.gender = gender;
        this.permission = permission;
        this.locale = locale;
        this.country = country;
        this.current = current;
    }

    /**
     * Returns uid as a long.
     */
    public long getUserId() {
        return uid;
    }

    public int getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }

    public int getLogosGuessed() {
        return logosGuessed;
    }

    public int getHints() {
        return hints;
    }

    /**
     * Returns fullName; the first name has its own getter.
     */
    public String getName() {
        return fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setMultiLogosGuessed(int multiLogosGuessed) {
        this.multiLogosGuessed = multiLogosGuessed;
    }
}
