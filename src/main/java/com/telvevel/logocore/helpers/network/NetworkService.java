/*
 * Declares the main-game endpoints for Retrofit, each taking its full URL at call time through
 * @Url. POST methods send a prebuilt JSON RequestBody. Most methods return RxJava Observables,
 * which need the RxJava2 call adapter that RetrofitProvider registers; getFriendsSPStats alone
 * returns a Call.
 */
package com.telvevel.logocore.helpers.network;

import com.telvevel.logocore.models.responses.AuthResponse;
import com.telvevel.logocore.models.responses.ContentSyncResponse;
import com.telvevel.logocore.models.responses.FriendsResponse;
import com.telvevel.logocore.models.responses.KBGameDataResponse;
import com.telvevel.logocore.models.responses.MCGameDataResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Interface created for providing methods to access API endpoints using Retrofit.
 */
public interface NetworkService {

    @POST
    Observable<AuthResponse> authorizeUser(
            @Url String url,
            @Body RequestBody payload
    );

    @POST
    Observable<AuthResponse> deauthorizeUser(
            @Url String url,
            @Body RequestBody payload
    );

    @GET
    Call<FriendsResponse> getFriendsSPStats(
            @Url String url,
            @Query("device") String device,
            @Query("authToken") String authToken

    );

    /**
     * Typed as Object, so the reply is deserialized with no model; callers such as AuthManager
     * react only to completion or error.
     */
    @POST
    Observable<Object> updateFriendsData(
            @Url String url,
            @Body RequestBody payload
    );

    @POST
    Observable<MCGameDataResponse> updateMCGameData(
            @Url String url,
            @Body RequestBody payload
    );

    @POST
    Observable<KBGameDataResponse> updateKBGameData(
            @Url String url,
            @Body RequestBody payload
    );

    @POST
    Observable<Object> resetUserAccountFromServer(
            @Url String url,
            @Body RequestBody payload
    );

    /**
     * since goes out as a query string in whatever format the caller builds.
     */
    @GET
    Observable<ContentSyncResponse> syncContentData(
            @Url String url,
            @Query("since") String since
    );

    @POST
    Observable<Object> sendEvents(
            @Url String url,
            @Body RequestBody payload
    );
}
