package com.telvevel.logocore.models.viewModels;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.UserLevel;

import app.data.store.UserLevelDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class UserLevelsViewModel {

    //lid -> level
    LinkedHashMap<Integer, UserLevel> level_list = new LinkedHashMap<Integer, UserLevel>();

    public UserLevelsViewModel() {
        fetch();
    }

    private void fetch() {
        // Sorted by LID, so the map iterates levels in ascending id order.
        level_list = UserLevelDao.getUserLevels();
    }

    public int calcUserLevel(int score) {
        return lookupByScore(score);
    }

    /**
     * The level the score reaches, but never below the current level.
     */
    public int calcUserLevel(int score, int currentLevel) {
        return Math.max(lookupByScore(score), currentLevel);
    }

    /**
     * Points still missing for the level after the given one; 0 at the last level.
     */
    public int calcScoreUntilNextLevel(int level, int score) {
        UserLevel next = level_list.get(level + 1);
        return next == null ? 0 : next.getUnlockScore() - score;
    }

    public LinkedHashMap<Integer, UserLevel> getLevelList() {
        return level_list;
    }

    /**
     * Reads the shared Game.user_levels instance and returns null for an unknown lid.
     */
    public static UserLevel lookup (int lid) {
        return Game.user_levels.getLevelList().get(lid);
    }

    /**
     * Picks the level with the highest unlock score not above the given score. For example, unlock
     * scores 0, 100 and 250 with score 180 give the level needing 100. On equal unlock scores the
     * strict comparison keeps the lower LID.
     */
    public static int lookupByScore (int score) {
        ArrayList<UserLevel> list = new ArrayList<UserLevel>(Game.user_levels.getLevelList().values());
        UserLevel highest = null;
        for (int i = 0; i < list.size(); i++) {
            int unlockScore = list.get(i).getUnlockScore();
            if (score >= unlockScore) {
                if (highest == null) {
                    highest = list.get(i);
                } else if (unlockScore > highest.getUnlockScore()) {
                    highest = list.get(i);
                }
            }
        }

        return highest.getNumber();
    }

    public static String getNameById(int id) {
        return Game.user_levels.getLevelList().get(id).getName();
    }


}
