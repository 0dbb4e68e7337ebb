/*
 * Connects an activity's lifecycle to the multiplayer socket. onCreate registers this object under
 * TAG for six SocketManager listener kinds, and onDestroy removes them and disconnects the socket
 * only when every removal succeeds. Socket events arrive here and go either to system
 * notifications while the app is in the background, or, on the UI thread, to a visible
 * MPPlayFragment with dialogs as the fallback. Launch intents are cached in IntentCache, and
 * processIntentCache then either connects the socket or logs in as a guest. Both paths end in
 * processPendingNotifications, which turns the cached invite, join, finish or cancel data into a
 * server fetch or a dialog. A lazily created Handler delays the match room and invite screens
 * behind a setup progress dialog.
 */
package com.telvevel.logocore.helpers.matchlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.UserSessionManager;
import com.telvevel.logocore.helpers.ads.MatchEmitter;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.ads.SocketManager.ChallengeListener;
import com.telvevel.logocore.helpers.ads.SocketManager.ConnectionListener;
import com.telvevel.logocore.helpers.ads.SocketManager.ErrorListener;
import com.telvevel.logocore.helpers.ads.SocketManager.RoomListener;
import com.telvevel.logocore.helpers.ads.SocketManager.ServerMessageListener;
import com.telvevel.logocore.helpers.ads.SocketManager.SettingsListener;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.helpers.notify.NotificationHelper;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.IntentCache;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;
import com.telvevel.logocore.models.socket.ChallengeRequestObject;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.OpponentJoinedObject;
import com.telvevel.logocore.models.socket.SettingsObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppLifecycleTracker;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.MPPreferences;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.BaseActivity;
import com.telvevel.logocore.views.MainFragment;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchWaitDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.ProgressDialog2;
import com.telvevel.logocore.views.multiplayer.dialogs.QueuedMatchDialog;

import app.resources.CrashSafeApplication;
import com.telvevel.logocore.R;

import io.socket.client.Socket;

import java.util.List;

public class MatchHost implements SocketManager.ConnectionListener, ChallengeListener, SettingsListener, ErrorListener, RoomListener, ServerMessageListener {

    /**
     * Used as the log tag for pending-notification messages; its value equals the tag that
     * getMultiplayerFragment looks the play screen up by.
     */
    private final static String playFragmentTag = MPPlayFragment.class.getSimpleName();
    /**
     * Key under which every socket listener is added and removed, so onCreate and onDestroy must
     * pass the same value.
     */
    private final static String TAG = MatchHost.class.getSimpleName();

    /**
     * Set in onCreate; most methods dereference it without a null check, so onCreate must run
     * first.
     */
    private FragmentActivity activity;
    /**
     * Setup dialog shown by startMatchmaking, showRematch and showMatchInviteDelayed;
     * ProgressDialog2 is the class the screen switches exclude from dismissal, so it stays up
     * until dismissProgress.
     */
    private ProgressDialog2 progressDialog;
    /**
     * Created on first use on the calling thread's looper and shared by the three delayed screen
     * switches; onDestroy drops its pending callbacks.
     */
    private Handler handler;

    /**
     * Shows a cancelled match as a notification while the app is in the background,
     * otherwise on the play screen or in a dialog.
     * @param matchCancelObject
     */
    private void dispatchMatchCancel(MatchCancelObject matchCancelObject) {
        // Background delivery builds the notification with the application context; the foreground
        // branch runs on the UI thread, as fragment lookup and dialogs require.
        if (AppLifecycleTracker.getInstance().isInBackground()) {
            NotificationHelper.showCancelNotification(CrashSafeApplication.getAppContext(), matchCancelObject);
        } else {
            activity.runOnUiThread(() -> {
                // getMultiplayerFragment returns null unless the play screen is added, visible and
                // has a view, so a hidden play screen also falls back to the dialog.
                MPPlayFragment playFragment = getMultiplayerFragment();
                if (playFragment != null) {
                    playFragment.onMatchCancelled(matchCancelObject);
                } else {
                    DialogHelper.showMatchCancelledDialog(activity.getSupportFragmentManager(), matchCancelObject);
                }
            });
        }
    }

    /**
     * Reached from onConnected2, the connectSocket and silentLogin callbacks and resumeIfInGame;
     * synchronized, so these calls run one at a time on this object.
     */
    private synchronized void processPendingNotifications() {

        User user;
        User.MPUserState mPUserState;

        IntentCache intentCache = IntentCache.getInstance();

        // Only data cached from onNewIntent is held back while the user is playing or searching;
        // data cached in onCreate is not held back.
        if(intentCache.isFromNewIntent()) {
            user = User.getInstance();
            mPUserState = user.getMpUserState();
            if(mPUserState == User.MPUserState.IN_GAME ||
                    mPUserState == User.MPUserState.IN_MATCH_MAKING) {
                // Do not process notifications
                // When a new intent in cache and user is in game or match making
                LogHelper.logInfo(playFragmentTag,"User is currently in the Game!");
                // Returning leaves the cache untouched, so a later call such as resumeIfInGame can
                // try again once the state has changed.
                return;
            }
        }

        // An invite is not shown directly: the server copy is requested by match id and creator,
        // and the cache is cleared straight after the request is sent.
        MatchInviteObject matchInviteObject = intentCache.getMatchInviteNotification();
        if(matchInviteObject != null) {
            Match match = matchInviteObject.getOpponentMatch();
            LogHelper.logDebug(playFragmentTag,"Match: " + match.toString());

            // When createdBy is null the own-match check is skipped and the invite is fetched.
            String createdBy = match.getCreatedBy();
            // User should not be able to join own match
            if(createdBy != null && createdBy.equals(User.getInstance().getId())) {
                com.telvevel.logocore.helpers.DialogHelper.showError(activity, ResourcesHelper.getString(R.string.errorOwnMatch));
                // clear the cache
                intentCache.clear();
                return;
            }
            // fetch the invite from server
            MatchEmitter.fetchMatchInvite(match.getId(), match.getCreatedBy());
            // clear the cache
            intentCache.clear();
        }

        // The remaining three kinds clear the cache only when the dialog helper returns true, so
        // data whose dialog was not shown stays for the next call.
        MatchInviteObject opponentJoinedObject = intentCache.getOpponentJoinedNotification();
        if (opponentJoinedObject != null &&
                DialogHelper.showMatchInviteDialog(activity.getSupportFragmentManager(), opponentJoinedObject)) {
            intentCache.clear();
        }

        MatchFinishedObject matchFinishedObject = intentCache.getMatchFinishedNotification();
        if(matchFinishedObject != null &&
                DialogHelper.showMatchFinishedDialog(activity.getSupportFragmentManager(), matchFinishedObject)) {
            intentCache.clear();
        }

        MatchCancelObject matchCancelObject = intentCache.getMatchCancelNotification();
        if(matchCancelObject != null &&
                DialogHelper.showMatchCancelledDialog(activity.getSupportFragmentManager(), matchCancelObject)) {
            intentCache.clear();
        }
    }

    /**
     * Null when the activity does not implement SessionHolder, which makes silentLogin do nothing.
     */
    private UserSessionManager getUserSession() {
        return activity instanceof UserSessionManager.SessionHolder ? ((UserSessionManager.SessionHolder) activity).getUserSession() : null;
    }

    private MPPlayFragment getMultiplayerFragment() {
        Fragment fragment = findFragment(MPPlayFragment.class.getSimpleName());
        return (fragment instanceof MPPlayFragment) ? (MPPlayFragment) fragment :null;
    }

    /**
     * Posted to the UI thread and does nothing when no play screen is visible.
     */
    private void updateMatchmakingUi() {
        activity.runOnUiThread(() -> {
            MPPlayFragment playFragment = getMultiplayerFragment();
            if (playFragment != null) {
                playFragment.updateMatchmakingState();
            }
        });
    }

    /**
     * Only a successful guest login processes the pending notifications; an error is only logged
     * and leaves the cache as it is.
     */
    public void silentLogin() {
       UserSessionManager userSession = getUserSession();
       if(userSession != null) {
           userSession.loginAsGuest(true, new AuthManager.ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    processPendingNotifications();
                }

                @Override
                public void onError(String error) {
                    LogHelper.logErrorMessage(playFragmentTag,"Silent Login with DeviceId Error: " + error);
                }
            });
       }
    }

    public void onResume() {
        resumeIfInGame();
    }

    /**
     * showMatchScreen runs 200 ms later and dismisses every visible dialog except ProgressDialog2
     * instances, so the setup dialog shown here remains until dismissProgress.
     */
    public void startMatchmaking() {
        progressDialog = DialogHelper.showMpSetupDialog(activity.getSupportFragmentManager());
        if (this.handler == null) {
            this.handler = new Handler();
        }
        this.handler.postDelayed(
                () -> showMatchScreen(MatchWaitDialog.MatchType.FIND_RANDOM_MATCH),
                200);
    }

    public void connectSocket() {
        // The callback passed to connect runs processPendingNotifications, so cached intent data
        // is handled after the connect.
        SocketManager.getInstance().connect(activity, () -> processPendingNotifications());
    }

    /**
     * Shows a match invite as a notification while the app is in the background,
     * otherwise on the play screen or in a dialog.
     * @param matchInviteObject
     */
    private void handleMatchInvite(MatchInviteObject matchInviteObject) {
        LogHelper.logDebug("TestMatchInvite","handleMatchInvite called!");
        // A notification built with the application context is used in the background: an
        // OPPONENT_JOINED object, as made in onOpponentJoined, gets the joined notification, and
        // anything else, such as onMatchInvite's DEFAULT_MATCH_INVITE, gets the invite
        // notification.
        if (AppLifecycleTracker.getInstance().isInBackground()) {
            // Background
            if (matchInviteObject.getInvitationType()
                    .equals(MatchInviteObject.InvitationType.OPPONENT_JOINED)) {
                NotificationHelper.showJoinedNotification(
                        CrashSafeApplication.getAppContext(), matchInviteObject);
            } else {
                NotificationHelper.showInviteNotification(
                        CrashSafeApplication.getAppContext(), matchInviteObject);
            }

        } else {
            // Foreground
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    MPPlayFragment playFragment = getMultiplayerFragment();
                    if (playFragment != null) {
                        playFragment.onMatchInvite(matchInviteObject);
                    } else {
                        DialogHelper.showMatchInviteDialog(activity.getSupportFragmentManager(), matchInviteObject);
                    }
                }
            });
        }
    }

    /**
     * Drops the dialog reference without dismissing the dialog, and cancels the delayed screen
     * switches so none of them runs after destruction.
     */
    public void onDestroy() {

        LogHelper.logDebug(SocketManager.TAG,"MPFeaturesHelper onDestroy called " + this);

        progressDialog = null;

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // The non-short-circuit & runs all six removals even after one returns false; the socket
        // is disconnected only when every removal returned true.
        boolean isSameListener = SocketManager.getInstance().removeConnectionListener(TAG, (SocketManager.ConnectionListener) this) &
                SocketManager.getInstance().removeSettingsListener(TAG, (SettingsListener) this) &
                SocketManager.getInstance().removeChallengeListener(TAG, (ChallengeListener) this) &
                SocketManager.getInstance().removeRoomListener(TAG, (RoomListener) this) &
                SocketManager.getInstance().removeErrorListener(TAG, (ErrorListener) this) &
                SocketManager.getInstance().removeServerMessageListener(TAG, (ServerMessageListener) this);

        LogHelper.logDebug(SocketManager.TAG,"IsSameListener: " +isSameListener);

        if(isSameListener) {
            SocketManager.getInstance().disconnect(true);
        }
    }

    public void onCreate(FragmentActivity activity, Bundle savedInstanceState, Intent intent) {

        // Stored before the listeners are added, because the handlers reached through those
        // listeners use it.
        this.activity = activity;

        LogHelper.logDebug(SocketManager.TAG,"MPFeaturesHelper onCreate called: " + this );

        // register this object for every socket event type
        boolean isSameListener = SocketManager.getInstance().addConnectionListener(TAG, (ConnectionListener) this) &
                SocketManager.getInstance().addSettingsListener(TAG, (SettingsListener) this) &
                SocketManager.getInstance().addChallengeListener(TAG, (ChallengeListener) this) &
                SocketManager.getInstance().addRoomListener(TAG, (RoomListener) this) &
                SocketManager.getInstance().addErrorListener(TAG, (ErrorListener) this) &
                SocketManager.getInstance().addServerMessageListener(TAG, (ServerMessageListener) this);

        // The & chain above runs all six additions, and isSameListener is true only when each
        // returned true. On a fresh start the wrapped intent is cached first and the cache is
        // processed in the callback; if the intent wraps nothing, no callback runs. On a restore,
        // or with no intent, the existing cache is processed at once.
        if(savedInstanceState == null && intent != null) {
            // The activity is being created from a fresh state with an intent
            if(isSameListener) {
                // Leave a running game or search while the socket is connected
                Socket socket = SocketManager.getInstance().getSocket();
                // A running match is surrendered and a search cancelled before the new intent is
                // handled. This happens only when every add succeeded and connected() returns true.
                if(socket != null && socket.connected()) {
                    User user = User.getInstance();
                    switch(user.getMpUserState()) {
                        case IN_GAME:
                            // Surrender
                            MatchEmitter.surrenderMatch();
                            break;
                        case IN_MATCH_MAKING:
                            // Cancel the search
                            MatchEmitter.cancelMatch();
                            break;
                        default:
                            break;
                    }
                }
            }

            cacheIntent(intent, false, done -> {
                processIntentCache();
            });
        } else {
            processIntentCache();
        }
    }

    @Override
    public void onConnected2(Object... args) {
        // Each socket connect processes pending notifications on the UI thread, so data cached
        // before the connection is handled once it is up.
        activity.runOnUiThread(() -> processPendingNotifications());
    }

    @Override
    public void onDisconnect(Object... os) {
        activity.runOnUiThread(() -> {});
    }

    @Override
    public void onMatchRejected(MatchCancelObject matchCancelObject) {
        // The reason is overwritten before dispatch, and, unlike onMatchCancelled, no analytics
        // event is logged for a rejection.
        matchCancelObject.setReason("playerReject");
        // Cancel the match and display the reason
        dispatchMatchCancel(matchCancelObject);
    }

    @Override
    public void onMatchInvite(MatchInviteObject matchInviteObject) {
        matchInviteObject.setInvitationType(MatchInviteObject.InvitationType.DEFAULT_MATCH_INVITE);
        handleMatchInvite(matchInviteObject);
    }

    @Override
    public void onOpponentJoined(OpponentJoinedObject joinedObject) {
        // This is also kind of an MatchInvite,
        // handle in the same way as invite
        if(!joinedObject.getMatch().isPlayable()) return;

        // Unplayable matches returned above get neither a notification nor a dialog; playable ones
        // are wrapped as an invite.
        handleMatchInvite(new MatchInviteObject(joinedObject));
    }

    private void dispatchMatchFinished(MatchFinishedObject matchFinishedObject) {
        if (AppLifecycleTracker.getInstance().isInBackground()) {
            NotificationHelper.showFinishedNotification(
                    CrashSafeApplication.getAppContext(), matchFinishedObject);
        } else {
            // show the ended dialog
            activity.runOnUiThread(() -> {
                MPPlayFragment playFragment = getMultiplayerFragment();
                if (playFragment != null) {
                    playFragment.onMatchFinished(matchFinishedObject);
                } else {
                    DialogHelper.showMpFinishedDialog(activity.getSupportFragmentManager(),
                            matchFinishedObject);
                }
            });
        }
    }

    @Override
    public void onMatchCancelled(MatchCancelObject matchCancelObject) {
        logMatchCancel(matchCancelObject);
        dispatchMatchCancel(matchCancelObject);
    }

    @Override
    public void onChallengeRequest(ChallengeRequestObject challengeRequestObject) {
        // not handled here
    }

    @Override
    public void onError(com.telvevel.logocore.models.Error error) {
        handleError(error);
    }

    @Override
    public void onError(Object... objects) {
        // Update the UI
        updateMatchmakingUi();
    }

    @Override
    public void onServerMessage(ServerMessage serverMessage) {
        handleServerMessage(serverMessage);
    }

    @Override
    public void onSettings(SettingsObject settingsObject) {
        // The server's round timing and score limit overwrite the static Config fields, so every
        // later reader sees the server's values.
        Config.mp_round_time = settingsObject.getRoundTime();
        Config.mp_round_transition_time = settingsObject.getRoundTransitionTime();
        Config.mp_answer_display_time = settingsObject.getAnswerDisplayTime();
        Config.mp_max_round_score = settingsObject.getRoundMaxScore();
        // Stores local time minus server time: a local clock of 1,000,500 ms against a server time
        // of 1,000,000 ms saves 500, where a positive value means the device clock is ahead.
        MPPreferences.setServerTimeDifference(System.currentTimeMillis() - settingsObject.getServerTimeInMillis());
    }

    @Override
    public void onMatchFinished(MatchFinishedObject matchFinishedObject) {
        dispatchMatchFinished(matchFinishedObject);
    }

    /**
     * Logs mp_match_cancelled with the reason only when the cancel names a player whose id equals
     * the current user's id; cancels without a player are not logged.
     */
    private void logMatchCancel(MatchCancelObject matchCancelObject) {
        User user = User.getInstance();
        if (activity != null) {
            if (matchCancelObject.getPlayer() != null
                    && matchCancelObject.getPlayer().getId().equals(user.getId())) {
                EventLogger.logEventParam(activity,"mp_match_cancelled","reason",matchCancelObject.getReason());
            }
        }
    }

    /**
     * Does nothing when no MainFragment is found with its simple class name as tag.
     */
    public void showInviteOnMain(MatchInviteObject matchInviteObject) {
        MainFragment mainFragment = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainFragment.class.getSimpleName());
        if(mainFragment != null) {
            // dismiss other dialogs, keeping the progress dialog
            dismissDialogFragments(activity.getSupportFragmentManager(),
                    ProgressDialog2.class);
            mainFragment.showMatchInvite(matchInviteObject);
        }
    }

    private void handleError(com.telvevel.logocore.models.Error error) {

        // Nothing is shown when the friendly message is empty. Action exitMp shows a challenge
        // dialog inside a visible play screen, or an info dialog otherwise; none shows an info
        // dialog; any other action shows nothing.
        activity.runOnUiThread(() -> {
            String friendlyMessage = error.getFriendlyMessage();
            if(!TextUtils.isEmpty(friendlyMessage)) {
                String action = error.getAction();
                switch (action) {
                    case "exitMp":
                        Fragment fragment = getMultiplayerFragment();
                        if(fragment != null) {
                            DialogHelper.showMpChallengeDialog(fragment.getChildFragmentManager(),
                                    friendlyMessage);
                        } else {
                            com.telvevel.logocore.helpers.DialogHelper.showInfo(activity, friendlyMessage);
                        }
                        break;
                    case "none":
                        com.telvevel.logocore.helpers.DialogHelper.showInfo(activity, friendlyMessage);
                        break;
                }
            }
        });
    }

    private void handleServerMessage(ServerMessage serverMessage) {

        activity.runOnUiThread(() -> {
            if(serverMessage != null) {
                int code = serverMessage.getCode();
                // Codes 1001 and 1011 reach only a visible play screen and are otherwise dropped,
                // 1021 falls back to an info dialog with the message text, and all other codes are
                // ignored.
                switch (code) {
                    case 1001:
                    case 1011:
                    MPPlayFragment playFragment = getMultiplayerFragment();
                    if (playFragment != null) {
                        playFragment.onServerMessage(serverMessage);
                    }
                    break;
                    case 1021:
                    MPPlayFragment fragment = getMultiplayerFragment();
                    if (fragment != null) {
                        fragment.onServerMessage(serverMessage);
                    } else {
                        com.telvevel.logocore.helpers.DialogHelper.showInfo(activity, serverMessage.getMessage());
                    }
                    break;
                }
            }
        });
    }

    /**
     * Without a MainFragment the delayed call does nothing and the setup dialog stays up.
     */
    private void showMatchScreen(MatchWaitDialog.MatchType type) {
        MainFragment mainFragment = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainFragment.class.getSimpleName());
        if(mainFragment != null) {
            dismissDialogFragments(activity.getSupportFragmentManager(), ProgressDialog2.class);
            mainFragment.showMultiplayerRoom(type);
        }
    }

    /**
     * Works like showMatchScreen but passes the rematch opponent on to the room.
     */
    private void showMatchScreenForPlayer(MatchWaitDialog.MatchType type,
                                          MPPlayer player) {
        MainFragment mainFragment = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainFragment.class.getSimpleName());
        if(mainFragment != null) {
            dismissDialogFragments(activity.getSupportFragmentManager(), ProgressDialog2.class);
            mainFragment.showMultiplayerRoomForPlayer(type, player);
        }
    }

    /**
     * Walks the fragment tree depth first and dismisses each visible DialogFragment that is not an
     * instance of notDismissableClazz; passing ProgressDialog2.class keeps the setup dialogs.
     * Hidden fragments and their children are skipped.
     */
    public static void dismissDialogFragments(FragmentManager fragmentManager,
                                              Class<?> notDismissableClazz) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null) return;

        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                if (fragment instanceof DialogFragment) {
                    // do not dismiss non dismissable type
                    if (!notDismissableClazz.isInstance(fragment)) {
                        DialogFragment dialog = (DialogFragment) fragment;
                        // A QueuedMatchDialog is closed through dismissCurrent instead of
                        // dismissAllowingStateLoss.
                        if(dialog instanceof QueuedMatchDialog) {
                            ((QueuedMatchDialog) dialog).dismissCurrent();
                        } else {
                            // The state-loss variant does not throw when this runs after the
                            // activity has saved its state, for example from a delayed handler.
                            dialog.dismissAllowingStateLoss();
                        }
                    }
                }
                // Children are searched under every visible fragment, including dialogs just
                // dismissed and kept ones, so nested dialogs are reached.
                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                if (childFragmentManager != null) {
                    dismissDialogFragments(childFragmentManager, notDismissableClazz);
                }
            }
        }
    }

    /**
     * A fragment that exists but is not added, has no view or is hidden counts as absent.
     */
    public Fragment findFragment(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null || fragment.getView() == null || !fragment.isAdded()
                || !fragment.isVisible()) {
            return null;
        }
        return fragment;
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    public void dismissProgress() {
        if(progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    public void onNewIntent(Intent intent) {
        LogHelper.logDebug(SocketManager.TAG,"onNewIntent called!");
        if (intent != null) {
            // Unlike onCreate, the cache is processed only when the store reports success through
            // done.
            cacheIntent(intent, true, done -> {
                if (done) {
                    processIntentCache();
                }
            });
        }
    }

    private void cacheIntent(Intent intent, boolean isFromNewIntent,
                             IntentCache.IntentCacheListener intentCacheListener) {
        // Only an intent carried in EXTRA_INTENT is stored; when none is present the listener is
        // not passed on, so no callback runs.
        Intent wrappedIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if(wrappedIntent != null) {
            IntentCache.getInstance().storeIntent(wrappedIntent, isFromNewIntent, intentCacheListener);
        }
    }

    public void processIntentCache() {
        String authToken = GamePrefs.getAuthToken();
        // connect with a stored auth token, otherwise log in silently when cached data waits
        if(!TextUtils.isEmpty(authToken)) {
            connectSocket();
        }
        else if(IntentCache.getInstance().isDataPresent() && !ConfigManager.getInstance().isMultiplayerStandaloneMode()) {
            // In standalone multiplayer mode no login happens here, so cached data waits until a
            // token exists.
            silentLogin();
        }
    }

    /**
     * Same delayed flow as startMatchmaking, but it opens the room for a rematch against player.
     */
    public void showRematch(MPPlayer player) {
        progressDialog = DialogHelper.showMpSetupDialog(activity.getSupportFragmentManager());
        if (this.handler == null) {
            this.handler = new Handler();
        }
        this.handler.postDelayed(
                () -> showMatchScreenForPlayer(MatchWaitDialog.MatchType.OPPONENT_REMATCH, player),
                200);
    }

    public void resumeIfInGame() {
    // if the socket is connected and cached data is present, process it
        Socket socket = SocketManager.getInstance().getSocket();
        // Does nothing while connected() is false or the cache is empty.
        if(socket != null && socket.connected() && IntentCache.getInstance().isDataPresent()) {
            processPendingNotifications();
        }
    }

    /**
     * Shows the setup dialog, then after 500 ms casts the activity to BaseActivity, runs its
     * pending fragment transactions and shows the invite on the main fragment; the activity must
     * be a BaseActivity.
     */
    public void showMatchInviteDelayed(MatchInviteObject matchInviteObject) {
        this.progressDialog = DialogHelper.showMpSetupDialog(activity.getSupportFragmentManager());
        if (this.handler == null) {
            this.handler = new Handler();
        }
        this.handler.postDelayed(
                () -> {
                    ((BaseActivity) activity).executePendingFragmentTransactions();
                    showInviteOnMain(matchInviteObject);
                },500);
    }

    /**
     * Loops the multiplayer background sound, which SoundManager preloads in multiplayer mode.
     */
    public void startMusic() {
        SoundManager.getInstance().playLoopingSound(R.raw.multiplayerSound);
    }

    public void stopMusic() {
        SoundManager.getInstance().stopSound(R.raw.multiplayerSound);
    }

    public interface MatchHostProvider {
        MatchHost getMatchHost();
    }
}
