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

import d.e.a;

import app.resources.ResourceIds2;

import i.a.f_2;
import i.a.h_2;
import i.a.i_2;
import i.a.p.d_2;

import java.util.concurrent.CopyOnWriteArrayList;

import k.c0;
import k.w;

import org.json.JSONObject;

/**
 * Posts local game progress with the auth token, device and user, then applies the user and game
 * data the server sends back.
 */
public class UsersSynchronizer {
    /**
     * Body shape: {"data": ..., "authToken": ..., "device": ..., "user": ...}, sent as UTF-8 JSON.
     */
    private static c0 buildRequestBody(JSONObject gameData, String authToken, DeviceInfo deviceInfo) {
        a<String, Object> params = new a<>();
        params.put("data", gameData);
        params.put("authToken", authToken);
        params.put("device", deviceInfo.toJsonObject());
        params.put("user", User.getInstance().toJsonObject());

        JSONObject jsonData = new JSONObject(params);
        String jsonString = jsonData.toString();

        return c0.create(w.b("application/json; charset=utf-8"), jsonString);
    }

    /**
     * Runs once DeviceInfo is handed to the callback. The multiple-choice check is made at that
     * moment, and each mode uses its own builder, endpoint and response handler.
     */
    public static void syncUserData(final Context context, String authToken, final boolean canShowMessage, final SyncManager.SyncCallback callback) {
        DeviceInfo.getInstance(device -> {
            final f_2<Void> flow = ConfigManager.getInstance().isMultipleChoiceMode() ?
                    buildMCGameDataPayload()
                            .a((d_2<JSONObject, i_2<MCGameDataResponse>>)
                                    data -> sendMCGameData(data, authToken, device))
                            .a((d_2<MCGameDataResponse, i_2<Void>>)
                                    UsersSynchronizer::applyMCResponse) :
                    buildKBGameDataPayload()
                            .a((d_2<JSONObject, i_2<KBGameDataResponse>>)
                                    data -> sendKBGameData(data, authToken, device))
                            .a((d_2<KBGameDataResponse, f_2<Void>>)
                                    UsersSynchronizer::applyKBResponse);

            flow.b(i.a.t.a.b())
                    .a(i.a.m.b.a.a()).a(new BackgroundTaskObserver<Void>() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            onUserSyncDone(context, canShowMessage, callback);
                        }

                        // On error onUserSyncDone is skipped, so neither the callback nor
                        // USER_SYNC_COMPLETED fires.
                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            LogHelper.logErrorMessage("UsersSynchronizer", "User Sync Error: " + throwable);
                            NetworkErrorHandler.showNetworkError(context, throwable, null);
                        }
                    });
        });
    }

    private static f_2<JSONObject> buildMCGameDataPayload() {
        return f_2.a((h_2<JSONObject>) emitter -> {
            MCGameData gameData = GameData.getInstance().getMCGameData();

            // Logos with id -1 are not sent to the server
            for (MCPackData packData : gameData.getPackDataList()) {
                // CopyOnWriteArrayList iterates over a snapshot, so removing entries inside this
                // loop does not throw and every entry is still visited.
                CopyOnWriteArrayList<MCLogoData> logosList = packData.getCurrentAttempt().getLogos();
                for (final MCLogoData logo : logosList) {
                    if (logo.getId() == -1) {
                        logosList.remove(logo);
                    }
                }

            }

            String jsonString = GsonHelper.toJson2(gameData);
            JSONObject data = new JSONObject(jsonString);

            emitter.onNext(data);
            emitter.onComplete();
        });
    }

    /**
     * A null payload becomes an error rather than a request.
     */
    private static f_2<MCGameDataResponse> sendMCGameData(final JSONObject postData, String authTok, DeviceInfo deviceInfo) {
        if (postData == null) {
            return f_2.a(new Throwable("Data is null!"));
        }

        LogHelper.logDebug("UsersSynchronizer", "Data to send: " + postData.toString());

        c0 body = buildRequestBody(postData, authTok, deviceInfo);

        return RetrofitProvider.getRetrofit()
                .a(NetworkService.class)
                .updateMCGameData(ApiEndpoints.gameDataMcUrl, body);
    }

    /**
     * Completes without emitting anything, so the observer only gets onComplete, after the user
     * and game data are updated.
     */
    private static i_2<Void> applyMCResponse(MCGameDataResponse data) {
        return f_2.a((h_2<Void>) emitter -> {
            LogHelper.logInfo("UsersSynchronizer", "Data received: " + data);

            User user = data.getUser();
            User.getInstance().updateFrom(user);
            GameData.getInstance().updateMCGameData(data.getData());

            emitter.onComplete();
        });
    }

    private static f_2<JSONObject> buildKBGameDataPayload() {
        return f_2.a((h_2<JSONObject>) emitter -> {
            String jsonString = GsonHelper.toJson2(GameData.getInstance().getKBGameData());
            JSONObject data = new JSONObject(jsonString);

            emitter.onNext(data);
            emitter.onComplete();
        });
    }

    private static f_2<KBGameDataResponse> sendKBGameData(final JSONObject postData, String authTok, DeviceInfo deviceInfo) {
        if (postData == null) {
            return f_2.a(new Throwable("Data is null!"));
        }

        LogHelper.logDebug("UsersSynchronizer", "Data to send: " + postData.toString());

        c0 body = buildRequestBody(postData, authTok, deviceInfo);

        return RetrofitProvider.getRetrofit()
                .a(NetworkService.class)
                .updateKBGameData(ApiEndpoints.gameDataKbUrl, body);
    }

    private static f_2<Void> applyKBResponse(KBGameDataResponse data) {
        return f_2.a((h_2<Void>) emitter -> {
            LogHelper.logInfo("UsersSynchronizer", "Data received: " + data);

            User user = data.getUser();
            User.getInstance().updateFrom(user);
            GameData.getInstance().updateKBGameData(data.getData());

            emitter.onComplete();
        });
    }

    /**
     * The callback and the completion dialog require a MainActivity that is not finishing.
     * USER_SYNC_COMPLETED is posted in every case.
     */
    private static void onUserSyncDone(final Context context, boolean canShowMessage, final SyncManager.SyncCallback callback) {
        if (context instanceof MainActivity && !((Activity) context).isFinishing()) {
            if (callback != null) {
                callback.onSyncFinished();
            }

            if (canShowMessage) {
                DialogHelper.showWarning(context, ResourcesHelper.getString(ResourceIds2.SYNC_COMPLETED_MESSAGE));
            }
        }

        EventBus.post(GameEvent.USER_SYNC_COMPLETED);
    }
}
