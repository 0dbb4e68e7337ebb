/*
 * Tracks which daily puzzle logo is current and whether the player may play it, using timestamps
 * kept in GamePrefs. update does the main work: it counts whole days since the stored open day,
 * decides availability, moves the stored position forward by that count, saves today's local
 * midnight as the new open day and posts DAILY_UPDATED. init, dailyComplete and an expired
 * countdown all go through update. The getters wrap the number it leaves over the daily pack's
 * logos, sorted by order.
 */
package com.telvevel.logocore.models.viewModels;

import android.app.Activity;

import com.telvevel.logocore.helpers.DailyNotificationScheduler;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.GamePrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DailyPuzzleViewModel {
    /**
     * Set only by update: true when the puzzle is unlocked and either a new day has begun or the
     * stored open day is later than the last completion.
     */
    private boolean isDailyChallengeAvailable = false;
    public boolean reminderClicked = false;
    private int dailyChallengeNumber = 0;
    public DailyPuzzleViewModel(){}
    /**
     * Context must implement DailyNotificationScheduler.HelperProvider or the cast throws. A
     * completion time of now is later than the stored open day (today's midnight), so update marks
     * the puzzle unavailable before notifications refresh.
     */
    public void dailyComplete(Activity context, boolean freezeStreak){
        GamePrefs.setDailyChallengeCompletionNow();
        update();
        ((DailyNotificationScheduler.HelperProvider) context).getNotificationScheduler().refreshNotifications();
    }
    /**
     * Worked values: 4 letters give 1, 9 give max(2, 1) = 2, and 13 give 2.6, truncated to 2.
     */
    public static int calcLogoFreeLetters(Logo logo){
        // 20% of the logo name, at least 2 letters
        // Names shorter than 5 letters show only 1 letter
        return logo.getName().length() < 5 ?
                1 : Math.max(2, (int) ((double)logo.getName().length() *0.2));
    }
    public static String getLogoFreeLettersUnderscored(Logo logo){
        int free = calcLogoFreeLetters(logo);
        String name = "";
        for (int i = 0; i < logo.getName().length(); i++) {
            String letter = logo.getName().substring(i, i+1);
            // Later spaces are kept, so "Apple Inc" with 2 free letters becomes "Ap___ ___".
            if (i >= free && !letter.equals(" ")){
                letter = "_";
            }
            name = name + letter;
        }
        return name;
    }

    public Logo getLogo(){
        return getCurrentDaily();
    }
    public int getDailyNumber(){
        return dailyChallengeNumber;
    }
    public int getDailyNumberIndex(){
        // Needs a non-empty pack; with 10 logos, number 23 gives index 3.
        return dailyChallengeNumber% Game.logos.getPackLogosArray(Config.daily_puzzle_pid).size();
    }
    public Logo getCurrentDaily() {
        return Game.logos.getPackLogosArray(Config.daily_puzzle_pid).get(dailyChallengeNumber%Game.logos.getPackLogosArray(Config.daily_puzzle_pid).size());
    }
    public ArrayList<Logo> getNextDaily(int amount){
        ArrayList<Logo> logos = new ArrayList<>();
        int currIndex = Game.logos.getPackLogosArray(Config.daily_puzzle_pid).indexOf(getCurrentDaily());
        for (int i = 0; i < amount; i++) {
            // Wraps past the end: with 10 logos, the current one at 8 and amount 3, this gives
            // indices 9, 0, 1.
            logos.add(Game.logos.getPackLogosArray(Config.daily_puzzle_pid).get((currIndex+i+1)%Game.logos.getPackLogosArray(Config.daily_puzzle_pid).size()));
        }
        return logos;
    }
    public long getTimeAtStartOfDay(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public long getTimeUntilNextDaily(){
        // Counts 24 hours from the stored open day, which update sets to local midnight, so at
        // 18:30 it gives 5h 30m. Once the time runs out, update rolls the day over and -1 is
        // returned.
        long timeDiff = TimeUnit.DAYS.toMillis(1) - (System.currentTimeMillis() - GamePrefs.getDailyChallengeOpenDay());
        if (timeDiff <= 0L) {
            update();
            timeDiff = -1L;
        }
        return timeDiff;
    }
    public String getTimeTillDailyUnlockText(){
        return getTimeTillDailyUnlockText(getTimeUntilNextDaily());
    }
    public String getTimeTillDailyUnlockText(long timeDiff){
        if (timeDiff <= 0L) return "";
        // Hours are not wrapped, so a value over a day shows as 24h or more.
        return String.format(Locale.US,"%02dh %02dm %02ds",
                TimeUnit.MILLISECONDS.toHours(timeDiff),
                TimeUnit.MILLISECONDS.toMinutes(timeDiff) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(timeDiff) % TimeUnit.MINUTES.toSeconds(1));
    }

    public void init() {
        if (!Config.daily_puzzle_enabled) return;
        // The getters' modulo needs a non-empty pack, so an empty daily pack turns the feature
        // off.
        if (Game.logos.getPackLogosArray(Config.daily_puzzle_pid).size() == 0) {
            Config.daily_puzzle_enabled = false;
            return;
        }
        update();
        // Record the first open time of a new day
        if (!sameDayCheck(GamePrefs.getDailyChallengeOpenTime(), System.currentTimeMillis())){
            GamePrefs.setDailyChallengeOpenTime(System.currentTimeMillis());
        }
    }

    public boolean isDailyUnlocked(){
        return Config.daily_puzzle_enabled && User.getInstance().getSpStats().getLogosSolved() >= Config.daily_puzzle_unlock_amount;
    }

    public boolean isDailyAvailable(){
        return isDailyChallengeAvailable;
    }

    public boolean isReminderAvaliable(){
        return Config.daily_puzzle_enabled &&
                isDailyChallengeAvailable &&
                System.currentTimeMillis() - GamePrefs.getDailyChallengeOpenTime() >= 1000*60*2 &&
                !sameDayCheck(System.currentTimeMillis(), GamePrefs.getDailyChallengeReminderShown());
    }

    public void setDailyPuzzleReminderClicked(){
        reminderClicked = true;
    }

    public boolean sameDayCheck(long currTimeMillis, long prevTimeMillis) {
        // Midnights use the default time zone, so 23:59 and 00:01 the next morning count as
        // different days.
        return getTimeAtStartOfDay(currTimeMillis) == getTimeAtStartOfDay(prevTimeMillis);
    }

    public void update() {
        if (!Config.daily_puzzle_enabled) return;
        long openDay = GamePrefs.getDailyChallengeOpenDay();
        long completion = GamePrefs.getDailyChallengeCompletion();
        // Whole 24-hour periods since the open day; an unset -1 counts as 0, and the result is
        // capped at daily_puzzle_notification_days and floored at 0.
        int dayDiff = (int) ((System.currentTimeMillis() - openDay) / 86400000L);
        dayDiff = Math.min(openDay == -1L ? 0 : dayDiff, Config.daily_puzzle_notification_days);
        dayDiff = Math.max(dayDiff, 0);

        if (User.getInstance().getSpStats().getLogosSolved() >= Config.daily_puzzle_unlock_amount){
            if (dayDiff > 0) {
                isDailyChallengeAvailable = true;
            } else{
                // Within 24 hours of the open day, the puzzle stays open only if it wasn't
                // completed after the open day was stored.
                if (openDay > completion) {
                    isDailyChallengeAvailable = true;
                } else {
                    isDailyChallengeAvailable = false;
                }
            }
        } else {
            isDailyChallengeAvailable = false;
        }

        // The position moves by dayDiff and today's midnight becomes the open day, so a later call
        // on the same day gets dayDiff 0 and does not move again.
        dailyChallengeNumber = GamePrefs.getDailyChallengePositionWithOffset(dayDiff);
        long startOfDay = getTimeAtStartOfDay(System.currentTimeMillis());
        GamePrefs.setDailyChallengeDayAndPosition(startOfDay, dailyChallengeNumber);

        EventBus.post(GameEvent.DAILY_UPDATED);
    }
}
