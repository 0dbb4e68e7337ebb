/*
 * Handles the reply to a paged opponent-match request. A successful body yields just its
 * opponent-match list to the caller's callback. Unsuccessful responses and failures are reported
 * through NetworkErrorHandler against the owning service's activity, and failures are also
 * recorded in Crashlytics.
 */
package com.telvevel.logocore.helpers.network;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.responses.MatchesResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class OpponentMatchesCallback implements Callback<MatchesResponse> {
	final MultiplayerService outer;
	/**
	 * Declared as a raw type, so the opponent-match list is passed unchecked; the caller supplies
	 * a callback that expects an ArrayList of OpponentMatch.
	 */
	final AuthManager.ResultCallback callback;
	
	OpponentMatchesCallback(MultiplayerService outer, AuthManager.ResultCallback callback) {
		this.outer = outer;
		this.callback = callback;
	}
	
	@Override
	public void onResponse(Call<MatchesResponse> call, Response<MatchesResponse> response) {
		if (response.isSuccessful()) {
			MatchesResponse matchesResponse = response.body();
			callback.onSuccess(matchesResponse.getOpponentMatches());
		} else {
			NetworkErrorHandler.handleErrorResponse(this.outer.activity, response, callback);
		}
	}
	
	@Override
	public void onFailure(Call<MatchesResponse> call, Throwable throwable) {
		NetworkErrorHandler.showNetworkError(this.outer.activity, throwable, callback);
		FirebaseCrashlytics.getInstance().recordException(throwable);
	}
}
