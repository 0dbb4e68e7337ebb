/*
 * Caches match data carried by the intent that opened or resumed the app, so screens can read it
 * later from one shared instance. storeIntent first looks for a notification type extra and stores
 * the matching serialized payload. Without that extra, it resolves a dynamic link through
 * DynamicLinkHelper and builds a match invite from the link's query parameters. In both cases the
 * listener learns whether match data was found: synchronously for notifications, asynchronously
 * for links. Getters expose the stored objects and flags until clear drops the instance.
 */
package com.telvevel.logocore.models;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvevel.logocore.helpers.DynamicLinkHelper;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.utils.LogHelper;

public class IntentCache {

    private static final String TAG = IntentCache.class.getSimpleName();

    /**
     * Shared cache; clear sets it to null, so the next getInstance starts with every field at its
     * default.
     */
    private static IntentCache instance = null;

    private MatchInviteObject matchInviteNotification;
    private MatchFinishedObject matchFinishedNotification;
    private MatchInviteObject opponentJoinedNotification;
    private MatchCancelObject matchCancelNotification;
    /**
     * Set only when a dynamic link supplied a match id, and never reset on this instance.
     */
    private boolean isFromLink;
    /**
     * True once any payload has been stored; only the link path with an empty match_id sets it
     * back to false.
     */
    private boolean isDataPresent;
    private boolean isFromNewIntent;

    public static IntentCache getInstance() {
        if (instance == null) {
            instance = new IntentCache();
        }
        return instance;
    }

    /**
     * Drops the shared instance instead of resetting fields, so a caller still holding the old
     * reference keeps seeing its data.
     */
    public void clear() {
        instance = null;
    }

    public MatchCancelObject getMatchCancelNotification() {
        return matchCancelNotification;
    }

    public MatchFinishedObject getMatchFinishedNotification() {
        return matchFinishedNotification;
    }

    public MatchInviteObject getMatchInviteNotification() {
        return matchInviteNotification;
    }

    public MatchInviteObject getOpponentJoinedNotification() {
        return opponentJoinedNotification;
    }

    public boolean isDataPresent() {
        return isDataPresent;
    }

    public boolean isFromLink() {
        return isFromLink;
    }

    public boolean isFromNewIntent() {
        return isFromNewIntent;
    }

    /**
     * The intent and listener must be non-null. isFromNewIntent is recorded before any branching,
     * so it changes even when no data is found. Payload fields are only overwritten, never
     * cleared, so a value from an earlier intent stays readable when this one carries nothing.
     */
    public void storeIntent(Intent intent, boolean isFromNewIntent, IntentCacheListener listener) {
        this.isFromNewIntent = isFromNewIntent;

        final String appLinkAction = intent.getAction();
        final Uri appLinkData = intent.getData();

        LogHelper.logDebug(TAG, "AppLinkAction: " + appLinkAction);
        LogHelper.logDebug(TAG, "AppLinkData: " + appLinkData);

        // Check whether the intent comes from a notification
        String notificationType = intent.getStringExtra("notification_type");
        // Types are checked in turn. A known type whose notification_data extra is missing falls
        // through to the false result below, and so does any unknown type.
        if (notificationType != null) {

            if (notificationType.equals("notification.friend_invite")) {
                MatchInviteObject matchInviteObject = (MatchInviteObject) intent.getSerializableExtra("notification_data");
                if (matchInviteObject != null) {
                    matchInviteNotification = matchInviteObject;
                    isDataPresent = true;
                    // The listener is notified synchronously, before storeIntent returns.
                    listener.onComplete(true);
                    LogHelper.logDebug(TAG, "From Notification: MatchInviteNotification: " + matchInviteObject.toString());
                    return;
                }
            }

            if (notificationType.equals("notification.match_finished")) {
                MatchFinishedObject matchFinishedObject = (MatchFinishedObject) intent.getSerializableExtra("notification_data");
                if (matchFinishedObject != null) {
                    matchFinishedNotification = matchFinishedObject;
                    isDataPresent = true;
                    listener.onComplete(true);
                    LogHelper.logDebug(TAG, "From Notification: MatchFinishedNotification: " + matchFinishedObject.toString());
                    return;
                }
            }

            if (notificationType.equals("notification.opponent_joined")) {
                MatchInviteObject matchInviteObject = (MatchInviteObject) intent.getSerializableExtra("notification_data");
                if (matchInviteObject != null) {
                    opponentJoinedNotification = matchInviteObject;
                    isDataPresent = true;
                    listener.onComplete(true);
                    LogHelper.logDebug(TAG, "From Notification: OpponentJoinedNotification: " + matchInviteObject.toString());
                    return;
                }
            }

            if (notificationType.equals("notification.match_cancelled")) {
                MatchCancelObject matchCancelObject = (MatchCancelObject) intent.getSerializableExtra("notification_data");
                if (matchCancelObject != null) {
                    matchCancelNotification = matchCancelObject;
                    isDataPresent = true;
                    listener.onComplete(true);
                    LogHelper.logDebug(TAG, "From Notification: MatchCancelledNotification: " + matchCancelObject.toString());
                    return;
                }
            }

            listener.onComplete(false);
        } else {
            // A notification type takes priority, and the link is considered only when that extra
            // is absent.
            if (appLinkData != null) {
                // If the data is present, let's resolve the deeplink
                DynamicLinkHelper.resolveDynamicLink(intent, task -> {
                    // Runs when the link lookup completes; each outcome below notifies the
                    // listener exactly once.
                    if (!task.isSuccessful()) {
                        LogHelper.logWarning(TAG, "getDynamicLink:onFailure" + task.getException());
                        listener.onComplete(false);
                        return;
                    }

                    // Get deep link from result (may be null if no link is found)
                    Uri deepLink = null;
                    if (task.getResult() != null) {
                        deepLink = task.getResult().getLink();
                    }

                    if (deepLink == null) {
                        listener.onComplete(false);
                        return;
                    }

                    // For a link ending in ?match_id=42&creator_id=7, the invite gets match 42
                    // created by 7. Without creator_id the creator is left unset, and without
                    // match_id no invite is stored.
                    String matchId = deepLink.getQueryParameter("match_id");
                    String creatorId = deepLink.getQueryParameter("creator_id");

                    if (!TextUtils.isEmpty(matchId)) {
                        MatchInviteObject matchInviteObject = new MatchInviteObject(matchId);
                        if (!TextUtils.isEmpty(creatorId)) {
                            matchInviteObject.getOpponentMatch().setCreatedBy(creatorId);
                        }
                        matchInviteNotification = matchInviteObject;
                        isDataPresent = true;
                        isFromLink = true;

                        listener.onComplete(true);

                    } else {
                        isDataPresent = false;
                        listener.onComplete(false);
                    }
                    // Logged only for non-null links, after the listener has been notified.
                    LogHelper.logDebug(TAG, "DeepLink: " + deepLink.toString());
                });
            } else {
                // No link to resolve, so there is no match data.
                listener.onComplete(false);
            }
        }
    }

    // Notified whether the intent carried match data
    public interface IntentCacheListener {
        void onComplete(boolean isDataPresent);
    }
}
