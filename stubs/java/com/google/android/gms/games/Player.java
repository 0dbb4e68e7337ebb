// Stand-in for Google Play Games (Player): the holder of a leaderboard score.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
}
