/*
 * Retrofit callback that passes the matches from a successful response to the owning
 * RematchDialog's showMatches. Unsuccessful responses and network failures do nothing, so the
 * dialog's loading state stays as it was.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import com.telvevel.logocore.models.multiplayer.responses.OpponentMatchesResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MatchesCallback implements Callback<OpponentMatchesResponse> {
    final RematchDialog owner;

    MatchesCallback(RematchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<OpponentMatchesResponse> call, Response<OpponentMatchesResponse> response) {
        if (response.isSuccessful()) {
            OpponentMatchesResponse responseData = response.body();
            owner.showMatches(responseData.getMatches());
        }
    }

    @Override
    public void onFailure(Call<OpponentMatchesResponse> call, Throwable t) {
    }
}
