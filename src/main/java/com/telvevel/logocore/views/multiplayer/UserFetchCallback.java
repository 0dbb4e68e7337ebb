/*
 * Applies a fetched user to the owning MatchesFragment and the shared User instance, loading
 * matches and the profile only on the first successful fetch.
 */
package com.telvevel.logocore.views.multiplayer;

import com.telvevel.logocore.models.user.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UserFetchCallback implements Callback<User> {

    final MatchesFragment owner;

    UserFetchCallback(MatchesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        // Responses that arrive after the view is gone are dropped.
        if (!owner.isUiReady()) {
            return;
        }

        if (response.isSuccessful()) {
            owner.user = response.body();
            User.getInstance().updateFrom(owner.user);
            User.getInstance().dispatchUserUpdated();
            // Skipped when the cached user already filled the list.
            if (!owner.userLoaded) {
                owner.userLoaded = true;
                owner.loadMatches();
                owner.updateProfile();
            }
        }
    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {

    }
}
