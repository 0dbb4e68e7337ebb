/*
 * Holds the profile and match totals of an older install's multiplayer user, read once from stored
 * JSON for migration; the class has getters and no setters, so its values come only from that
 * JSON.
 */
package com.telvevel.logocore.models.multiplayer;

/**
 * The multiplayer user kept as JSON by MPPreferences in older installs; read once to migrate it.
 */
@SuppressWarnings("unused")
public class MPUser {
    private String name, firstName, email, picture, country, facebookId, googleId;
    private int level;
    /**
     * Any count the JSON does not set stays 0, Java's default for int fields.
     */
    private int totalMatches, totalWins, totalLosses, totalTies, totalPoints, totalCorrect, totalWrong;

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }

    public String getCountry() {
        return country;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public int getLevel() {
        return level;
    }

    public int getTotalMatches() {
        return totalMatches;
    }

    public int getTotalWins() {
        return totalWins;
    }

    public int getTotalLosses() {
        return totalLosses;
    }

    public int getTotalTies() {
        return totalTies;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public int getTotalCorrect() {
        return totalCorrect;
    }

    public int getTotalWrong() {
        return totalWrong;
    }
}
