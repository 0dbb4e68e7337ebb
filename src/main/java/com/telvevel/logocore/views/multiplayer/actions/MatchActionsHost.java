package com.telvevel.logocore.views.multiplayer.actions;

/**
 * What the screen listing one group's matches shares with others: the tag it is shown under, and
 * the listener the match list calls after starting an action from a row.
 */
public final class MatchActionsHost {

    public static final String FRAGMENT_TAG = "MatchActionsFragment";

    private MatchActionsHost() {
    }

    public interface MatchActionListener {
        void onMatchAction();
    }
}
