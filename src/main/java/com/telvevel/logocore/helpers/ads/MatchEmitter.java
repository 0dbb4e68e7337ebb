/*
 * Sends match actions to the server over the shared socket. Each public method packs its arguments
 * into a string-keyed map and wraps it, with an action name, in an EventMessageObject.
 * emitUserEvent then sends every action under the one socket event "userEvent".
 */
package com.telvevel.logocore.helpers.ads;

import com.google.gson.GsonBuilder;
import com.telvevel.logocore.models.socket.EventMessageObject;
import com.telvevel.logocore.utils.LogHelper;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchEmitter {

    /**
     * Reuses the socket manager's tag, so these emit logs group with its socket logs.
     */
    private static final String logTag = SocketManager.TAG;

    /**
     * The list is copied to a String array so Gson writes opponentIds as a JSON array; a null list
     * throws here, before anything is sent.
     */
    public static void createChallengeMatch(ArrayList<String> opponentIds, int matchSize) {
        String[] ids = opponentIds.toArray(new String[0]);
        HashMap<String, Object> data = new HashMap<>();
        data.put("opponentIds", ids);
        data.put("size", matchSize);
        EventMessageObject event = new EventMessageObject("createChallengeMatch", data);
        emitUserEvent(event);
    }

    public static void createChallengeRequest() {
        emitUserEvent(new EventMessageObject("createChallengeRequest"));
    }

    public static void rejectMatch(String matchId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("matchId", matchId);
        emitUserEvent(new EventMessageObject("rejectMatch", data));
    }

    public static void playSolo() {
        emitUserEvent(new EventMessageObject("playSolo"));
    }

    public static void startMatchmaking() {
        emitUserEvent(new EventMessageObject("startMatchmaking"));
    }

    public static void surrenderMatch() {
        emitUserEvent(new EventMessageObject("surrenderMatch"));
    }

    public static void playLater(String matchId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("matchId", matchId);
        emitUserEvent(new EventMessageObject("playLater", data));
    }

    public static void leaveMatch() {
        emitUserEvent(new EventMessageObject("leaveMatch"));
    }

    public static void joinMatch(String matchId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("matchId", matchId);
        emitUserEvent(new EventMessageObject("joinMatch", data));
    }

    public static void fetchMatchInvite(String matchId, String creatorId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("matchId", matchId);
        data.put("creatorId", creatorId);
        EventMessageObject event = new EventMessageObject("fetchMatchInvite", data);
        emitUserEvent(event);
    }

    public static void reportLoadingProgress(int progress) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("progress", progress);
        emitUserEvent(new EventMessageObject("loadingProgress", data));
    }

    public static void cancelMatch() {
        emitUserEvent(new EventMessageObject("cancelMatch"));
    }

    /**
     * The action name is answer, not submitAnswer, and the payload keys are round, answer and
     * time.
     */
    public static void submitAnswer(int questionRound, int selectedAnswer, double submitTime) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("round", questionRound);
        data.put("answer", selectedAnswer);
        data.put("time", submitTime);
        emitUserEvent(new EventMessageObject("answer", data));
    }

    /**
     * All public actions funnel through here, so they differ only by the action name inside the
     * message.
     */
    private static void emitUserEvent(EventMessageObject event) {
        emit("userEvent", event);
    }

    private static void emit(String eventName, EventMessageObject data) {
        Socket socket = SocketManager.getInstance().getSocket();
        // With no socket, the event is dropped silently, with no log and no error.
        if(socket != null) {
            // The connection state is only logged; the emit below still runs when the socket
            // reports it is not connected.
            LogHelper.logDebug(logTag, "Socket connected: " + socket.connected());
            // Gson first writes the message as a JSON string, which is then parsed into the
            // org.json JSONObject that the socket client takes.
            String dataString = new GsonBuilder().create().toJson(data);
            try {
                socket.emit(eventName, new JSONObject(dataString));
            } catch (JSONException e) {
                // A parse failure is only printed, so nothing is sent, and the debug log below
                // still runs.
                e.printStackTrace();
            }
            LogHelper.logDebug(logTag, "Emit " + eventName + ": " + dataString);
        }
    }
}
