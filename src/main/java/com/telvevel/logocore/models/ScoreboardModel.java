/*
 * Builds the ranked player list shown on the scoreboard. Players come either from saved Facebook
 * friends or from Google Play Games leaderboard scores, and are keyed by player id in friendsList.
 * The current user's entry is also held as userInFriendList and is refreshed from local stats by
 * setUser. getFriendList returns a sorted copy. loadScores either returns the Facebook list at
 * once or asks ActionHost for the top scores and for the user's own score, merging both into the
 * same entries before calling back.
 */
package com.telvevel.logocore.models;

import android.app.Activity;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.helpers.engagement.ActionHost;
import com.telvevel.logocore.models.types.Friend;
import com.telvevel.logocore.models.user.SPStats;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class ScoreboardModel {

 public static final String TAG = "Scoreboard";

 /**
  * The same object stored in friendsList, so changes made through it show in the returned list.
  */
 private Friend userInFriendList;
 private LinkedHashMap<String, Friend> friendsList;
 /**
  * Set once a full list has been delivered; the own-score callback re-sends the list only after
  * that.
  */
 private boolean loaded;

 public ScoreboardModel() {
  friendsList = new LinkedHashMap<>();
  setUser();
  setFriends();
 }

 private long getCurrentUserRank() {
  if (AuthHelper.isGoogleLoggedIn()) {
   // The rank cached in preferences by the last own-score load; 0 when not signed in to Google.
   return GamePrefs.getUserGoogleRank(User.getInstance().getId());
  } else {
   return 0;
  }
 }

 public ArrayList<Friend> getFriendList() {
  ArrayList<Friend> scoreboard = new ArrayList<>(friendsList.values());

  // Descending order: user_significant_value 2 sorts by solved count, anything else by score. Ties
  // keep map insertion order, since Collections.sort is stable.
  Collections.sort(scoreboard, new Comparator<Friend>() {
   @Override
   public int compare(Friend lhs, Friend rhs) {
    if (Config.user_significant_value == 2) {
     return Integer.valueOf(rhs.getSolvedCount()).compareTo(lhs.getSolvedCount());
    } else {
     return Integer.valueOf(rhs.getScore()).compareTo(lhs.getScore());
    }
   }
  });

  return scoreboard;
 }

 public void loadScores(Activity activity, final LoadScoresCallback callback) {
  // A null activity returns without calling the callback.
  if (activity == null) {
   return;
  }

  loaded = false;
  if (AuthHelper.isFacebookLoggedIn()) {
   loaded = true;
   callback.onResult(getFriendList());
  } else if (AuthHelper.isGoogleLoggedIn()) {
   // The activity must implement ActionHostProvider, or the cast throws ClassCastException.
   ActionHost actionHost = ((ActionHost.ActionHostProvider) activity).getActionHost();
   actionHost.loadTopScores(new ActionHost.LeaderboardCallback() {
    @Override
    public void onScoresFailed() {
     loaded = false;
     callback.onResult(null);
    }

    @Override
    public void onScoresLoaded(ArrayList<LeaderboardScore> scores) {
     for (LeaderboardScore score : scores) {

      String iconUrl = score.getScoreHolderIconImageUrl();
      String playerName = score.getScoreHolderDisplayName();
      String playerId = score.getScoreHolder().getPlayerId();
      int playerScore = (int) score.getRawScore();
      // The score tag carries the solved-logo count as decimal text; parseInt throws if it is not
      // a number.
      int logos = Integer.parseInt(score.getScoreTag());
      int playerLevel = Game.user_levels.calcUserLevel(playerScore);
      long playerRank = score.getRank();

      // Other players are added or replaced by id. The user's own row only raises the local score
      // and solved count and never lowers them, while the rank is taken as given.
      if (!playerId.equals(User.getInstance().getId())) {
       Friend player = new Friend(playerId, playerName, "", iconUrl, playerScore, playerLevel, playerRank, logos);
       friendsList.put(playerId, player);
      } else {
       if (playerScore > userInFriendList.getScore()) {
        userInFriendList.setScore(playerScore);
       }
       if (logos > userInFriendList.getSolvedCount()) {
        userInFriendList.setSolvedCount(logos);
       }
       userInFriendList.setRank(playerRank);
      }
     }
     loaded = true;
     callback.onResult(getFriendList());
    }
   });

   actionHost.loadCurrentPlayerScore(new ActionHost.LeaderboardCallback() {
    @Override
    public void onScoresFailed() {
     LogHelper.logWarning(TAG, "loadCurrentPlayerLeaderboardScore onScoresFailed");
    }

    @Override
    public void onScoresLoaded(ArrayList<LeaderboardScore> scores) {
     boolean changedData = false;
     // Only the first entry is read, and its rank is cached for getCurrentUserRank.
     long playerRank = scores.get(0).getRank();
     String playerPicture = scores.get(0).getScoreHolderIconImageUrl();

     GamePrefs.setUserGoogleRank(User.getInstance().getId(), playerRank);

     if (userInFriendList != null) {
      if (userInFriendList.getRank() != playerRank) {
       userInFriendList.setRank(playerRank);
       changedData = true;
      }

      // The picture is replaced only when the entry already has a non-null picture that differs.
      if (userInFriendList.getPicture() != null && !userInFriendList.getPicture().equals(playerPicture)) {
       userInFriendList.setPicture(playerPicture);
       changedData = true;
      }
     }

     // If this finishes before the top scores arrive, nothing is sent here; the later top-scores
     // callback still includes these updates, because it reads the same objects.
     if (changedData && loaded) {
      callback.onResult(getFriendList());
     }
    }
   });
  }
 }

 public void onFriendsDataUpdated() {
  setFriends();
  setUser();
 }

 public void onUserDataUpdated() {
  setUser();
 }

 public void reload() {
  // Empties the map; the user's entry returns only on the next setUser.
  friendsList = new LinkedHashMap<>();
 }

 public void setFriends() {
  if (AuthHelper.isFacebookLoggedIn()) {
   for (Friend friend : GamePrefs.getFriends()) {
    friendsList.put(friend.getId(), friend);
   }
  }
 }

 public void setUser() {
  User user = User.getInstance();
  SPStats sp_stats = user.getSpStats();
  long rank = getCurrentUserRank();
  LogHelper.logDebug(TAG, "Scoreboard: SetUser: " + user.getName());
  LogHelper.logDebug(TAG, "Scoreboard: LogosSolved: " + sp_stats.getLogosSolved());

  if (userInFriendList != null) {
   // When a different user is now signed in, the previous user's entry is removed.
   if (!userInFriendList.getId().equals(user.getId())) {
    friendsList.remove(userInFriendList.getId());
   }
  }

  // When the user is absent, a new entry is made from local stats. When the user is present, the
  // map's entry is refreshed, but only if userInFriendList was already set.
  if (!friendsList.containsKey(user.getId())) {
   userInFriendList = new Friend(user.getId(), user.getName(), user.getFirstName(), user.getPicture(), sp_stats.getScore(), sp_stats.getLevel(), rank, sp_stats.getLogosSolved());
   friendsList.put(user.getId(), userInFriendList);
  } else if (userInFriendList != null) {
   userInFriendList = friendsList.get(user.getId());
   userInFriendList.setName(user.getName());
   userInFriendList.setFirstName(user.getFirstName());
   userInFriendList.setPicture(user.getPicture());
   userInFriendList.setLevel(sp_stats.getLevel());
   userInFriendList.setScore(sp_stats.getScore());
   userInFriendList.setSolvedCount(sp_stats.getLogosSolved());
   userInFriendList.setRank(getCurrentUserRank());
  }
 }

 public interface LoadScoresCallback {
  void onResult(ArrayList<Friend> friendArrayList);
 }
}
