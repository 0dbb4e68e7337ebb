/*
 * Holds a serializable pair of match id and creator id, and can turn the pair into a shareable
 * invite link.
 */
package com.telvevel.logocore.models.socket;

import com.telvevel.logocore.helpers.DynamicLinkHelper;

import java.io.Serializable;

@SuppressWarnings("unused")
public class ChallengeRequestObject implements Serializable {
    private String matchId, creatorId;

    public String getCreatorId() {
        return creatorId;
    }

    /**
     * Returns nothing itself: DynamicLinkHelper.createShareLink builds the link from matchId and
     * creatorId and passes it to the callback.
     */
    public void getInviteLink(DynamicLinkHelper.ShortLinkCallback shortLinkCallback) {
        DynamicLinkHelper.createShareLink(matchId, creatorId, shortLinkCallback);
    }

    public String getMatchId() {
        return matchId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }
}
