package com.telvevel.logocore.views.multiplayer.dialogs;

import com.telvevel.logocore.models.multiplayer.responses.OpponentMatchesResponse;

import n.b;
import n.d_2;
import n.r;

/**
 * Result callback for the opponent matches request. Only a response passing the check reaches the
 * owner. Failures leave the dialog as it is, with the progress bar still shown.
 */
class MatchesCallback implements d_2<OpponentMatchesResponse> {
    final RematchDialog owner;

    MatchesCallback(RematchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void a(b<OpponentMatchesResponse> call, r<OpponentMatchesResponse> response) {
        if (response.e()) {
            OpponentMatchesResponse responseData = response.a();
            owner.showMatches(responseData.getMatches());
        }
    }

    @Override
    public void a(b<OpponentMatchesResponse> call, Throwable t) {
    }
}
