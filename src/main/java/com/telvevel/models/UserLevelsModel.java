package com.telvevel.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.utils.DBManagerLogos;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class UserLevelsModel {

    //lid -> level
    LinkedHashMap<Integer, UserLevel> level_list = new LinkedHashMap<Integer, UserLevel>();

    public UserLevelsModel() {
        fetch();
    }

    private void fetch() {
        SQLiteDatabase database = DBManagerLogos.getInstance().openDatabase();
        String[] allColumns = { "LID", "NAME",
                "UNLOCK_SCORE" };

        // Sorting by LID makes the map iterate levels in ascending id order.
        Cursor cursor = database.query("LEVELS",
                allColumns, null, null, null, null, "LID");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserLevel level = new UserLevel(cursor.getInt(0),
                    cursor.getString(1),cursor.getInt(2));
            level_list.put(level.getNumber(), level);
            cursor.moveToNext();
        }
        cursor.close();
        DBManagerLogos.getInstance().closeDatabase();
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
