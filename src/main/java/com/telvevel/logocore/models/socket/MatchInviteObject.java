/*
 * Describes a match invitation: the match, read from JSON "match", the creating player and an
 * invitation type. It is built either from a bare match id or from an opponent-joined event.
 */
package com.telvevel.logocore.models.socket;

import com.google.gson.annotations.SerializedName;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;

import java.io.Serializable;

@SuppressWarnings("unused")
public class MatchInviteObject implements Serializable {
    @SerializedName("match")
    public OpponentMatch opponentMatch;

    private MPPlayer creator;
    private InvitationType invitationType;

    /**
     * Sets only the match id; creator and invitationType stay null.
     */
    public MatchInviteObject(String matchId) {
        opponentMatch = new OpponentMatch();
        opponentMatch.setId(matchId);
    }

    /**
     * Copies the joined match into a new OpponentMatch through copyMatch, takes the joining player
     * as creator, and marks the invite OPPONENT_JOINED.
     */
    public MatchInviteObject(OpponentJoinedObject opponentJoinedObject) {
        opponentMatch = new OpponentMatch();
        opponentMatch.copyMatch(opponentJoinedObject.getMatch());
        creator = opponentJoinedObject.getPlayer();
        invitationType = InvitationType.OPPONENT_JOINED;
    }

    public MPPlayer getCreator() {
        return creator;
    }

    public InvitationType getInvitationType() {
        return invitationType;
    }

    public OpponentMatch getOpponentMatch() {
        return opponentMatch;
    }

    public void setCreator(MPPlayer creator) {
        this.creator = creator;
    }

    public void setInvitationType(InvitationType invitationType) {
        this.invitationType = invitationType;
    }

    public void setOpponentMatch(OpponentMatch opponentMatch) {
        this.opponentMatch = opponentMatch;
    }

    public enum InvitationType {
        DEFAULT_MATCH_INVITE, OPPONENT_JOINED
    }
}
