/*
 * Reply carrying a list of matches under the JSON key "matches", read through getMatches.
 */
package com.telvevel.logocore.models.multiplayer.responses;

import com.telvevel.logocore.models.multiplayer.Match;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class OpponentMatchesResponse {
    private ArrayList<Match> matches;

    public ArrayList<Match> getMatches() {
        return matches;
    }
}
