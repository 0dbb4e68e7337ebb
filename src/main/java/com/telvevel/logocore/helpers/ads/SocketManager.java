/*
 * Keeps one shared Socket.IO connection to the game server and passes its events on to listeners
 * that screens register. connect builds the socket on first use, sending the auth token and events
 * version in the query. It then binds one fixed handler per server event and tells the caller once
 * the link is up. disconnect unbinds those handlers, closes the socket and drops it. Each handler
 * reads the first event argument, usually parsing it into a model object with GsonHelper, and
 * calls every listener in the matching map. Listeners are stored under string keys, so each key
 * holds at most one listener of each kind, and a later add replaces the earlier one.
 */
package com.telvevel.logocore.helpers.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.DialogHelper;
import com.telvevel.logocore.helpers.GsonHelper;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.socket.AnsResultObject;
import com.telvevel.logocore.models.socket.ChallengeRequestObject;
import com.telvevel.logocore.models.socket.LoadingObject;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.MatchJoinedObject;
import com.telvevel.logocore.models.socket.MatchNotJoinedObject;
import com.telvevel.logocore.models.socket.MatchUpdatedObject;
import com.telvevel.logocore.models.socket.OppAnsObject;
import com.telvevel.logocore.models.socket.OpponentBusyObject;
import com.telvevel.logocore.models.socket.OpponentJoinedObject;
import com.telvevel.logocore.models.socket.RoundObject;
import com.telvevel.logocore.models.socket.SettingsObject;
import com.telvevel.logocore.models.socket.StatusObject;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

import io.socket.client.IO;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: the private constructor and InstanceHolder make getInstance the only way to reach it,
 * so every caller shares one socket and one set of listener maps.
 */
public class SocketManager {

    /**
     * Log tag passed to every LogHelper call in this class.
     */
    public static final String TAG = "e0";

    /**
     * Ten listener maps, one per listener kind, each keyed by a string the caller chooses.
     * ConcurrentHashMap lets the socket's event thread iterate values() while screens add or
     * remove entries, with no ConcurrentModificationException. An entry changed during a dispatch
     * may or may not be seen by that dispatch, and listeners are called in no defined order.
     */
    private ConcurrentHashMap<String, ConnectionListener> connectionListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, SettingsListener> settingsListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ChallengeListener> challengeListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, MatchUpdateListener> matchUpdateListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, OpponentStatusListener> opponentStatusListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, RoomListener> roomListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, GameListener> gameListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, AnswerListener> answerListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ErrorListener> errorListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ServerMessageListener> serverMessageListeners = new ConcurrentHashMap<>();
    /**
     * Null until connect creates it, and null again after disconnect. connect uses that null to
     * decide whether to build a new socket.
     */
    private io.socket.client.Socket socket;

    /**
     * Handlers are held in fields because Emitter.off matches the exact instance passed to on; a
     * fresh lambda would not match, and the old handler would stay bound. They run on whatever
     * thread the socket emits events on, not on the UI thread.
     */
    private Emitter.Listener onConnectedListener = args -> {
        LogHelper.logDebug(TAG, "onConnected:");
        for(ConnectionListener listener : connectionListeners.values()) {
            listener.onConnected2(args);
        }
    };

    /**
     * Reads args[0], the disconnect reason from the client library, for the log only; listeners
     * get the whole args array.
     */
    private Emitter.Listener onDisconnectListener = args -> {
        LogHelper.logDebug(TAG, "onDisconnect: " + args[0].toString());
        for(ConnectionListener listener : connectionListeners.values()) {
            listener.onDisconnect(args);
        }
    };

    /**
     * Connection failures go to errorListeners through the Object... overload of onError, with the
     * raw arguments, not to connectionListeners.
     */
    private Emitter.Listener onConnectErrorListener = args -> {
        LogHelper.logDebug(TAG, "onConnect Error: " + args[0].toString());
        for(ErrorListener listener : errorListeners.values()) {
            listener.onError(args);
        }
    };

    private Emitter.Listener onSettingsListener = args -> {
        LogHelper.logDebug(TAG, "onGameSettingsLoaded: " + args[0].toString());
        // If GsonHelper returns null, the event is dropped and no listener is called. Every
        // Gson-parsed event below follows the same rule.
        SettingsObject settingsObject = GsonHelper.fromJson(args[0].toString(), SettingsObject.class);
        if(settingsObject != null) {

            for(SettingsListener listener : settingsListeners.values()) {
                listener.onSettings(settingsObject);
            }
        }
    };

    private Emitter.Listener onChallengeRequestListener = args -> {
        LogHelper.logDebug(TAG, "onChallengeRequestCreated data: " + args[0].toString());
        ChallengeRequestObject challengeRequestObject = GsonHelper.fromJson(args[0].toString(), ChallengeRequestObject.class);
        if(challengeRequestObject != null) {

            for(ChallengeListener listener : challengeListeners.values()) {
                listener.onChallengeRequest(challengeRequestObject);

            }
        }
    };
    /**
     * Invites go to roomListeners, not to challengeListeners, which only receive
     * challengeRequestCreated.
     */
    private Emitter.Listener onMatchInviteListener = args -> {
        LogHelper.logDebug(TAG, "onMatchInvite: " + args[0].toString());
        MatchInviteObject matchInviteObject = GsonHelper.fromJson(args[0].toString(), MatchInviteObject.class);
        if(matchInviteObject != null) {

            for(RoomListener listener : roomListeners.values()) {
                listener.onMatchInvite(matchInviteObject);
            }
        }
    };

    private Emitter.Listener onMatchRejectedListener = args -> {
        LogHelper.logDebug(TAG, "onMatchRejected data: " + args[0].toString());
        // Rejection reuses the cancel model, so RoomListener receives a MatchCancelObject in both
        // onMatchRejected and onMatchCancelled.
        MatchCancelObject matchRejectedObject = GsonHelper.fromJson(args[0].toString(), MatchCancelObject.class);
        if(matchRejectedObject != null) {
            for(RoomListener listener : roomListeners.values()) {
                listener.onMatchRejected(matchRejectedObject);
            }
        }
    };

    private Emitter.Listener onMatchUpdatedListener = args -> {
        LogHelper.logDebug(TAG, "onMatchUpdated: " + args[0].toString());
        MatchUpdatedObject matchUpdatedObject = GsonHelper.fromJson(args[0].toString(), MatchUpdatedObject.class);
        if(matchUpdatedObject != null) {

            for(MatchUpdateListener listener : matchUpdateListeners.values()) {
                listener.onMatchUpdated(matchUpdatedObject);
            }
        }
    };

    private Emitter.Listener onMatchExpiredListener = args -> {
        LogHelper.logDebug(TAG, "onMatchExpired: " + args[0].toString());
        String matchId = null;
        JSONObject json = null;
        try {
            // Parsed with org.json rather than Gson because only the matchId string is used.
            // getString throws JSONException when the key is missing. For example, a payload of {}
            // goes straight to the catch, and no listener is told.
            json = new JSONObject(args[0].toString());
            matchId = json.getString("matchId");
            for(MatchUpdateListener listener : matchUpdateListeners.values()) {
                listener.onMatchExpired(matchId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    /**
     * matchFinished goes to roomListeners. The separate endGame event carries the same model to
     * answerListeners.
     */
    private Emitter.Listener onMatchFinishedListener = args -> {
        LogHelper.logDebug(TAG, "onMatchFinished: " + args[0].toString());
        MatchFinishedObject matchFinishedObject = GsonHelper.fromJson(args[0].toString(), MatchFinishedObject.class);
        if(matchFinishedObject != null) {

            for(RoomListener listener : roomListeners.values()) {
                listener.onMatchFinished(matchFinishedObject);
            }
        }
    };


    private Emitter.Listener onOpponentStatusListener = args -> {
        LogHelper.logDebug(TAG, "onOpponentStatusUpdated: " + args[0].toString());
        StatusObject statusObject = GsonHelper.fromJson(args[0].toString(), StatusObject.class);

        if(statusObject != null) {
            for(OpponentStatusListener listener : opponentStatusListeners.values()) {
                listener.onOpponentStatus(statusObject);
            }
        }
    };

    /**
     * matchJoined, matchNotJoined, startLoading, loadingProgress, startGame and opponentBusy all
     * go to gameListeners.
     */
    private Emitter.Listener onMatchJoinedListener = args -> {
        LogHelper.logDebug(TAG, "onMatchJoined data: " + args[0].toString());
        MatchJoinedObject matchJoinedObject = GsonHelper.fromJson(args[0].toString(), MatchJoinedObject.class);
        if(matchJoinedObject != null) {
            for(GameListener listener : gameListeners.values()) {
                listener.onMatchJoined(matchJoinedObject);
            }
        }
    };

    private Emitter.Listener onMatchNotJoinedListener = args -> {
        LogHelper.logDebug(TAG, "onMatchNotJoined data: " + args[0].toString());
        MatchNotJoinedObject matchNotJoinedObject = GsonHelper.fromJson(args[0].toString(), MatchNotJoinedObject.class);
        if(matchNotJoinedObject != null) {
            for(GameListener listener : gameListeners.values()) {
                listener.onMatchNotJoined(matchNotJoinedObject);
            }
        }
    };

    private Emitter.Listener onStartLoadingListener = args -> {
        LogHelper.logDebug(TAG, "onStartLoading " + String.valueOf(args[0]));

        LoadingObject loadingObject = GsonHelper.fromJson(args[0].toString(), LoadingObject.class);
        if(loadingObject != null) {
            for(GameListener listener : gameListeners.values()) {
                listener.onLoading(loadingObject);
            }
        }
    };

    private Emitter.Listener onLoadingProgressListener = args -> {
        LogHelper.logDebug(TAG, "onLoadingProgress data: " + args[0].toString());
        // The raw event arguments are passed through unparsed
        for(GameListener listener : gameListeners.values()) {
            listener.onEvent(args);
        }
    };

    private Emitter.Listener onStartGameListener = args -> {
        LogHelper.logDebug(TAG, "onStartGame data: " + args[0].toString());
        // startGame and nextRound both parse a RoundObject. startGame reaches
        // GameListener.onRound, while nextRound reaches AnswerListener.onNextRound.
        RoundObject roundObject = GsonHelper.fromJson(args[0].toString(), RoundObject.class);
        if(roundObject != null) {
            for(GameListener listener : gameListeners.values()) {
                listener.onRound(roundObject);
            }
        }
    };

    private Emitter.Listener onMatchCancelledListener = args -> {
        LogHelper.logDebug(TAG, "onMatchCancelled data: " + String.valueOf(args[0]));
        MatchCancelObject matchCancelObject = GsonHelper.fromJson(args[0].toString(), MatchCancelObject.class);
        if(matchCancelObject != null) {

            for(RoomListener listener : roomListeners.values()) {
                listener.onMatchCancelled(matchCancelObject);
            }
        }
    };

    private Emitter.Listener onOpponentJoinedListener = args -> {
        LogHelper.logDebug(TAG, "onOpponentJoined data: " + args[0].toString());
        OpponentJoinedObject opponentJoinedObject = GsonHelper.fromJson(args[0].toString(), OpponentJoinedObject.class);
        if(opponentJoinedObject != null) {
            for(RoomListener listener : roomListeners.values()) {
                listener.onOpponentJoined(opponentJoinedObject);
            }
        }
    };

    private Emitter.Listener onOpponentBusyListener = args -> {
        LogHelper.logDebug(TAG, "onOpponentBusy data: " + args[0].toString());
        OpponentBusyObject opponentBusyObject = GsonHelper.fromJson(args[0].toString(), OpponentBusyObject.class);
        if(opponentBusyObject != null) {
            for(GameListener listener : gameListeners.values()) {
                listener.onOpponentBusy(opponentBusyObject);
            }
        }
    };

    /**
     * answerResult, opponentAnswered, nextRound and endGame all go to answerListeners.
     */
    private Emitter.Listener onAnswerResultListener = args -> {
        LogHelper.logDebug(TAG, "onAnswerResult data: " + args[0].toString());
        AnsResultObject ansResultObject = GsonHelper.fromJson(args[0].toString(), AnsResultObject.class);
        if(ansResultObject != null) {
            for(AnswerListener listener : answerListeners.values()) {
                listener.onAnswerResult(ansResultObject);
            }
        }
    };

    private Emitter.Listener onOpponentAnsweredListener = args -> {
        LogHelper.logDebug(TAG, "onOpponentAnswered data: " + args[0].toString());
        OppAnsObject oppAnsObject = GsonHelper.fromJson(args[0].toString(), OppAnsObject.class);
        if(oppAnsObject != null) {
            for(AnswerListener listener : answerListeners.values()) {
                listener.onOpponentAnswered(oppAnsObject);
            }
        }
    };

    private Emitter.Listener onNextRoundListener = args -> {
        LogHelper.logDebug(TAG, "onNextRound data: " + args[0].toString());
        RoundObject roundObject = GsonHelper.fromJson(args[0].toString(), RoundObject.class);
        if(roundObject != null) {
            for(AnswerListener listener : answerListeners.values()) {
                listener.onNextRound(roundObject);
            }
        }
    };

    private Emitter.Listener onEndGameListener = args -> {
        LogHelper.logDebug(TAG, "onEndGame data: " + args[0].toString());
        MatchFinishedObject gameOverObject = GsonHelper.fromJson(args[0].toString(), MatchFinishedObject.class);
        if(gameOverObject != null) {
            for(AnswerListener listener : answerListeners.values()) {
                listener.onMatchFinished(gameOverObject);
            }
        }
    };

    private Emitter.Listener onServerErrorListener = args -> {
        LogHelper.logErrorMessage(TAG, "onServerError data: " + args[0].toString());
        com.telvevel.logocore.models.Error errorObject = GsonHelper.fromJson(args[0].toString(), com.telvevel.logocore.models.Error.class);
        if(errorObject != null) {
            for(ErrorListener listener : errorListeners.values()) {
                // errorObject has the static type Error, so Java picks the onError(Error) overload
                // here, not the Object... one used for connect errors.
                listener.onError(errorObject);
            }
            // Runs after all listeners have been called. The error's toString is wrapped in an
            // IllegalAccessException so each server error shows up in Crashlytics as a non-fatal
            // report.
            FirebaseCrashlytics.getInstance().recordException(new IllegalAccessException(errorObject.toString()));

        }
    };

    private Emitter.Listener onServerMessageListener = args -> {
        // Logged at error level like serverError, but it only goes to serverMessageListeners and
        // is not sent to Crashlytics.
        LogHelper.logErrorMessage(TAG, "onServerMessage data: " + args[0].toString());
        ServerMessage messageObject = GsonHelper.fromJson(args[0].toString(), ServerMessage.class);
        if(messageObject != null) {
            for(ServerMessageListener listener : serverMessageListeners.values()) {
                listener.onServerMessage(messageObject);
            }

        }
    };


    /**
     * Called only from disconnect(true), after the handlers are detached, so the next connect
     * starts with all ten maps empty.
     */
    private void clearListeners() {
        connectionListeners.clear();
        settingsListeners.clear();
        challengeListeners.clear();
        matchUpdateListeners.clear();
        opponentStatusListeners.clear();
        roomListeners.clear();
        gameListeners.clear();
        answerListeners.clear();
        errorListeners.clear();
        serverMessageListeners.clear();
    }

    /**
     * Each handler lives in a field, so one fixed instance per event is used here and in
     * attachSocketHandlers. The event names in both methods must be kept in step.
     */
    private void detachSocketHandlers() {
        // off for a handler that was never bound does nothing. This lets connect call this method
        // safely before attachSocketHandlers on a reused socket.
        socket.off("connect", onConnectedListener);
        socket.off("disconnect", onDisconnectListener);
        socket.off("connect_error", onConnectErrorListener);

        socket.off("settings", onSettingsListener);
        socket.off("challengeRequestCreated", onChallengeRequestListener);
        socket.off("matchInvite", onMatchInviteListener);
        socket.off("matchUpdated", onMatchUpdatedListener);
        socket.off("matchExpired", onMatchExpiredListener);
        socket.off("matchFinished", onMatchFinishedListener);
        socket.off("opponentStatusUpdated", onOpponentStatusListener);

        socket.off("loadingProgress", onLoadingProgressListener);

        socket.off("matchJoined", onMatchJoinedListener);
        socket.off("matchNotJoined", onMatchNotJoinedListener);
        socket.off("matchCancelled", onMatchCancelledListener);
        socket.off("opponentJoined", onOpponentJoinedListener);
        socket.off("opponentBusy", onOpponentBusyListener);
        socket.off("matchRejected", onMatchRejectedListener);
        socket.off("startLoading", onStartLoadingListener);
        socket.off("startGame", onStartGameListener);
        socket.off("answerResult", onAnswerResultListener);
        socket.off("opponentAnswered", onOpponentAnsweredListener);
        socket.off("nextRound", onNextRoundListener);
        socket.off("endGame", onEndGameListener);

        socket.off("serverError", onServerErrorListener);
        socket.off("serverMessage", onServerMessageListener);


    }

    public interface ServerMessageListener {
        void onServerMessage(ServerMessage serverMessage);
    }

    /**
     * Implementers must handle both overloads: onError(Error) receives parsed serverError
     * payloads, and onError(Object...) receives the raw connect_error arguments.
     */
    public interface ErrorListener {
        void onError(com.telvevel.logocore.models.Error error);
        void onError(Object... args);
    }

    /**
     * endGame arrives here as onMatchFinished, alongside answerResult, opponentAnswered and
     * nextRound.
     */
    public interface AnswerListener {
        void onAnswerResult(AnsResultObject data);
        void onMatchFinished(MatchFinishedObject data);
        void onOpponentAnswered(OppAnsObject data);
        void onNextRound(RoundObject data);
    }

    /**
     * onEvent receives the unparsed loadingProgress arguments. The other methods receive parsed
     * models.
     */
    public interface GameListener {
        void onLoading(LoadingObject data);
        void onMatchJoined(MatchJoinedObject data);
        void onMatchNotJoined(MatchNotJoinedObject data);
        void onOpponentBusy(OpponentBusyObject data);
        void onRound(RoundObject data);
        void onEvent(Object... args);
    }

    /**
     * Gets matchCancelled, matchFinished, matchInvite, opponentJoined and matchRejected.
     */
    public interface RoomListener {
        void onMatchCancelled(MatchCancelObject data);
        void onMatchFinished(MatchFinishedObject data);
        void onMatchInvite(MatchInviteObject data);
        void onOpponentJoined(OpponentJoinedObject data);
        void onMatchRejected(MatchCancelObject data);
    }

    public interface MatchUpdateListener {
        void onMatchUpdated(MatchUpdatedObject matchUpdatedObject);
        void onMatchExpired(String matchId);
    }

    public interface OpponentStatusListener {
        void onOpponentStatus(StatusObject data);
    }

    public interface ChallengeListener {
        void onChallengeRequest(ChallengeRequestObject data);
    }

    public interface SettingsListener {
        void onSettings(SettingsObject data);
    }

    /**
     * Called on every connect and disconnect event while the handlers are bound, reconnects
     * included. ConnectListener, by contrast, fires at most once per connect call.
     */
    public interface ConnectionListener {
        void onDisconnect(Object... args);
        void onConnected2(Object... args);
    }

    /**
     * One-shot callback for a single connect call; connect decides which thread runs it.
     */
    public interface ConnectListener {
        void onConnected();
    }

    private SocketManager() {
    }

    /**
     * The holder class is loaded, and the instance built, the first time getInstance reads this
     * field. JVM class initialization makes that thread-safe without locking.
     */
    private static class InstanceHolder {
        static volatile SocketManager instance = new SocketManager();
    }

    public static SocketManager getInstance() {
        return InstanceHolder.instance;
    }

    private io.socket.client.Socket createSocket() {
        // Builds the socket but does not connect it. The token and events version are read at this
        // point, so a changed token only takes effect when a new socket is created after
        // disconnect.
        IO.Options options = new IO.Options();
        try {
            // Default trust managers and hostname verification
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments select the platform's default key managers, trust managers and
            // SecureRandom. If TLS is unavailable, the exception is printed and options.sslContext
            // stays unset.
            sslContext.init(null, null, null);
            options.sslContext = sslContext;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // A failed put leaves the object holding only the keys added before the failure.
        JSONObject json = new JSONObject();

        try {
            json.put("authToken", GamePrefs.getAuthToken());
            json.put("eventsVersion", Config.events_version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.reconnection = true;
        // forceNew makes IO.socket build a fresh Manager instead of reusing a cached one for the
        // same URL, so a socket made after disconnect shares no connection state with the old one.
        options.forceNew = true;
        // The whole JSON object becomes the value of a single query parameter named data, holding
        // the authToken and eventsVersion keys.
        options.query = "data=" + json.toString();
        // Websocket only: the HTTP long-polling transport is never tried.
        options.transports = new String[]{"websocket"};
        LogHelper.logDebug(TAG, "Socket Query set");

        io.socket.client.Socket socket = null;
        try {
            // A malformed base URL is printed, and null is returned instead of a socket.
            socket = IO.socket(ConfigManager.getInstance().getApiBaseUrl(), options);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return socket;
    }

    /**
     * Handlers are detached before socket.disconnect, so the disconnect event it raises reaches no
     * ConnectionListener. With clearListeners false, the maps keep their entries and serve the
     * next socket once connect binds it. With no socket, this method only logs.
     */
    public void disconnect(boolean clearListeners) {
        if(socket != null) {
            detachSocketHandlers();
            if(clearListeners) {
                clearListeners();
            }
            socket.disconnect();
            // Dropping the reference makes the next connect build a new socket with a freshly read
            // query.
            socket = null;
        }

        LogHelper.logDebug(TAG, "Socket disconnect called");
    }

    /**
     * Emitter.on appends. Calling this twice without detaching would bind each handler twice, and
     * every listener would receive each event twice. That is why connect detaches first on a
     * reused socket.
     */
    private void attachSocketHandlers() {
        socket.on("connect", onConnectedListener);
        socket.on("disconnect", onDisconnectListener);
        socket.on("connect_error", onConnectErrorListener);

        socket.on("settings", onSettingsListener);
        socket.on("challengeRequestCreated", onChallengeRequestListener);
        socket.on("matchInvite", onMatchInviteListener);
        socket.on("matchUpdated", onMatchUpdatedListener);
        socket.on("matchExpired", onMatchExpiredListener);
        socket.on("matchFinished", onMatchFinishedListener);
        socket.on("opponentStatusUpdated", onOpponentStatusListener);

        socket.on("loadingProgress", onLoadingProgressListener);

        socket.on("matchJoined", onMatchJoinedListener);
        socket.on("matchNotJoined", onMatchNotJoinedListener);
        socket.on("matchCancelled", onMatchCancelledListener);
        socket.on("opponentJoined", onOpponentJoinedListener);
        socket.on("opponentBusy", onOpponentBusyListener);
        socket.on("matchRejected", onMatchRejectedListener);
        socket.on("startLoading", onStartLoadingListener);
        socket.on("startGame", onStartGameListener);
        socket.on("answerResult", onAnswerResultListener);
        socket.on("opponentAnswered", onOpponentAnsweredListener);
        socket.on("nextRound", onNextRoundListener);
        socket.on("endGame", onEndGameListener);

        socket.on("serverError", onServerErrorListener);
        socket.on("serverMessage", onServerMessageListener);
    }

    public void removeMatchUpdateListener(String key) {
        matchUpdateListeners.remove(key);
    }

    /**
     * Same as the three-argument connect with showNetworkError false.
     */
    public void connect(Activity activity, ConnectListener listener) {
        connect(activity, false, listener);
    }

    /**
     * Handles three cases: no socket, a socket that is not connected, and a connected socket. In
     * the first two, the callback is posted to the UI thread when the next connect event arrives,
     * and dropped if the activity is no longer alive by then. In the third, it is called at once
     * on the calling thread, with no activity check.
     */
    public void connect(@NonNull  final Activity activity, boolean showNetworkError, final ConnectListener listener) {
        if(socket == null) {
            socket = createSocket();
            attachSocketHandlers();
            socket.connect();

            // once unbinds itself after the first connect event, so later reconnects do not call
            // the listener again. Each connect call adds its own one-shot handler, so several
            // callers waiting at once are each told.
            socket.once("connect", (args) -> {
                if (AppUtils.isActivityAlive(activity)) {
                    activity.runOnUiThread(() -> {
                        if (listener != null) {
                            listener.onConnected();
                        }
                    });
                }
            });

        } else {
            if(!socket.connected()) {
                // The dialog appears only when the caller asked for it and the device reports no
                // network. The reconnect below is attempted either way.
                if(showNetworkError && !AppUtils.isNetworkAvailable()) {
                    showMessage(activity, ResourcesHelper.getString(R.string.network_error));
                }

                // Detaching and then attaching leaves exactly one copy of each handler on the
                // reused socket.
                detachSocketHandlers();
                attachSocketHandlers();
                socket.connect();

                socket.once("connect", (args) -> {
                    if (AppUtils.isActivityAlive(activity)) {
                        activity.runOnUiThread(() -> {
                            if (listener != null) {
                                listener.onConnected();
                            }
                        });
                    }
                });

            } else {
                if (listener != null) {
                    listener.onConnected();
                }
            }

        }
    }

    public void removeAnswerListener(String key) {
        answerListeners.remove(key);
    }

    /**
     * Skips null and finishing activities, so no dialog is opened on a screen that is closing.
     */
    private static void showMessage(final Activity activity, final String message) {
        if (activity != null && !activity.isFinishing()) {
            DialogHelper.showInfo(activity, message);
        }
    }

    public void removeOpponentStatusListener(String key) {
        opponentStatusListeners.remove(key);
    }

    /**
     * Removes whatever is stored under key, with no check of which listener it is.
     */
    public void removeConnectionListener(String key) {
        connectionListeners.remove(key);
    }

    /**
     * Removes the entry only if the given instance is the one stored under key, compared by
     * reference. A caller whose key has since been taken over by another listener gets false, and
     * that newer listener stays in place.
     */
    public boolean removeConnectionListener(String key, ConnectionListener listener) {
        if(listener == connectionListeners.get(key)) {
            connectionListeners.remove(key);
            return true;
        }
        return false;
    }

    public void removeGameListener(String key) {
        gameListeners.remove(key);
    }

    /**
     * Same reference check as removeConnectionListener: false, and no change, when another
     * instance holds key.
     */
    public boolean removeSettingsListener(String key, SettingsListener listener) {
        if(listener == settingsListeners.get(key)) {
            settingsListeners.remove(key);
            return true;
        }
        return false;
    }

    /**
     * Returns true when a listener already held key. The new one replaces it either way, so the
     * old listener gets no further events.
     */
    public boolean addConnectionListener(String key, ConnectionListener listener) {
        boolean result = connectionListeners.get(key) != null;
        connectionListeners.put(key, listener);
        return result;
    }

    /**
     * Reference-checked removal; the single-argument removeChallengeListener below removes without
     * the check.
     */
    public boolean removeChallengeListener(String key, ChallengeListener listener) {
        if(listener == challengeListeners.get(key)) {
            challengeListeners.remove(key);
            return true;
        }
        return false;
    }

    public boolean addSettingsListener(String key, SettingsListener listener) {
        boolean result = settingsListeners.get(key) != null;
        settingsListeners.put(key, listener);
        return result;
    }

    /**
     * Reference-checked like the other boolean removes.
     */
    public boolean removeErrorListener(String key, ErrorListener listener) {
        if(listener == errorListeners.get(key)) {
            errorListeners.remove(key);
            return true;
        }

        return false;
    }

    public boolean addChallengeListener(String key, ChallengeListener listener) {
        boolean result = challengeListeners.get(key) != null;
        challengeListeners.put(key, listener);
        return result;
    }

    public boolean removeServerMessageListener(String key, ServerMessageListener listener) {
        if(listener == serverMessageListeners.get(key)) {
            serverMessageListeners.remove(key);
            return true;
        }

        return false;
    }


    /**
     * Unconditional removal: whatever listener holds key is dropped.
     */
    public void removeChallengeListener(String key) {
        challengeListeners.remove(key);
    }

    /**
     * Unlike the boolean adds, this one does not report whether key was already taken; an existing
     * entry is still replaced.
     */
    public void addMatchUpdateListener(String key, MatchUpdateListener listener) {
        matchUpdateListeners.put(key, listener);
    }

    /**
     * Returns true when key was already taken; the earlier error listener is replaced.
     */
    public boolean addErrorListener(String key, ErrorListener listener) {
        boolean result = errorListeners.get(key) != null;
        errorListeners.put(key, listener);
        return result;
    }

    public boolean removeRoomListener(String key, RoomListener listener) {
        if(listener == roomListeners.get(key)) {
            roomListeners.remove(key);
            return true;
        }
        return false;
    }

    /**
     * Same replace-and-report rule as addConnectionListener.
     */
    public boolean addServerMessageListener(String key, ServerMessageListener listener) {
        boolean result = serverMessageListeners.get(key) != null;
        serverMessageListeners.put(key, listener);

        return result;
    }

    /**
     * Replaces any listener already under key, without reporting it.
     */
    public void addOpponentStatusListener(String key, OpponentStatusListener listener) {

        opponentStatusListeners.put(key, listener);
    }

    public void addGameListener(String key, GameListener listener) {
        gameListeners.put(key, listener);
    }

    /**
     * Returns true when key already held a room listener, which is now replaced.
     */
    public boolean addRoomListener(String key, RoomListener listener) {

        boolean result = roomListeners.get(key) != null;
        roomListeners.put(key, listener);

        return result;
    }

    /**
     * Null before the first connect and after disconnect.
     */
    public io.socket.client.Socket getSocket() {
        return socket;
    }

    /**
     * Replaces any listener already under key, without reporting it.
     */
    public void addAnswerListener(String key, AnswerListener listener) {
        answerListeners.put(key, listener);
    }
}
