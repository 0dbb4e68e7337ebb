/*
 * Maps a level number to a bonus hint count and builds the localized hint and share texts from
 * string resources. Levels 1, 2, 3, 7 and 14 give 5, 10, 15, 20 and 25 hints, and any other level
 * keeps a bonusCount of 0.
 */
package com.telvevel.logocore.helpers.notify;

import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

public class BonusTier {
    public int level, bonusCount, maxLevel;

    public BonusTier(int level) {
        this.bonusCount = 0;
        this.level = level;
        // maxLevel is always the level plus 20000.
        maxLevel = level + 20000;

        switch (level) {
            case 1:
                bonusCount = 5;
                break;
            case 2:
                bonusCount = 10;
                break;
            case 3:
                bonusCount = 15;
                break;
            case 7:
                bonusCount = 20;
                break;
            case 14:
                bonusCount = 25;
                break;
            default:
        }
    }

    /**
     * Returns a fresh array on each call, holding only the five levels that carry a bonus.
     */
    public static BonusTier[] values() {
        return new BonusTier[]{
                new BonusTier(1),
                new BonusTier(2),
                new BonusTier(3),
                new BonusTier(7),
                new BonusTier(14)
        };
    }

    public String getHintMessage() {
        // Replaces the [num_bonus_hints] placeholder with bonusCount; level 3 gives 15.
        return ResourcesHelper.getString(R.string.bonusHintsMessage).replace("[num_bonus_hints]", "" + bonusCount);
    }

    public String getShareMessage() {
        return ResourcesHelper.getString(R.string.bonusShareMessage).replace("[app_name]", ResourcesHelper.getString(R.string.appName));
    }
}
