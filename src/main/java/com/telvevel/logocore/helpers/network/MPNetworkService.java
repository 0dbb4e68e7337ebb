/*
 * Declares the multiplayer GET endpoints for Retrofit. Each method takes its full URL at call time
 * through @Url and sends the device info string and saved auth token as query parameters. Each
 * returns a Call that the caller must enqueue or execute; no RxJava adapter is involved.
 */
package com.telvevel.logocore.helpers.network;

import com.telvevel.logocore.models.multiplayer.responses.MPFriendsResponse;
import com.telvevel.logocore.models.multiplayer.responses.OpponentMatchesResponse;
import com.telvevel.logocore.models.responses.MatchesResponse;
import com.telvevel.logocore.models.user.User;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Interface created for providing methods to access Multiplayer related API endpoints using Retrofit.
 */
public interface MPNetworkService {
    @GET
    Call<User> getUser(
            @Url String url,
            @Query("device") String device,
            @Query("authToken") String authToken
    );

    @GET
    Call<MatchesResponse> getMatches(
            @Url String url,
            @Query("device") String device,
            @Query("authToken") String authToken
    );

    /**
     * offset and count are typed as strings, so callers convert numbers first, and group is sent
     * as given.
     */
    @GET
    Call<MatchesResponse> getMatchesFindBy(
            @Url String url,
            @Query("device") String device,
            @Query("authToken") String authToken,
            @Query("offset") String offset,
            @Query("count") String count,
            @Query("group") String group
    );

    @GET
    Call<OpponentMatchesResponse> getOpponentMatches(
            @Url String url,
            @Query("device") String device,
            @Query("authToken") String authToken
    );

    @GET
    Call<MPFriendsResponse> getFriends(
            @Url String url,
            @Query("device") String device,
            @Query("authToken") String authToken
    );
}
