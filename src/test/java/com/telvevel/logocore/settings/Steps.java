package com.telvevel.logocore.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.database.DatabaseHolder;
import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.helpers.engagement.StartupHelper;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.MainActivity;
import com.telvevel.logocore.views.SplashActivity;

import app.ratedialog.RateUsHelper;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The steps the settings, cross-promotion, rate-us and update tests share. */
final class Steps {

    private Steps() {
    }

    /**
     * Starts the app from the launcher as a new process would: without the singletons of an earlier
     * test (they hold its settings, its sign-in under way, its deleted files and its user) or its
     * rate-us session.
     */
    static FragmentActivity start() throws Exception {
        newProcess();
        return restart();
    }

    static void newProcess() {
        // what the earlier start still has under way (its sync) lands before its singletons go
        try {
            Thread.sleep(1000);
            AppRun.awaitBackgroundWork();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (Class<?> holder : new Class<?>[]{ConfigManager.class, AuthManager.class, DatabaseHolder.class,
                DatabaseManager.class, User.class, GameData.class}) {
            ReflectionHelpers.setStaticField(holder, "instance", null);
        }
        for (String field : new String[]{"sessionStart", "sessionEnd", "sessionDuration"}) {
            ReflectionHelpers.setStaticField(RateUsHelper.class, field, 0);
        }
        // RxAndroid keeps the main looper of the test that loaded it
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> AndroidSchedulers.from(Looper.getMainLooper()));
    }

    /** Starts the app again in the same process (after a restart, or the next time it is opened). */
    static FragmentActivity restart() throws Exception {
        lastStarted();
        Activity started = AppRun.startFromLauncher();
        if (started instanceof SplashActivity) {
            // after an earlier start the launcher may hand on a moment later
            AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            started = Robolectric.buildActivity(MainActivity.class, lastStarted()).setup().get();
            idle();
        }
        return (FragmentActivity) started;
    }

    /** Saves the values the remote-config stand-in hands to the app at its next start. */
    static void remoteConfig(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences(StartupHelper.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(StartupHelper.KEY_VALUES, json).commit();
    }

    /** Half a second passes; what that posts (a dialog's show, say) runs too. */
    static void idle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the menu's settings button and returns the settings panel. */
    static View openSettings(FragmentActivity activity) {
        activity.findViewById(R.id.settings_button).performClick();
        idle();
        return dialog(activity, "settings").getView();
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The last activity intent started since the previous call, or null. */
    static Intent lastStarted() {
        Intent last = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }
}
