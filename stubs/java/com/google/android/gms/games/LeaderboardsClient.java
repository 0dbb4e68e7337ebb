// Stand-in for Google Play Games (LeaderboardsClient): there is no Play Games service here, so every
// leaderboard is empty and the player has no score on it; the leaderboard screen is asked for with an
// intent like the service's (the leaderboard id as an extra).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(Collections.emptyList()))));
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        return Tasks.forResult(new AnnotatedData<>(null));
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }
}
