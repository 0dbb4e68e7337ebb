/*
 * Collects the player's stored like, dislike and first-attempt solve records from GamePrefs into
 * one JSON events payload. It posts that payload to the events endpoint in the background and
 * clears the stored events once the stream completes. The three public entry points all go through
 * syncEvents, which requires network availability and a 60-second interval kept in the static
 * lastSyncTime, shared by every instance. Only forceSyncEvents skips the interval. When there are
 * no events, createEventsPayload emits nothing, so postEvents is never called, but the flow still
 * completes.
 */
package com.telvevel.logocore.helpers.sync;

import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.helpers.network.NetworkService;
import com.telvevel.logocore.helpers.network.RetrofitProvider;
import com.telvevel.logocore.models.sync.MCLogoData;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.BackgroundTaskObserver;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;

import androidx.collection.ArrayMap;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsSynchronizer {
    private static final String TAG = "p";

    public interface EventsSynchronizerProvider {
        EventsSynchronizer getEventsSynchronizer();
    }

    /**
     * Seconds since the epoch at which the last sync was started. While it is 0,
     * secondsSinceLastSync returns the whole epoch time, so a non-forced sync passes the 60-second
     * check at once.
     */
    private static int lastSyncTime = 0;
    private static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static int secondsSinceLastSync() {
        return currentTimeSeconds() - lastSyncTime;
    }

    /**
     * Seeds the timer only while it is still 0 and leaves an existing time alone. After this call,
     * the first non-forced sync waits more than 60 seconds.
     */
    public void initLastSyncTime() {
        if (lastSyncTime == 0) {
            lastSyncTime = currentTimeSeconds();
        }
    }

    /**
     * Both this and syncEventsOnStart pass false, so they behave alike and are both held back by
     * the 60-second interval.
     */
    public void syncEventsIfDue() {
        syncEvents(false);
    }

    public void syncEventsOnStart() {
        syncEvents(false);
    }

    public void forceSyncEvents() {
        syncEvents(true);
    }

    /**
     * Reads GamePrefs when subscribed and builds {"events":[...]}. Each entry is {"event": name,
     * "params": {...}}: likes and dislikes carry an "ids" array, and solves carry an "answers"
     * object.
     */
    private static Observable<JSONObject> createEventsPayload() {
        return Observable.create((ObservableOnSubscribe<JSONObject>) emitter -> {
            JSONObject data = new JSONObject();
            boolean hasEvents = false;

            try {
                JSONArray events = new JSONArray();

                JSONObject likeObject = new JSONObject();
                JSONObject dislikeObject = new JSONObject();
                JSONObject solveObject = new JSONObject();

                JSONArray likedIds = GamePrefs.getLikedLogoIds();
                if (likedIds.length() > 0) {
                    JSONObject logoIds = new JSONObject();
                    logoIds.put("ids", likedIds);

                    likeObject.put("event", "like");
                    likeObject.put("params", logoIds);
                    events.put(likeObject);
                    hasEvents = true;
                }

                JSONArray dislikedIds = GamePrefs.getDislikedLogoIds();
                if (dislikedIds.length() > 0) {
                    JSONObject logoIds = new JSONObject();
                    logoIds.put("ids", dislikedIds);

                    dislikeObject.put("event", "dislike");
                    dislikeObject.put("params", logoIds);
                    events.put(dislikeObject);
                    hasEvents = true;
                }

                // A solve event is added only when at least one first-attempt answer exists. For
                // example, logos with ids 7 and 9 give answers {"7": a, "9": b}.
                JSONObject solvesJson = answersToJson(GamePrefs.getFirstAttemptPlayedLogos());
                if (solvesJson.length() != 0) {
                    JSONObject solves = new JSONObject();

                    solves.put("answers", solvesJson);
                    solveObject.put("event", "solve");
                    solveObject.put("params", solves);
                    events.put(solveObject);
                    hasEvents = true;
                }

                data.put("events", events);

            } catch (JSONException e) {
                LogHelper.logErrorMessage(TAG, "Error creating event json object " + e);
            }

            // With no events the stream completes without a value, so flatMap never calls
            // postEvents.
            if (hasEvents) {
                emitter.onNext(data);
            }

            emitter.onComplete();
        });
    }

    /**
     * Wraps the payload as {"data": payload} and returns the Retrofit call's Observable. A null
     * payload yields an immediate error instead.
     */
    private static Observable<Object> postEvents(JSONObject postData) {
        if (postData == null) {
            return Observable.error(new Throwable());
        }

        LogHelper.logDebug(AuthManager.TAG, "Events: Data to send: " + postData.toString());

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("data", postData);

        JSONObject jsonData = new JSONObject(params);
        String jsonString = jsonData.toString();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

        return RetrofitProvider.getRetrofit()
                .create(NetworkService.class)
                .sendEvents(ApiEndpoints.eventsUrl, body);
    }

    private static void syncEvents(boolean forceSync) {
        // Example: with lastSyncTime 1000 and now 1050, the difference is 50 and the sync is
        // skipped; at 1061 it is 61 and the sync runs.
        if (AppUtils.isNetworkAvailable() && (forceSync || secondsSinceLastSync() > 60)) {
            createEventsPayload()
                    .flatMap((Function<JSONObject, ObservableSource<?>>) EventsSynchronizer::postEvents)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new BackgroundTaskObserver<Object>() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            LogHelper.logDebug(AuthManager.TAG, "Events Sync completed!");
                            // Also runs when there was nothing to send, because completion arrives
                            // either way. On error this is skipped and the stored events stay for
                            // a later attempt.
                            GamePrefs.clearEvents();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
            // Set as soon as the request is started rather than when it succeeds, so an attempt
            // that fails still delays the next non-forced sync by 60 seconds.
            lastSyncTime = currentTimeSeconds();
        }
    }

    /**
     * Flattens every list in the map into one id-to-answer object and ignores the map's integer
     * keys. A repeated id keeps the last answer put for it.
     */
    private static JSONObject answersToJson(HashMap<Integer, ArrayList<MCLogoData>> answers) throws JSONException {
        JSONObject jsonAnswers = new JSONObject();

        for (HashMap.Entry<Integer, ArrayList<MCLogoData>> entry : answers.entrySet()) {
            ArrayList<MCLogoData> logos = entry.getValue();
            for (MCLogoData logo : logos) {
                jsonAnswers.put(logo.getId() + "", logo.getAnswer());
            }
        }

        return jsonAnswers;
    }
}
