/*
 * Fetches multiplayer data from the backend: all matches, a page of opponent matches, and the
 * friend list. Each request waits for device info, sends it as a JSON string with the saved auth
 * token through MPNetworkService, and enqueues a Retrofit Call. Successes pass the body, or part
 * of it, to the callback; unsuccessful responses and failures go to NetworkErrorHandler, and
 * failures are also recorded in Crashlytics. Only the paged fetch needs an instance, because
 * OpponentMatchesCallback takes its activity from it.
 */
package com.telvevel.logocore.helpers.network;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.multiplayer.MPFriend;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.multiplayer.responses.MPFriendsResponse;
import com.telvevel.logocore.models.responses.MatchesResponse;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MultiplayerService {

    /**
     * Package-private so OpponentMatchesCallback can read it when the response arrives; when it is
     * null, fetchOpponentMatches sends nothing.
     */
    Activity activity;
    public static final String TAG = "p";

    public MultiplayerService(Activity activity) {
        this.activity = activity;
    }

    /**
     * Static and context-based, so it needs no instance. The callback is used without a null
     * check.
     */
    public static void fetchMatches(Context context, AuthManager.ResultCallback<MatchesResponse> callback) {
        DeviceInfo.getInstance(deviceInfo -> {
            Call<MatchesResponse> request = RetrofitProvider.getRetrofit()
                    .create(MPNetworkService.class)
                    .getMatches(ApiEndpoints.matchesUrl,
                            deviceInfo.toJsonString(),
                            GamePrefs.getAuthToken());

            request.enqueue(new Callback<MatchesResponse>() {
                @Override
                public void onResponse(Call<MatchesResponse> call, Response<MatchesResponse> response) {
                    if (response.isSuccessful()) {
                        MatchesResponse responseObject = response.body();
                        // Only the opponent-match count is logged; the callback receives the whole
                        // response.
                        LogHelper.logDebug(TAG, "Response size: " + responseObject.getOpponentMatches().size());
                        callback.onSuccess(responseObject);
                    } else {
                        NetworkErrorHandler.handleErrorResponse(context, response, callback);
                    }
                }

                @Override
                public void onFailure(Call<MatchesResponse> call, Throwable throwable) {
                    NetworkErrorHandler.showNetworkError(context, throwable, callback);
                    // Only transport failures reach Crashlytics; unsuccessful HTTP responses are
                    // left to NetworkErrorHandler.
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                }
            });
        });
    }

    /**
     * Requests one page, with offset and count sent as decimal strings: offset 20 and count 10
     * become "20" and "10". With no activity, nothing is sent and the callback never fires.
     */
    public void fetchOpponentMatches(int offset, int count, String group, AuthManager.ResultCallback<ArrayList<OpponentMatch>> callback) {
        if (activity != null) {
            DeviceInfo.getInstance(deviceInfo -> {
                Call<MatchesResponse> request = RetrofitProvider.getRetrofit()
                        .create(MPNetworkService.class)
                        .getMatchesFindBy(ApiEndpoints.matchesFindByUrl,
                                deviceInfo.toJsonString(),
                                GamePrefs.getAuthToken(),
                                offset + "",
                                count + "",
                                group);

                // The service itself is passed so that errors are shown against its activity.
                request.enqueue(new OpponentMatchesCallback(this, callback));
            });
        }
    }

    /**
     * Uses the same friends URL as the Facebook upload in AuthManager, but as a GET through
     * MPNetworkService, and hands back only the friend list from the response.
     */
    public static void fetchFriends(Context context, AuthManager.ResultCallback<ArrayList<MPFriend>> callback) {
        DeviceInfo.getInstance(deviceInfo -> {
            String authToken = GamePrefs.getAuthToken();

            Call<MPFriendsResponse> request = RetrofitProvider.getRetrofit()
                    .create(MPNetworkService.class)
                    .getFriends(ApiEndpoints.friendsUrl,
                            deviceInfo.toJsonString(),
                            authToken);

            request.enqueue(new Callback<MPFriendsResponse>() {
                @Override
                public void onResponse(Call<MPFriendsResponse> call, Response<MPFriendsResponse> response) {
                    if (response.isSuccessful()) {
                        MPFriendsResponse mpFriendsResponse = response.body();
                        callback.onSuccess(mpFriendsResponse.getFriends());
                    } else {
                        NetworkErrorHandler.handleErrorResponse(context, response, callback);
                    }
                }

                @Override
                public void onFailure(Call<MPFriendsResponse> call, Throwable throwable) {
                    NetworkErrorHandler.showNetworkError(context, throwable, callback);
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                }
            });
        });
    }

}
