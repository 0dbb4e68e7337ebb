package com.telvevel.logocore.daily;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nineoldandroids.animation.ValueAnimator;
import com.telvevel.logocore.helpers.AchievementDetector;
import com.telvevel.logocore.helpers.database.DatabaseHolder;
import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.MainActivity;
import com.telvevel.logocore.views.SplashActivity;
import com.telvevel.logocore.views.dialogs.QueuedDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app from the launcher for the tests of this package, as on a fresh install. */
final class DailyRun {

    private DailyRun() {
    }

    /**
     * Each test gets fresh app data, but singletons of an earlier test in the same JVM still hold
     * the old databases, user, game data, chosen category, list animations and dialog queues; they are dropped so
     * the app starts as new.
     */
    static FragmentActivity start() throws Exception {
        AppRun.awaitBackgroundWork();
        // from 19:00 local time the daily fills in free letters, and the tests type whole answers:
        // their local time is the middle of the day, whenever they run
        int utcHour = (int) (System.currentTimeMillis() / 3_600_000 % 24);
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3_600_000, "Noon"));
        ReflectionHelpers.setStaticField(DatabaseHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(User.class, "instance", null);
        ReflectionHelpers.setStaticField(GameData.class, "instance", null);
        Game.setTypeId(0);
        ReflectionHelpers.setStaticField(QueuedDialogFragment.class, "current", null);
        ReflectionHelpers.setStaticField(QueuedDialogFragment.class, "queue", new LinkedList<>());
        AchievementDetector.pendingQueue.clear();
        // the list animations an earlier start left running would hold up the new ones
        ValueAnimator.clearAllAnimations();
        // the app of an earlier start is gone: its listeners too, and the screens it opened
        Map<Object, ?> subscribers = ReflectionHelpers.getStaticField(EventBus.class, "subscriptions");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            EventBus.unsubscribe(subscriber);
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
        FragmentActivity activity = (FragmentActivity) AppRun.startFromLauncher();
        // what the start runs in the background (its sign-in and sync) ends before the test goes on
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        AppRun.awaitBackgroundWork();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    /**
     * Runs the launcher with the given intent, as a notification tap or a new start of the app
     * does, and creates the main screen it starts.
     */
    static FragmentActivity launch(Intent intent) {
        FragmentActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    static void idle() {
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
    }


    static Fragment find(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
