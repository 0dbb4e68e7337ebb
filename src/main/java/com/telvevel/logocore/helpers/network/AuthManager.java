/*
 * Signs the player in or out against the backend and brings the local user, game data and
 * multiplayer connection into line. signIn and signInAsGuest wait for device info, show a
 * connecting dialog and post an authorize or deauthorize request on an io thread.
 * handleAuthResponse turns the reply into local state and an AuthResult. The observer from
 * createAuthObserver then, on the main thread, syncs game data, closes the dialog, reconnects the
 * socket in multiplayer mode and calls back. Static helpers upload Facebook friends and fetch
 * friends' stats.
 */
package com.telvevel.logocore.helpers.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.helpers.sync.SyncManager;
import com.telvevel.logocore.helpers.sync.UsersSynchronizer;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.responses.AuthResponse;
import com.telvevel.logocore.models.responses.AuthResult;
import com.telvevel.logocore.models.responses.FriendsResponse;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.types.Friend;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.BackgroundTaskObserver;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.views.MainActivity;

import com.telvevel.logocore.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthManager {

    public static final String TAG = "s";
    /**
     * Set by authorizeInternal before a request and cleared by the auth observer's onComplete or
     * onError; while true, authorizeInternal returns at once. signInAsGuest neither reads nor sets
     * it.
     */
    private boolean authInProgress = false;

    private static AuthManager instance;
    /**
     * Lazily created single instance; the authInProgress flag lives on it, so callers share that
     * flag only by going through this method.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    /**
     * Runs inside the flatMap on the io thread that delivered the reply, so the user, game data
     * and prefs updates below happen off the main thread. Emits one AuthResult and then completes,
     * or errors on a null reply.
     */
    private Observable<AuthResult> handleAuthResponse(Activity activity,
                                                      String via,
                                                      AuthResponse response) {
        return Observable.create(e -> {
            if (response != null) {
                LogHelper.logDebug(TAG, "Authorize user response: " + response);

                String userId = User.getInstance().getId();
                User responseUser = response.getUser();

                // If logged in using a different account, reset the user and game data
                boolean isUserChanged = !responseUser.getId().equals(userId);
                // Moving away from the "default" id resets nothing: a local "default" with reply
                // id "u7" gives isUserChanged true but keeps the local data for updateFrom. A
                // local "u3" with reply "u7" resets game data and user first, and equal ids skip
                // both.
                if (isUserChanged && !userId.equals("default")) {
                    GameData.getInstance().reset();
                    User.getInstance().reset();
                }

                // Update the local user and pass its id to the tracker
                User.getInstance().updateFrom(response.getUser());
                // The activity must provide a tracker (every BaseActivity does, the standalone
                // multiplayer one too), or the cast throws and the chain errors.
                AnalyticsTracker tracker = ((AnalyticsTracker.TrackerProvider) activity).getTracker();
                if (tracker != null) {
                    tracker.setUserId(responseUser.getId());
                }

                // Save the authentication credentials
                GamePrefs.setAuthToken(response.getAuthToken());
                // Both values are saved before the observer runs, so its GamePrefs.getAuthToken()
                // sees the new token; via records the route, which is "guest" on the guest path.
                GamePrefs.setAuthVia(via);

                // isUserChanged is passed as computed, so it is also true for a first sign-in from
                // "default", and the observer fires onUserChanged even though nothing was reset.
                AuthResult result = new AuthResult(response.getUser(), isUserChanged);
                e.onNext(result);
                e.onComplete();
            } else {
                // This goes to the observer's onError, which closes the dialog, shows the network
                // error and clears authInProgress.
                e.onError(new Throwable("Response is null!"));
            }
        });
    }

    private void authorizeInternal(Activity activity, String via, String token,
                                   String prevAuthToken, boolean forceSync,
                                   DeviceInfo deviceInfo, ProgressDialog dialog,
                                   ResultCallback<AuthResult> callback) {

        // A call made while another is running is dropped: its dialog is closed and its callback
        // never fires.
        if (authInProgress) {
            if (dialog != null) {
                dismissSafely(dialog);
            }
            return;
        }
        authInProgress = true;

        // Request authorization, then handle the response
        Observable<AuthResponse> observable = AuthManager.requestAuthorization(via, token, prevAuthToken, deviceInfo);
        // subscribeOn puts the request and handleAuthResponse on an io thread; observeOn moves the
        // observer to the main thread, where dialogs and activities may be touched.
        observable.flatMap((Function<AuthResponse, ObservableSource<AuthResult>>) e ->
                        handleAuthResponse(activity, via, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createAuthObserver(activity, dialog, forceSync, callback));
    }

    /**
     * The previous user's data is synced with the old token before authorizing only when
     * fromOnStart is true and that token is stored. The old token is sent as prevAuthToken in both
     * branches.
     */
    public void signIn(Activity activity, String via, String token,
                       boolean fromOnStart, boolean forceSync, ResultCallback<AuthResult> callback) {

        DeviceInfo.getInstance(deviceInfo -> {
            ProgressDialog progressDialog = createProgressDialog(activity);
            String prevAuthToken = GamePrefs.getPreviousUserAuthToken();
            if (!TextUtils.isEmpty(prevAuthToken) && fromOnStart) {
                // Sync the previous user's data first
                syncThenDismiss(activity, prevAuthToken, null, false, () -> {
                    if (activity instanceof MainActivity && !activity.isFinishing()) {
                        ((SyncManager.SyncCallback) activity).onSyncFinished();
                    }

                    // Authorize the user
                    authorizeInternal(activity, via, token, prevAuthToken, forceSync,
                            deviceInfo, progressDialog, callback);
                });
            } else {
                // Authorize the user
                authorizeInternal(activity, via, token, prevAuthToken, forceSync,
                        deviceInfo, progressDialog, callback);
            }
        });
    }

    /**
     * Sends the current token to the deauthorize endpoint and handles the reply like a login with
     * via "guest", so the returned user and token replace the local ones. It always uses forceSync
     * false.
     */
    public void signInAsGuest(Activity activity, ResultCallback<AuthResult> callback) {
        DeviceInfo.getInstance(deviceInfo -> {
            ProgressDialog dialog = createProgressDialog(activity);
            String prevAuthToken = GamePrefs.getAuthToken();
            requestDeauthorization(prevAuthToken, deviceInfo).
                    flatMap((Function<AuthResponse, ObservableSource<AuthResult>>) e ->
                            handleAuthResponse(activity, "guest", e))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(createAuthObserver(activity, dialog,
                            false, callback));
        });
    }

    /**
     * In onNext the order is: the user-changed notice, a game-data sync with the just-saved token,
     * then success, either directly or after the socket reconnects. The sync is not awaited, so
     * onSuccess can arrive before the sync finishes and before the dialog closes.
     */
    private Observer<? super AuthResult> createAuthObserver(Activity activity,
                                                            ProgressDialog dialog,
                                                            boolean forceSync,
                                                            ResultCallback<AuthResult> callback) {
        return new BackgroundTaskObserver<AuthResult>() {
            @Override
            public void onNext(AuthResult result) {
                super.onNext(result);
                // The listener call and the USER_CHANGED event both need a live activity that
                // implements User.UserDataListener; otherwise neither happens.
                if (result.isUserChanged() && activity instanceof User.UserDataListener
                        && AppUtils.isActivityAlive(activity)) {
                    ((User.UserDataListener) activity).onUserChanged();
                    EventBus.post(GameEvent.USER_CHANGED);
                }

                // Sync the game data
                String currentToken = GamePrefs.getAuthToken();
                SyncManager.SyncCallback syncCallback = null;
                // Only a MainActivity that is not finishing gets the sync-finished callback; other
                // activities still sync, just without one.
                if (activity instanceof MainActivity && !activity.isFinishing()) {
                    syncCallback = (SyncManager.SyncCallback) activity;
                }
                syncThenDismiss(activity, currentToken, dialog, forceSync, syncCallback);

                // In multiplayer mode, reconnect before reporting success
                if (ConfigManager.getInstance().isMultiplayerModeActive()) {
                    SocketManager.getInstance().disconnect(false);
                    SocketManager.getInstance().connect(activity, () -> {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // handleAuthResponse completes right after its one item, so this runs as soon as
                // onNext returns, while the sync and any socket reconnect may still be running.
                authInProgress = false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // No onComplete follows an error, so the flag must be cleared here too; the
                // callback is handed to NetworkErrorHandler.
                if (AppUtils.isActivityAlive(activity)
                        && dialog != null && dialog.isShowing()) {
                    dismissSafely(dialog);
                }
                NetworkErrorHandler.showNetworkError(activity, e, callback);
                authInProgress = false;
            }

        };
    }

    /**
     * Builds the authorize body. The local user profile is added only while its id is "default",
     * so a profile built before any sign-in travels with the request.
     */
    private static Observable<AuthResponse> requestAuthorization(
            String via,
            String token,
            String prevAuthToken,
            DeviceInfo deviceInfo) {

        Map<String, Object> payload = new androidx.collection.ArrayMap<>();
        payload.put("via", via);
        payload.put("token", token);
        payload.put("prevAuthToken", prevAuthToken);
        payload.put("device", deviceInfo.toJsonObject());

        User user = User.getInstance();
        if (user.getId().equals("default")) {
            payload.put("user", user.toJsonObject());
        }

        LogHelper.logDebug(TAG, "Authorize user request!");
        LogHelper.logDebug(TAG, "Via: " + via);
        // Empty or null tokens are logged as they are and any other token is masked: "" prints
        // empty, while "abc" prints "***".
        LogHelper.logDebug(TAG, "Token: " + (TextUtils.isEmpty(token) ? token : "***"));
        LogHelper.logDebug(TAG, "PrevAuth: " + (TextUtils.isEmpty(prevAuthToken) ? prevAuthToken : "***"));
        LogHelper.logDebug(TAG, "Device: " + deviceInfo.toJsonString());

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(payload).toString()
        );

        // The returned Observable is cold, so nothing is sent until the chain in authorizeInternal
        // subscribes.
        return RetrofitProvider.getRetrofit().create(NetworkService.class)
                .authorizeUser(ApiEndpoints.authUrl, body);
    }

    private static Observable<AuthResponse> requestDeauthorization(String token, DeviceInfo deviceInfo) {

        Map<String, Object> payload = new androidx.collection.ArrayMap<>();
        payload.put("authToken", token);
        payload.put("device", deviceInfo.toJsonObject());

        LogHelper.logDebug(TAG, "Deauthorize user request!");
        LogHelper.logDebug(TAG, "Token: " + (TextUtils.isEmpty(token) ? token : "***"));
        LogHelper.logDebug(TAG, "Device: " + deviceInfo.toJsonString());

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(payload).toString()
        );

        return RetrofitProvider.getRetrofit().create(NetworkService.class)
                .deauthorizeUser(ApiEndpoints.deauthUrl, body);
    }

    /**
     * Success is judged at completion, not by an emitted item: the callback, if any, gets null,
     * and then FACEBOOK_FRIENDS_DATA_UPDATED is posted. Failures, including a missing token, show
     * a network error and are recorded in Crashlytics.
     */
    public static void updateFacebookFriends(Context context, String facebookToken, ResultCallback<Void> callback) {
        DeviceInfo.getInstance(deviceInfo -> sendFacebookFriends(facebookToken, deviceInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BackgroundTaskObserver<Object>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        EventBus.post(GameEvent.FACEBOOK_FRIENDS_DATA_UPDATED);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        NetworkErrorHandler.showNetworkError(context, e, callback);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }));
    }

    /**
     * Uses a Call, whose callbacks Retrofit runs on the main thread on Android. On success the
     * list is saved to prefs before the callback gets it; the callback is used without a null
     * check, so it must not be null.
     */
    public static void fetchFriendStats(Context context, ResultCallback<ArrayList<Friend>> callback) {
        DeviceInfo.getInstance(deviceInfo -> {
            String authToken = GamePrefs.getAuthToken();

            RetrofitProvider.getRetrofit()
                    .create(NetworkService.class)
                    .getFriendsSPStats(ApiEndpoints.friendsSpStatsUrl,
                            deviceInfo.toJsonString(),
                            authToken)
                    .enqueue(new Callback<FriendsResponse>() {
                        @Override
                        public void onResponse(Call<FriendsResponse> call,
                                               Response<FriendsResponse> response) {
                            if (response.isSuccessful()) {
                                FriendsResponse friendsResponse = response.body();
                                ArrayList<Friend> latestFriendsList = friendsResponse.getFriendsList();
                                GamePrefs.saveFriends(latestFriendsList);
                                callback.onSuccess(latestFriendsList);
                            } else {
                                NetworkErrorHandler.handleErrorResponse(context, response, callback);
                            }
                        }

                        @Override
                        public void onFailure(Call<FriendsResponse> call, Throwable throwable) {
                            NetworkErrorHandler.showNetworkError(context, throwable, callback);
                        }
                    });
        });
    }

    /**
     * An empty or null token fails at once with an error Observable, without building a request.
     */
    private static Observable<Object> sendFacebookFriends(String facebookToken, DeviceInfo deviceInfo) {
        if (TextUtils.isEmpty(facebookToken)) {
            LogHelper.logErrorMessage(TAG, "Facebook Access Token is not present!");
            return Observable.error(new Throwable("Facebook Access Token is not present!"));
        } else {
            Map<String, Object> payload = new androidx.collection.ArrayMap<>();
            payload.put("via", "facebook");
            payload.put("token", facebookToken);
            payload.put("authToken", GamePrefs.getAuthToken());
            payload.put("device", deviceInfo.toJsonObject());

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    new JSONObject(payload).toString()
            );

            return RetrofitProvider.getRetrofit().create(NetworkService.class)
                    .updateFriendsData(ApiEndpoints.friendsUrl, body);
        }
    }

    /**
     * Returns null when the activity is not alive, which is why every dismissal checks for null.
     * The dialog is shown before its transparent background and its layout are set.
     */
    private static ProgressDialog createProgressDialog(Activity activity) {
        ProgressDialog dialog = null;
        if (AppUtils.isActivityAlive(activity)) {
            dialog = new ProgressDialog(activity);
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.layoutConnectingPlz);
        }
        return dialog;
    }

    /**
     * Keeps a failing dismiss from crashing the caller; only IllegalArgumentException is reported
     * to Crashlytics.
     */
    private static void dismissSafely(ProgressDialog dialog) {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException iae) {
            FirebaseCrashlytics.getInstance().recordException(iae);
        } catch (Exception e) {
            // Other dismiss failures are ignored
        }
    }

    /**
     * When the sync reports completion, syncCallback runs first, and then the dialog is closed if
     * it is still showing on a live activity. Either argument may be null.
     */
    private static void syncThenDismiss(Activity activity, String token, ProgressDialog dialog, boolean forceSync, SyncManager.SyncCallback syncCallback) {
        UsersSynchronizer.syncUserData(activity, token, forceSync,
                () -> {
                    if (syncCallback != null) {
                        syncCallback.onSyncFinished();
                    }
                    if (AppUtils.isActivityAlive(activity)
                            && dialog != null && dialog.isShowing()) {
                        dismissSafely(dialog);
                    }
                });
    }

    public boolean isAuthInProgress() {
        return authInProgress;
    }

    /**
     * Result contract shared by the network helpers; on failure the callback is handed to
     * NetworkErrorHandler.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onError(String message);
    }
}
