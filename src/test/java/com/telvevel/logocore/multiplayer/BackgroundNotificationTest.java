/*
 * Checks that a match challenge arriving while the app is in the background becomes a system
 * notification with the expected title. The lobby is opened, the app is sent to the background,
 * then a second socket sends the challenge.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppLifecycleTracker;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.socket.client.Socket;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoRenderThreadReveal.class)
public class BackgroundNotificationTest {

    @Test
    public void aChallengeWhileTheAppIsInTheBackgroundBecomesANotification() throws Exception {
        MPPlayFragment play = MpRun.openLobby();
        Activity activity = play.getActivity();
        // on a device the finished splash screen has stopped; only the main screen is started
        Field started = AppLifecycleTracker.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        started.setInt(AppLifecycleTracker.getInstance(), 1);
        // Pausing and stopping the main screen takes it out of the foreground as the lifecycle
        // tracker counts started screens.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Socket friend = InviteTest.challenger(User.getInstance().getId(), new ArrayList<>());
        try {
            // Waits until the challenge the second socket sent has posted a notification, then
            // reads the first one.
            MpRun.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Match invitation from Ben", notification.extras.getString(Notification.EXTRA_TITLE));
        } finally {
            // The challenger's socket is closed even when an assertion fails, so it cannot reach
            // later tests.
            friend.disconnect();
        }
    }
}
