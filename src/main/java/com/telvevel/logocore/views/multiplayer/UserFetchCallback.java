package com.telvevel.logocore.views.multiplayer;

import com.telvevel.logocore.models.user.User;

import n.b;
import n.d_2;
import n.r;

/**
 * Result handler for the user fetch started by MatchesFragment.
 */
class UserFetchCallback implements d_2<User> {

    final MatchesFragment owner;

    UserFetchCallback(MatchesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(b<User> call, r<User> response) {
        // Ignored once the screen is no longer showing.
        if (!owner.isUiReady()) {
            return;
        }

        if (response.e()) {
            owner.user = response.a();
            User.getInstance().updateFrom(owner.user);
            User.getInstance().dispatchUserUpdated();
            // Matches load here only when loadUser found no cached user.
            if (!owner.userLoaded) {
                owner.userLoaded = true;
                owner.loadMatches();
                owner.updateProfile();
            }
        }
    }

    @Override
    public void a(b<User> call, Throwable t) {

    }
}
