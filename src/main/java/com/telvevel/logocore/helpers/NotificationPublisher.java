/*
 * Turns an Intent's extras into a posted notification. It returns early, showing nothing, when
 * there are no extras, when notifications are off, when a multiplayer notification is filtered
 * out, when there is no NotificationManager, or when the app has no launch intent. On Android O
 * and later it makes sure the single channel exists before posting. The tap action is the app's
 * launch intent carrying the same extras, wrapped in a PendingIntent. The notification id serves
 * as both the PendingIntent request code and the id the notification is posted under.
 */
package com.telvevel.logocore.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.telvevel.logocore.helpers.notify.NotificationHelper;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;

/**
 * Receives the AlarmManager broadcasts of DailyNotificationScheduler and shows the notification
 * they describe; NotificationHelper calls showNotification directly for multiplayer events. None
 * is shown while the player has turned notifications off in the settings.
 * Tapping a notification opens the app with the same extras, which
 * DailyNotificationScheduler.handleNotificationOpened and IntentCache read.
 */
public class NotificationPublisher extends BroadcastReceiver {
    public static final String TAG = "NotificationPublisher";
    /**
     * Every notification goes to this one channel, which is named after the app's label.
     */
    private static final String CHANNEL_ID = "default";

    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context, intent);
    }

    /**
     * Reads notification_id, notification_title, notification_content and, when present,
     * notification_big_content and notification_image_url (used only when the image is already
     * cached). Multiplayer notifications (those with a notification_type) are dropped when
     * NotificationHelper.shouldShowNotification says so.
     */
    public static void showNotification(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !GamePrefs.isNotificationsEnabled()) {
            return;
        }

        // Defaults to 0 when absent. A later notification with the same id replaces the shown one
        // and reuses its PendingIntent slot.
        int notificationId = extras.getInt("notification_id", 0);
        if (extras.containsKey("notification_type") && !NotificationHelper.shouldShowNotification(notificationId)) {
            LogHelper.logDebug(TAG, "Notification dropped: " + notificationId);
            return;
        }

        String title = extras.getString("notification_title");
        String content = extras.getString("notification_content");
        String bigContent = extras.getString("notification_big_content");
        String imageUrl = extras.getString("notification_image_url");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            // Android O and later drop notifications posted to a channel that does not exist;
            // creating an existing channel again does not duplicate it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Null when the package has no launcher activity, and then nothing is posted.
        Intent openIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (openIntent == null) {
            return;
        }
        openIntent.putExtras(extras);
        // NEW_TASK is needed because the context may be a receiver's rather than an activity's.
        // CLEAR_TOP brings a running launch activity forward instead of stacking another one.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a tap delivers the latest extras. FLAG_IMMUTABLE is required for apps
        // targeting Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The app icon is 0 when none is declared; a system drawable stands in, because a
        // notification without a valid small icon is rejected.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // Adds the expandable long text only when some is given; the collapsed view always uses
        // the content text.
        if (!TextUtils.isEmpty(bigContent)) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigContent));
        }

        // BitmapFactory.decodeFile returns null for an unreadable file, and then the notification
        // posts without a large icon.
        if (!TextUtils.isEmpty(imageUrl)) {
            String path = FileUtils.getCachePath(imageUrl);
            if (FileUtils.isFile(path)) {
                Bitmap image = BitmapFactory.decodeFile(path);
                if (image != null) {
                    builder.setLargeIcon(image);
                }
            }
        }

        // setAutoCancel removes the notification when it is tapped.
        manager.notify(notificationId, builder.build());
    }
}
