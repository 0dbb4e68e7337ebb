// Stand-in for Google Play Games (LeaderboardScore): one entry of a leaderboard, as read by the scoreboard.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
    long getRank();

    long getRawScore();

    String getScoreTag();

    String getScoreHolderDisplayName();

    String getScoreHolderIconImageUrl();

    Player getScoreHolder();

    LeaderboardScore freeze();
}
