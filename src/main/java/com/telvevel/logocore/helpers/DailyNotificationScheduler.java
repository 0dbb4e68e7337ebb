/*
 * Builds local notifications and schedules them through AlarmManager broadcasts to
 * NotificationPublisher, and handles the taps that reopen the app. Daily-puzzle, bonus-hint and
 * pack-replay alarms each carry a Bundle tagged with a fixed notification id. Distinct request
 * codes keep the alarms apart, so rescheduling one replaces only that alarm.
 * handleNotificationStart and the refresh methods rebuild the daily schedule, while
 * handleNotificationOpened reads the id and day back from the tapped intent to award hints, show
 * dialogs and log analytics. Scheduling does nothing when the Activity is null.
 */
package com.telvevel.logocore.helpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker.TrackerProvider;
import com.telvevel.logocore.helpers.notify.BonusTier;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.models.viewModels.DailyPuzzleViewModel;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.MainActivity;
import com.telvevel.logocore.views.dialogs.DialogHelper;

import com.telvevel.logocore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class DailyNotificationScheduler {

    private static final String TAG_LOG = "NotificationsHelper";

    /**
     * Placeholders replaced inside the string resources below; replace leaves a template without
     * them unchanged.
     */
    private static final String REPLACE_DAILY_PUZZLE = "[daily_puzzle]";
    private static final String REPLACE_NUM_DAILY_HINTS = "[num_daily_hints]";
    private static final String REPLACE_OBJECT = "[object]";
    private static final String REPLACE_HINT = "[hint]";

    /**
     * Bundle keys written when scheduling and read back from the tapped intent in
     * handleNotificationOpened, so both sides must use the same names.
     */
    private static final String NOTIFICATION_ID = "notification_id";
    private static final String NOTIFICATION_DAY = "notification_day";
    private static final String NOTIFICATION_DAILY_ASSIST = "notification_daily_assist";
    private static final String NOTIFICATION_TITLE = "notification_title";
    private static final String NOTIFICATION_CONTENT = "notification_content";
    private static final String NOTIFICATION_BIG_CONTENT = "notification_big_content";
    private static final String NOTIFICATION_IMAGE_URL = "notification_image_url";
    private static final String NOTIFICATION_REQUEST_CODE = "notification_request_code";

    /**
     * Values of NOTIFICATION_ID that tell the tap handler which kind of notification was opened;
     * the daily and pack-replay ids also serve as bases for request codes.
     */
    private static final int BONUS_HINT_ID = 20001;
    private static final int DAILY_CHALLENGE_ID = 21001;
    private static final int PACK_REPLAY_ID = 31001;

    private static final String PACK_REPLAY = "Pack Replay";

    private Activity activity;
    private DailyPuzzleViewModel dailyPuzzleViewModel;

    public DailyNotificationScheduler(Activity activity, DailyPuzzleViewModel dailyPuzzleViewModel) {
        this.activity = activity;
        this.dailyPuzzleViewModel = dailyPuzzleViewModel;
    }

    /**
     * Schedules the main notification for the given day offset, filling title and texts from
     * templates and attaching the logo's image URL; its request code is the even offset for that
     * day, apart from the assist alarm's odd one.
     */
    private void scheduleDailyNotification(int day, Logo logo){
        LogHelper.logDebug(TAG_LOG, "Schedule Daily challenge main notifications : Day "+day);

        String title = ResourcesHelper.getString(R.string.notification_daily_title)
                .replace(REPLACE_DAILY_PUZZLE, ResourcesHelper.getString(R.string.daily_puzzle))
                .replace(REPLACE_NUM_DAILY_HINTS, Config.daily_hints_amount + "");
        String bodyContent = ResourcesHelper.getString(R.string.notification_daily_subtitle)
                .replace(REPLACE_DAILY_PUZZLE, ResourcesHelper.getString(R.string.daily_puzzle))
                .replace(REPLACE_OBJECT, ResourcesHelper.getString(R.string.multiplayer_fastest_correct_answer_notification2))
                .replace(REPLACE_NUM_DAILY_HINTS, Config.daily_hints_amount + "");
        String bigContent = ResourcesHelper.getString(R.string.notification_daily_big_text)
                .replace(REPLACE_DAILY_PUZZLE, ResourcesHelper.getString(R.string.daily_puzzle))
                .replace(REPLACE_OBJECT, ResourcesHelper.getString(R.string.multiplayer_fastest_correct_answer_notification2))
                .replace(REPLACE_NUM_DAILY_HINTS, Config.daily_hints_amount + "");

        int requestCode = dailyRequestCode(day, false);
        long notificationMillis = nextDailyTriggerTime(day, false);
        Bundle bundle = createDailyBundle(day, false, title, bodyContent, bigContent, logo.getImageUrl());

        scheduleAlarm(bundle, notificationMillis, requestCode);
    }

    /**
     * Does nothing unless Config enables bonus hints; otherwise each BonusTier gets one alarm,
     * keyed by its maxLevel and fired level days from today in the evening window.
     */
    private void scheduleBonusHints(){
        if(Config.bonus_hints_enabled) {
            for (BonusTier bonusTier : BonusTier.values()) {
                Bundle bundle = createBonusHintBundle(bonusTier);
                int requestCode = bonusTier.maxLevel;
                long notificationMillis = nextBonusHintTime(bonusTier.level);
                scheduleAlarm(bundle, notificationMillis, requestCode);
            }
        }
    }

    /**
     * Returns early until the user has unlocked the daily puzzle. The check for an hour before 19
     * keeps today's assist alarm, which fires at 19:mm, in the future.
     */
    private void scheduleDailyPuzzleNotifications(){
        if(!dailyPuzzleViewModel.isDailyUnlocked()){
            LogHelper.logDebug(TAG_LOG, "Daily Puzzle is disabled or has not been unlocked by the user yet!");
            return;
        }

        // Assist notification for today's puzzle while it is still available before 19:00
        if(dailyPuzzleViewModel.isDailyAvailable() && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 19) {
            scheduleAssistNotification(0, dailyPuzzleViewModel.getCurrentDaily());
        }

        // Day numbers start at 1 so that index day - 1 maps the first upcoming logo to tomorrow;
        // with three logos the loop schedules days 1, 2 and 3, each with a main and an assist
        // alarm.
        ArrayList<Logo> nextDailies = dailyPuzzleViewModel.getNextDaily(Config.daily_puzzle_notification_days);
        for(int day = 1; day < nextDailies.size() + 1; day++){
            Logo logo = nextDailies.get(day - 1);
            scheduleDailyNotification(day, logo);
            scheduleAssistNotification(day, logo);
        }
    }

    /**
     * Tap handling runs only when the passed extras are null and an intent is given, while
     * rescheduling starts every time, on a background thread so that alarm setup does not block
     * the caller.
     */
    public void handleNotificationStart(Bundle extras, final Intent intent) {
        try {
            // Handle app opened from a notification
            if (extras == null && intent != null) {
                handleNotificationOpened(intent);
            }

            // Schedule new notifications again
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    // This catch is needed because exceptions thrown on the new thread never reach
                    // the outer try.
                    try {
                        if(dailyPuzzleViewModel.isDailyUnlocked()) {
                            scheduleDailyPuzzleNotifications();
                            // When the daily puzzle is unlocked, the bonus-tier alarms are
                            // cancelled after the daily ones are set; otherwise only bonus hints
                            // are scheduled.
                            cancelAllNotifications(activity);
                        } else {
                            scheduleBonusHints();
                        }
                    } catch (SecurityException ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        LogHelper.logErrorMessage(TAG_LOG, ex.toString());
                    }
                }
            }).start();

        }catch (SecurityException ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            LogHelper.logErrorMessage(TAG_LOG, ex.toString());
        }
    }

    /**
     * Both extras default to 0 when missing, and an id of 0 skips everything, including analytics;
     * an unknown positive id is still logged with the generic "id - Day n" label.
     */
    public void handleNotificationOpened(Intent intent)
    {
        logIntentExtras(intent);
        int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
        int notificationDay = intent.getIntExtra(NOTIFICATION_DAY, 0);
        String eventValue = "";
        if(notificationId > 0) {
            eventValue = notificationId + " - Day " + notificationDay;
            if(notificationId == BONUS_HINT_ID)
            {
                // The day extra carries the tier level written by createBonusHintBundle, so the
                // tier is rebuilt from it; hints are awarded and the dialog shown only for a
                // positive bonus count.
                BonusTier bonusTier = new BonusTier(notificationDay);
                if(bonusTier.bonusCount > 0) {
                    FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                    User.getInstance().awardHints(bonusTier.bonusCount);
                    DialogHelper.showHintsEarnedDialog(fm, bonusTier.bonusCount);
                }

                eventValue = "Bonus Hints - Day " + notificationDay;
            }
            else if(notificationId == DAILY_CHALLENGE_ID) {
                // No interstitial ad delay after a notification tap
                Config.interstitial_ad_load_delay = 0;

                // This cast requires the Activity to be a MainActivity, and the bonus branch needs
                // a FragmentActivity; any other host throws ClassCastException.
                DialogHelper.showHintsDialog(((MainActivity)activity).getSupportFragmentManager());

                // Assist notifications get their own event label
                if(intent.getBooleanExtra(NOTIFICATION_DAILY_ASSIST, false)) {
                    eventValue = "Daily Challenge - Day " + notificationDay + " (Free Letters)";
                } else {
                    eventValue = "Daily Challenge - Day " + notificationDay;
                }
            } else if(notificationId == PACK_REPLAY_ID){
                eventValue = PACK_REPLAY;
            }

            // Log the open notification event to analytics
            ((TrackerProvider) activity).getTracker().logEvent("notification_open_local", "notification", eventValue);
            LogHelper.logDebug(TAG_LOG, "Notification Event: " + eventValue);
        }
    }

    /**
     * Rebuilds daily-puzzle alarms on the calling thread, logging a SecurityException from
     * AlarmManager instead of letting it propagate.
     */
    public void scheduleNotifications() {
        try {
            scheduleDailyPuzzleNotifications();
        } catch (SecurityException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            LogHelper.logErrorMessage(TAG_LOG, ex.toString());
        }
    }

    /**
     * Picks a random time from 19:00 up to 21:00 on the date that lies days ahead, with seconds
     * and milliseconds zeroed. For example, a random value of 0.25 gives 19.5 hours, so h = 19 and
     * m = 30. A fraction close to 1 rounds to 60 minutes, which the lenient Calendar carries into
     * the next hour.
     */
    private long nextBonusHintTime(int days){
        double startTime = 19;
        double hoursOffset = Math.random() * 2;
        double hours = startTime + hoursOffset;
        int h = (int)Math.floor(hours);
        double minutesRest = hours - h;
        int m = (int)Math.round(minutesRest * 60);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, m);
        calendar.set(Calendar.HOUR_OF_DAY, h);

        // Adding days after setting the clock fields keeps the chosen time of day while moving the
        // date, including across month and year ends.
        calendar.add(Calendar.DAY_OF_YEAR, days);

        return calendar.getTimeInMillis();
    }

    /**
     * Assist alarm for that day's puzzle: the texts embed the logo's free letters from
     * DailyPuzzleViewModel, and the odd request code keeps it apart from the same day's main
     * alarm.
     */
    private void scheduleAssistNotification(int day, Logo logo){
        LogHelper.logDebug(TAG_LOG, "Schedule Daily challenge Assist notifications : Day "+day);
        String hintText = DailyPuzzleViewModel.getLogoFreeLettersUnderscored(logo);

        String title = ResourcesHelper.getString(R.string.notification_daily_assist_title);
        String bodyContent = ResourcesHelper.getString(R.string.notification_daily_assist_subtitle)
                .replace(REPLACE_DAILY_PUZZLE, ResourcesHelper.getString(R.string.daily_puzzle))
                .replace(REPLACE_HINT, hintText + "");
        String bigContent = ResourcesHelper.getString(R.string.notification_daily_assist_big_text)
                .replace(REPLACE_DAILY_PUZZLE, ResourcesHelper.getString(R.string.daily_puzzle))
                .replace(REPLACE_HINT, hintText);

        int requestCode = dailyRequestCode(day, true);
        long notificationMillis = nextDailyTriggerTime(day, true);
        Bundle bundle = createDailyBundle(day, true, title, bodyContent, bigContent, logo.getImageUrl());

        scheduleAlarm(bundle, notificationMillis, requestCode);
    }

    // DEBUGGING METHODS
    private void logIntentExtras(Intent intent){
        // Logs each extra key with its value, or NULL for a null value; an intent without extras
        // logs only the first line.
        LogHelper.logDebug(TAG_LOG, "INTENT EXTRAS: " + intent.getExtras());
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext())
            {
                String key = it.next();
                LogHelper.logDebug(TAG_LOG, "Bundle key: " + key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
            }
        }
    }

    /**
     * Same work as scheduleNotifications; alarms rebuilt with an existing request code replace the
     * earlier ones.
     */
    public void refreshNotifications()
    {
        try {
            scheduleDailyPuzzleNotifications();
        } catch (SecurityException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            LogHelper.logErrorMessage(TAG_LOG, ex.toString());
        }
    }

    /**
     * Cancels each bonus-tier alarm by rebuilding a matching PendingIntent. Matching ignores
     * extras, so a bare intent to NotificationPublisher with the tier's maxLevel request code
     * finds the one that was scheduled.
     */
    public static void cancelAllNotifications(Context context)
    {
        for (BonusTier bonusTier : BonusTier.values()) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(context, NotificationPublisher.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, bonusTier.maxLevel, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pendingIntent);
        }
    }

    /**
     * Schedules a pack-replay notification at triggerTime. The timeout picks the request code, so
     * cancelNotification with the same timeout removes it, and a second call with that timeout
     * replaces it.
     */
    public void scheduleBonusHint(int timeout, String packName, long triggerTime) {
        int requestCode = packRequestCode(timeout);

        Bundle bundle = createPackReplayBundle(packName);
        scheduleAlarm(bundle, triggerTime, requestCode);
    }

    private Bundle createPackReplayBundle(String packName) {
        // The title template is a format string whose specifier receives packName, formatted under
        // Locale.US.
        String title = String.format(Locale.US, ResourcesHelper.getString(R.string.notification_replay_title), packName);
        String bodyContent = ResourcesHelper.getString(R.string.notification_replay_subtitle);

        Bundle bundle = new Bundle();
        bundle.putInt(NOTIFICATION_ID, PACK_REPLAY_ID);
        bundle.putString(NOTIFICATION_TITLE, title);
        bundle.putString(NOTIFICATION_CONTENT, bodyContent);

        return bundle;
    }

    /**
     * Counterpart of scheduleBonusHint: it derives the same request code from timeout and cancels
     * that alarm, with no need for the extras to match.
     */
    public void cancelNotification(int timeout) {

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
        int requestCode = packRequestCode(timeout);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pendingIntent);
    }

    /**
     * Shared by all scheduling paths. FLAG_UPDATE_CURRENT writes the new extras into any
     * PendingIntent with the same request code, and AlarmManager replaces an existing alarm for a
     * matching PendingIntent, so rescheduling a code overwrites it.
     */
    private void scheduleAlarm(Bundle bundle, long triggerTime, int requestCode){
        if(activity == null){
            return;
        }

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);

        notificationIntent.putExtras(bundle);
        // The request code also goes into the extras, so the delivered intent carries the code
        // that scheduled it.
        notificationIntent.putExtra(NOTIFICATION_REQUEST_CODE, requestCode);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Newer platforms get setExact because set may be deferred and batched there; both use
        // RTC, which does not wake the device, so a sleeping device receives the alarm on its next
        // wake.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC, triggerTime, pendingIntent);
        }else{
            am.set(AlarmManager.RTC, triggerTime, pendingIntent);
        }

        LogHelper.logDebug(TAG_LOG, "Schedule "+requestCode+" | Date:"+new Date(triggerTime)+" | Millis:" + triggerTime);
    }

    /**
     * Main alarms get a random time from 11:00 up to 14:00; for example, a random value of 0.5
     * gives 11 + 1.5 = 12.5, which fires at 12:30. Assist alarms keep the random minute but fix
     * the hour at 19.
     */
    private long nextDailyTriggerTime(int days, boolean assistNotification){
        double startTime = 11;
        double hoursOffset = Math.random() * 3;
        double hours = startTime + hoursOffset;
        int h = (int)Math.floor(hours);
        double minutesRest = hours - h;
        int m = (int)Math.round(minutesRest * 60);

        int hour_of_day = assistNotification ? 19 : h;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, m);
        calendar.set(Calendar.HOUR_OF_DAY, hour_of_day);

        calendar.add(Calendar.DAY_OF_YEAR, days);

        return calendar.getTimeInMillis();
    }

    private Bundle createBonusHintBundle(BonusTier bonusTier) {
        Bundle bundle = new Bundle();
        bundle.putInt(NOTIFICATION_ID, BONUS_HINT_ID);
        bundle.putInt(NOTIFICATION_DAY, bonusTier.level);
        bundle.putString(NOTIFICATION_TITLE, bonusTier.getShareMessage());
        bundle.putString(NOTIFICATION_CONTENT, bonusTier.getHintMessage());
        LogHelper.logDebug(TAG_LOG, "Notification Id: "+BONUS_HINT_ID+" | Notification Request Code: "+bonusTier.maxLevel + " | Notification Day: " + bonusTier.level + " | Notification Content: " + bonusTier.getHintMessage());
        return bundle;
    }

    private Bundle createDailyBundle(int day, boolean assistNotification, String title, String bodyContent, String bigContent, String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt(NOTIFICATION_ID, DAILY_CHALLENGE_ID);
        bundle.putInt(NOTIFICATION_DAY, day);
        bundle.putBoolean(NOTIFICATION_DAILY_ASSIST, assistNotification);
        bundle.putString(NOTIFICATION_TITLE, title);
        bundle.putString(NOTIFICATION_CONTENT, bodyContent);
        bundle.putString(NOTIFICATION_BIG_CONTENT, bigContent);
        bundle.putString(NOTIFICATION_IMAGE_URL, imageUrl);
        return bundle;
    }

    /**
     * For example, the day 1 main alarm gives 21001 + 2 = 21003, the day 1 assist alarm 21004, and
     * the day 0 assist alarm 21002; each (day, assist) pair maps to a distinct code.
     */
    private int dailyRequestCode(int day, boolean assistNotification){
        return DAILY_CHALLENGE_ID + (2 * day) + (assistNotification ? 1 : 0) ; // non overlapping id for daily-challenge
    }

    /**
     * For example, timeout 5 gives 31006.
     */
    private int packRequestCode(int timeout) {
        return PACK_REPLAY_ID + timeout; // non overlapping id for pack replay
    }

    public interface HelperProvider {
        DailyNotificationScheduler getNotificationScheduler();
    }
}
