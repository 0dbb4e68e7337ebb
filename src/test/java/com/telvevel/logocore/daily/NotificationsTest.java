/*
 * Robolectric tests of the notifications driven by the app's alarms. Each test starts the app
 * through DailyRun.start and waits for the scheduler's alarms to show up in the shadow
 * AlarmManager. It then either fires an alarm's PendingIntent or hands an intent straight to
 * DailyNotificationScheduler.handleNotificationOpened, and checks the posted notification, the
 * user's hint count or the dialog that opens. The helpers alarms and requestCodes read the
 * scheduled alarms back and map each one to the "notification_request_code" extra of its saved
 * intent, which is how the tests tell the alarms apart.
 */
package com.telvevel.logocore.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.DailyNotificationScheduler;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * A new user gets the bonus-hint alarms; the day-7 alarm fires, its notification is tapped,
     * and the running main screen awards the 20 hints and says so.
     */
    @Test
    public void bonusAlarmFiresAndTappingItAwardsTheHints() throws Exception {
        FragmentActivity main = DailyRun.start();
        // the alarms are set on a thread of their own
        AppRun.waitFor(() -> alarms(main).size() == 5);

        List<ScheduledAlarm> alarms = alarms(main);
        assertEquals(List.of(20001, 20002, 20003, 20007, 20014), requestCodes(alarms));
        // Index 3 is request code 20007 in the list just asserted, the day-7 alarm, which is worth
        // 20 hints by the third test's table.
        alarms.get(3).operation.send();
        DailyRun.idle();

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("You got 20 bonus hints!", shadowOf(notification).getContentText());
        // The count is taken after the alarm has fired but before the tap, so the check below
        // measures only what the tap awards.
        int hints = User.getInstance().getHints();

        notification.contentIntent.send();
        // Robolectric records the activity the content intent starts instead of launching it, so
        // the test builds SplashActivity itself with that intent.
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        DailyRun.idle();
        // the main screen runs already (single top): the intent comes to it again
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
        DailyRun.idle();

        // Day 7's bonus is 20 hints, and the "hints_earned" dialog must be found on the main
        // screen that was already running, not on a new one.
        assertEquals(hints + 20, User.getInstance().getHints());
        assertNotNull(DailyRun.find(main, "hints_earned"));
    }

    /** With notifications turned off in the settings, a fired alarm posts nothing. */
    @Test
    public void alarmPostsNothingWhileNotificationsAreOff() throws Exception {
        FragmentActivity main = DailyRun.start();
        AppRun.waitFor(() -> alarms(main).size() == 5);
        main.findViewById(R.id.settings_button).performClick();
        DailyRun.idle();
        ((DialogFragment) DailyRun.find(main, "settings")).getView().findViewById(R.id.loggingToggle).performClick();

        // The alarm at index 0 is fired only after the toggle in the "settings" dialog has been
        // clicked, so the receiver sees the changed setting.
        alarms(main).get(0).operation.send();
        DailyRun.idle();

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fired alarm must leave the shadow NotificationManager empty.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** Only days 1, 2, 3, 7 and 14 carry a bonus: 5, 10, 15, 20 and 25 hints. */
    @Test
    public void bonusOfATappedNotificationFollowsItsDay() throws Exception {
        FragmentActivity main = DailyRun.start();
        // The scheduler is reached through the activity cast to HelperProvider, so the cast fails
        // if MainActivity stops implementing it.
        DailyNotificationScheduler scheduler = ((DailyNotificationScheduler.HelperProvider) main).getNotificationScheduler();
        List<Integer> awarded = new ArrayList<>();
        for (int day = 1; day <= 15; day++) {
            int hints = User.getInstance().getHints();
            // The id stays 20001 on every pass and only "notification_day" changes, so the award
            // depends on the day extra alone: day 7 adds 20 and day 4 adds 0.
            scheduler.handleNotificationOpened(new Intent().putExtra("notification_id", 20001).putExtra("notification_day", day));
            awarded.add(User.getInstance().getHints() - hints);
        }
        assertEquals(List.of(5, 10, 15, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 25, 0), awarded);
    }

    /**
     * Once the daily is unlocked, a start schedules a main and a helping reminder for each of the
     * coming days and drops the bonus alarms; tapping a daily reminder opens the daily puzzle.
     */
    @Test
    public void unlockedDailyReplacesTheBonusAlarmsWithDailyRemindersThatOpenThePuzzle() throws Exception {
        FragmentActivity first = DailyRun.start();
        AppRun.waitFor(() -> alarms(first).size() == 5);
        User.getInstance().getSpStats().setLogosSolved(Config.daily_puzzle_unlock_amount);
        // The solved count is saved to preferences before launch, so the new start reads the daily
        // as unlocked.
        User.getInstance().saveUserInPref();
        FragmentActivity main = DailyRun.launch(null);
        // the reminders are set first, then the bonus alarms go
        int last = 21001 + 2 * Config.daily_puzzle_notification_days + 1;
        // Both conditions are awaited because the bonus alarms are dropped only after the
        // reminders are set, so seeing last alone could still find the bonus codes.
        AppRun.waitFor(() -> requestCodes(alarms(main)).contains(last)
                && requestCodes(alarms(main)).stream().noneMatch(code -> code >= 20001 && code <= 20014));
        DailyNotificationScheduler scheduler = ((DailyNotificationScheduler.HelperProvider) main).getNotificationScheduler();

        List<Integer> codes = requestCodes(alarms(main));
        for (int day = 1; day <= Config.daily_puzzle_notification_days; day++) {
            assertTrue(codes.contains(21001 + 2 * day));
            assertTrue(codes.contains(21001 + 2 * day + 1));
        }
        assertTrue(codes.stream().noneMatch(code -> code >= 20001 && code <= 20014));

        // requestCodes keeps the order of alarms, so the index of 21003, day 1's main reminder,
        // picks that alarm's saved intent.
        Intent reminder = shadowOf(alarms(main).get(codes.indexOf(21003)).operation).getSavedIntent();
        scheduler.handleNotificationOpened(reminder);
        DailyRun.idle();
        assertNotNull(DailyRun.find(main, "DailyPuzzleDialog"));
    }

    /**
     * The shadow is read again on each call, so the waits above see alarms set later on the
     * scheduler's thread.
     */
    private static List<ScheduledAlarm> alarms(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(manager).getScheduledAlarms();
    }

    private static List<Integer> requestCodes(List<ScheduledAlarm> alarms) {
        List<Integer> codes = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms) {
            // An alarm without the extra maps to 0, which matches none of the codes the tests
            // expect.
            codes.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("notification_request_code", 0));
        }
        return codes;
    }
}
