/*
 * Turns multiplayer socket events into Intents and passes them to
 * NotificationPublisher.showNotification. The events are an invite, an opponent joining, a
 * cancellation and a finished match. Each show method calls one private builder, and each builder
 * fills the same six extras: a fixed id per event type, a title and content formatted from string
 * resources, an image URL, a type string and the event object itself. shouldShowNotification uses
 * that id to decide whether a notification may appear while the app is in the background.
 */
package com.telvevel.logocore.helpers.notify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telvevel.logocore.helpers.NotificationPublisher;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppLifecycleTracker;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

public class NotificationHelper {

    public static void showInviteNotification(Context context, MatchInviteObject notification) {
        final Intent eventIntent = buildInviteIntent(notification);
        NotificationPublisher.showNotification(context, eventIntent);
    }

    public static void showJoinedNotification(Context context, MatchInviteObject notification) {
        final Intent eventIntent = buildJoinedIntent(notification);
        NotificationPublisher.showNotification(context, eventIntent);
    }

    public static void showCancelNotification(Context context, MatchCancelObject notification) {
        final Intent eventIntent = buildCancelIntent(notification);
        NotificationPublisher.showNotification(context, eventIntent);
    }

    /**
     * The title is formatted with the user's result, and the content with the opponent's name and
     * result. If no opponent other than the current user is found, the error is logged and the
     * name is an empty string, but the Intent is still built.
     */
    private static Intent buildFinishedIntent(MatchFinishedObject notification) {

        final String notificationType = "notification.match_finished";
        final String opponentName = getOpponentName(notification);
        if(TextUtils.isEmpty(opponentName)) {
            LogHelper.logErrorMessage("NotificationsHelper2", "Opponent data is not present in matchFinishedNotification!");
        }
        final String userGameResult = notification.getUserGameResultMessage();
        final String opponentGameResult = notification.getOpponentGameResultMessage();
        final String userGameResultMessage = String.format(ResourcesHelper.getString(R.string.matchFinishedTitle), userGameResult);
        final String opponentGameResultMessage = String.format(ResourcesHelper.getString(R.string.matchFinishedContent), opponentName, opponentGameResult);
        // 51001 is one of the ids that shouldShowNotification lets through while the app is in the
        // background.
        final int notifDbId = 51001;
        final String fcmImageUrl = "";

        Intent eventIntent = new Intent();
        eventIntent.putExtra("notification_id", notifDbId);
        eventIntent.putExtra("notification_title", userGameResultMessage);
        eventIntent.putExtra("notification_content", opponentGameResultMessage);
        eventIntent.putExtra("notification_image_url", fcmImageUrl);
        eventIntent.putExtra("notification_type", notificationType);
        // The event object is stored whole under notification_data, which Intent.putExtra accepts
        // only for Parcelable or Serializable values.
        eventIntent.putExtra("notification_data", notification);
        return eventIntent;
    }

    public static void showFinishedNotification(Context context, MatchFinishedObject notification) {
        final Intent eventIntent = buildFinishedIntent(notification);
        NotificationPublisher.showNotification(context, eventIntent);
    }

    private static Intent buildInviteIntent(MatchInviteObject notification) {

        final int notifDbId = 41001;
        final String notificationType = "notification.friend_invite";
        // The creator's name fills both the title and the content. The creator's picture is the
        // only image URL these builders set; the other three pass an empty string.
        final MPPlayer creator = notification.getCreator();
        final String fcmTitle = String.format(ResourcesHelper.getString(R.string.friendInviteTitle), creator.getName());
        final String fcmContent = String.format(ResourcesHelper.getString(R.string.friendInviteContent), creator.getName());
        final String fcmImageUrl = creator.getPicture();

        Intent eventIntent = new Intent();
        eventIntent.putExtra("notification_id", notifDbId);
        eventIntent.putExtra("notification_title", fcmTitle);
        eventIntent.putExtra("notification_content", fcmContent);
        eventIntent.putExtra("notification_image_url", fcmImageUrl);
        eventIntent.putExtra("notification_type", notificationType);
        eventIntent.putExtra("notification_data", notification);
        return eventIntent;
    }

    private static Intent buildCancelIntent(MatchCancelObject notification) {

        // shouldShowNotification returns false for 71001 while the app is in the background, and
        // the same holds for 61001 below.
        final int notifDbId = 71001;
        final String notificationType = "notification.match_cancelled";
        final String fcmTitle = ResourcesHelper.getString(R.string.matchCancelledTitle);
        // The title here is a plain resource string; only the content carries the other player's
        // name.
        final String fcmContent = String.format(ResourcesHelper.getString(R.string.matchCancelledContent), notification.getPlayer().getName());
        final String fcmImageUrl = "";

        Intent eventIntent = new Intent();
        eventIntent.putExtra("notification_id", notifDbId);
        eventIntent.putExtra("notification_title", fcmTitle);
        eventIntent.putExtra("notification_content", fcmContent);
        eventIntent.putExtra("notification_image_url", fcmImageUrl);
        eventIntent.putExtra("notification_type", notificationType);
        eventIntent.putExtra("notification_data", notification);
        return eventIntent;
    }

    private static Intent buildJoinedIntent(MatchInviteObject notification) {

        final int notifDbId = 61001;
        final String notificationType = "notification.opponent_joined";
        // Here the creator's name goes into the title, and the content is a fixed resource string.
        final String fcmTitle = String.format(ResourcesHelper.getString(R.string.opponentJoinedTitle), notification.getCreator().getName());
        final String fcmContent = ResourcesHelper.getString(R.string.opponentJoinedContent);
        final String fcmImageUrl = "";

        Intent eventIntent = new Intent();
        eventIntent.putExtra("notification_id", notifDbId);
        eventIntent.putExtra("notification_title", fcmTitle);
        eventIntent.putExtra("notification_content", fcmContent);
        eventIntent.putExtra("notification_image_url", fcmImageUrl);
        eventIntent.putExtra("notification_type", notificationType);
        eventIntent.putExtra("notification_data", notification);
        return eventIntent;
    }

    /**
     * Walks the match's opponents and returns the name of the first one whose id differs from the
     * current user's. An empty string means no other player was found. The comparison calls equals
     * on the current user's id, so that id must be non-null.
     */
    private static String getOpponentName(MatchFinishedObject matchFinishedNotification) {

        final User currentUser = User.getInstance();
        for(final MPPlayer opponent: matchFinishedNotification.getOpponentMatch().getOpponents()) {
            if(!currentUser.getId().equals(opponent.getId())) {
                return opponent.getName();
            }
        }

        return  "";
    }

    /**
     * In the foreground every id is allowed. In the background only 31001, 41001 and 51001 are, so
     * of the ids built here, invite (41001) and finished match (51001) pass, while joined (61001)
     * and cancelled (71001) return false.
     */
    public static boolean shouldShowNotification(int notificationId) {

        final boolean isInForeground = AppLifecycleTracker.getInstance().isInForeground();
        if (isInForeground) return true;

        switch (notificationId) {
            case 31001:
            case 41001:
            case 51001:
                return true;
            default:
        }

        return false;
    }
}
