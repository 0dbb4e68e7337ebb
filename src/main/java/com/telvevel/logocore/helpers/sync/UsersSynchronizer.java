/*
 * Uploads the player's game progress together with the auth token, device info and user profile,
 * then applies the server's returned user and game data locally. syncUserData waits for
 * DeviceInfo, then picks the multiple-choice or keyboard flow from ConfigManager. Each flow builds
 * a JSON payload from GameData, posts it through Retrofit and copies the response into the User
 * and GameData singletons. Work runs on the io scheduler and results arrive on the main thread:
 * success calls onUserSyncDone, failure shows a network error.
 */
package com.telvevel.logocore.helpers.sync;

import android.app.Activity;
import android.content.Context;

import com.telvevel.logocore.helpers.DialogHelper;
import com.telvevel.logocore.helpers.GsonHelper;
import com.telvevel.logocore.helpers.network.NetworkErrorHandler;
import com.telvevel.logocore.helpers.network.NetworkService;
import com.telvevel.logocore.helpers.network.RetrofitProvider;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.responses.KBGameDataResponse;
import com.telvevel.logocore.models.responses.MCGameDataResponse;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.sync.MCLogoData;
import com.telvevel.logocore.models.sync.MCPackData;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.utils.BackgroundTaskObserver;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.MainActivity;

import androidx.collection.ArrayMap;

import com.telvevel.logocore.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONObject;

public class UsersSynchronizer {
    /**
     * Produces {"data", "authToken", "device", "user"}. User is read at call time, so the profile
     * sent is whatever is current when the request is built.
     */
    private static RequestBody buildRequestBody(JSONObject gameData, String authToken, DeviceInfo deviceInfo) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("data", gameData);
        params.put("authToken", authToken);
        params.put("device", deviceInfo.toJsonObject());
        params.put("user", User.getInstance().toJsonObject());

        JSONObject jsonData = new JSONObject(params);
        String jsonString = jsonData.toString();

        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
    }

    public static void syncUserData(final Context context, String authToken, final boolean canShowMessage, final SyncManager.SyncCallback callback) {
        DeviceInfo.getInstance(device -> {
            // The game mode is read once per call, after device info has arrived.
            final Observable<Void> flow = ConfigManager.getInstance().isMultipleChoiceMode() ?
                    buildMCGameDataPayload()
                            .flatMap((Function<JSONObject, ObservableSource<MCGameDataResponse>>)
                                    data -> sendMCGameData(data, authToken, device))
                            .flatMap((Function<MCGameDataResponse, ObservableSource<Void>>)
                                    UsersSynchronizer::applyMCResponse) :
                    buildKBGameDataPayload()
                            .flatMap((Function<JSONObject, ObservableSource<KBGameDataResponse>>)
                                    data -> sendKBGameData(data, authToken, device))
                            .flatMap((Function<KBGameDataResponse, Observable<Void>>)
                                    UsersSynchronizer::applyKBResponse);

            flow.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new BackgroundTaskObserver<Void>() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // Reached because the apply steps complete without emitting, so no
                            // onNext arrives. USER_SYNC_COMPLETED is posted only on this success
                            // path.
                            onUserSyncDone(context, canShowMessage, callback);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            LogHelper.logErrorMessage("UsersSynchronizer", "User Sync Error: " + throwable);
                            // A null payload, a failed request or an exception in any build or
                            // apply step ends here.
                            NetworkErrorHandler.showNetworkError(context, throwable, null);
                        }
                    });
        });
    }

    private static Observable<JSONObject> buildMCGameDataPayload() {
        return Observable.create((ObservableOnSubscribe<JSONObject>) emitter -> {
            MCGameData gameData = GameData.getInstance().getMCGameData();

            // Logos with id -1 are not sent to the server
            for (MCPackData packData : gameData.getPackDataList()) {
                // Removing inside the loop works because a CopyOnWriteArrayList iterator walks a
                // snapshot taken before the loop starts.
                CopyOnWriteArrayList<MCLogoData> logosList = packData.getCurrentAttempt().getLogos();
                for (final MCLogoData logo : logosList) {
                    if (logo.getId() == -1) {
                        logosList.remove(logo);
                    }
                }

            }

            // The Gson output is reparsed into a JSONObject, which buildRequestBody nests under
            // "data". A JSONException here goes to onError.
            String jsonString = GsonHelper.toJson(gameData);
            JSONObject data = new JSONObject(jsonString);

            emitter.onNext(data);
            emitter.onComplete();
        });
    }

    /**
     * Returns the Retrofit call's Observable; the request is made when flatMap subscribes to it.
     */
    private static Observable<MCGameDataResponse> sendMCGameData(final JSONObject postData, String authTok, DeviceInfo deviceInfo) {
        if (postData == null) {
            return Observable.error(new Throwable("Data is null!"));
        }

        LogHelper.logDebug("UsersSynchronizer", "Data to send: " + postData.toString());

        RequestBody body = buildRequestBody(postData, authTok, deviceInfo);

        return RetrofitProvider.getRetrofit()
                .create(NetworkService.class)
                .updateMCGameData(ApiEndpoints.gameDataMcUrl, body);
    }

    /**
     * Overwrites the local user and multiple-choice game data with the server's copies, then
     * completes with no value.
     */
    private static ObservableSource<Void> applyMCResponse(MCGameDataResponse data) {
        return Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            LogHelper.logInfo("UsersSynchronizer", "Data received: " + data);

            User user = data.getUser();
            User.getInstance().updateFrom(user);
            GameData.getInstance().updateMCGameData(data.getData());

            emitter.onComplete();
        });
    }

    /**
     * Serializes the whole keyboard game data without the id filtering done in the multiple-choice
     * payload.
     */
    private static Observable<JSONObject> buildKBGameDataPayload() {
        return Observable.create((ObservableOnSubscribe<JSONObject>) emitter -> {
            String jsonString = GsonHelper.toJson(GameData.getInstance().getKBGameData());
            JSONObject data = new JSONObject(jsonString);

            emitter.onNext(data);
            emitter.onComplete();
        });
    }

    private static Observable<KBGameDataResponse> sendKBGameData(final JSONObject postData, String authTok, DeviceInfo deviceInfo) {
        if (postData == null) {
            return Observable.error(new Throwable("Data is null!"));
        }

        LogHelper.logDebug("UsersSynchronizer", "Data to send: " + postData.toString());

        RequestBody body = buildRequestBody(postData, authTok, deviceInfo);

        return RetrofitProvider.getRetrofit()
                .create(NetworkService.class)
                .updateKBGameData(ApiEndpoints.gameDataKbUrl, body);
    }

    /**
     * Same as applyMCResponse, but writes the keyboard game data.
     */
    private static Observable<Void> applyKBResponse(KBGameDataResponse data) {
        return Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            LogHelper.logInfo("UsersSynchronizer", "Data received: " + data);

            User user = data.getUser();
            User.getInstance().updateFrom(user);
            GameData.getInstance().updateKBGameData(data.getData());

            emitter.onComplete();
        });
    }

    /**
     * The callback and the completion dialog run only when the context is a MainActivity that is
     * not finishing. The event bus post happens either way.
     */
    private static void onUserSyncDone(final Context context, boolean canShowMessage, final SyncManager.SyncCallback callback) {
        if (context instanceof MainActivity && !((Activity) context).isFinishing()) {
            if (callback != null) {
                callback.onSyncFinished();
            }

            if (canShowMessage) {
                DialogHelper.showWarning(context, ResourcesHelper.getString(R.string.SYNC_COMPLETED_MESSAGE));
            }
        }

        EventBus.post(GameEvent.USER_SYNC_COMPLETED);
    }
}
