/*
 * Holds one scoreboard entry: id, names, picture, score, level, rank and solved count, all set by
 * the constructor. The setters change an entry in place, so the same object can be refreshed with
 * new values.
 */
package com.telvevel.logocore.models.types;

/**
 * A scoreboard entry: a friend or leaderboard player. Also stored as JSON by GamePrefs.
 */
public class Friend {
    /**
     * id has no setter, so it is the only field that cannot change after construction.
     */
    private String id;
    private String name;
    private String firstName;
    private String picture;
    private int score;
    private int level;
    /**
     * rank is a long, while score, level and solvedCount are ints.
     */
    private long rank;
    private int solvedCount;

    /**
     * The arguments follow the field order from id to solvedCount.
     */
    public Friend(String id, String name, String firstName, String picture, int score, int level,
                  long rank, int solvedCount) {
        this.id = id;
        this.name = name;
        this.firstName = firstName;
        this.picture = picture;
        this.score = score;
        this.level = level;
        this.rank = rank;
        this.solvedCount = solvedCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * firstName can be set here but has no getter in this class.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public int getSolvedCount() {
        return solvedCount;
    }

    public void setSolvedCount(int solvedCount) {
        this.solvedCount = solvedCount;
    }
}
