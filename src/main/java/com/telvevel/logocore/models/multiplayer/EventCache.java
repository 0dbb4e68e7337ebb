/*
 * Holds pending multiplayer events in four lists (server messages, match invites, cancelled
 * matches and finished matches) inside one lazily created shared instance. Store methods append an
 * event unless one with the same key is already queued. processPendingEvents shows a dialog for
 * the head of the highest-priority non-empty list but removes nothing. The same event is therefore
 * shown again on each call until the matching remove method is called with its id or code.
 */
package com.telvevel.logocore.models.multiplayer;

import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.views.dialogs.DialogHelper;

import java.util.ArrayList;
import java.util.ListIterator;

public class EventCache {


    private static EventCache instance;
    private ArrayList<MatchInviteObject> matchInvites = new ArrayList<>();
    private ArrayList<MatchCancelObject> cancelledMatches = new ArrayList<>();
    private ArrayList<MatchFinishedObject> finishedMatches = new ArrayList<>();
    private ArrayList<ServerMessage> serverMessages = new ArrayList<>();

    /**
     * Created on the first call and reused afterwards.
     */
    public static EventCache getInstance() {
        if (instance == null) {
            instance = new EventCache();
        }
        return instance;
    }

    /**
     * Priority is server messages, then invites, then cancellations, then finished matches, and at
     * most one dialog is shown per call. With one message and two invites queued, the message
     * dialog appears; once that message is removed, the next call shows the first invite.
     */
    public void processPendingEvents(FragmentManager fragment) {
        if (serverMessages.size() > 0) {
            DialogHelper.showServerMessageDialog(fragment, serverMessages.get(0));
        } else if (matchInvites.size() > 0) {
            DialogHelper.showMatchInviteDialog(fragment, matchInvites.get(0));
        } else if (cancelledMatches.size() > 0) {
            DialogHelper.showMatchCancelledDialog(fragment, cancelledMatches.get(0));
        } else if (finishedMatches.size() > 0) {
            DialogHelper.showMpFinishedDialog(fragment, finishedMatches.get(0));
        }
    }

    /**
     * Removes every queued entry whose match id equals match_id; the iterator's remove deletes
     * entries during the loop without a ConcurrentModificationException.
     */
    public void removeCancelledMatch(String match_id) {
        ListIterator<MatchCancelObject> cancelledMatchIterator = cancelledMatches.listIterator();

        while (cancelledMatchIterator.hasNext()) {
            MatchCancelObject next = cancelledMatchIterator.next();
            if (next.getMatch().getId().equals(match_id)) {
                cancelledMatchIterator.remove();
            }
        }
    }

    /**
     * Finished matches and invites are keyed by the opponent match id, not by getMatch as
     * cancellations are.
     */
    public void removeFinishedMatch(String match_id) {
        ListIterator<MatchFinishedObject> finishedMatchIterator = finishedMatches.listIterator();

        while (finishedMatchIterator.hasNext()) {
            MatchFinishedObject next = finishedMatchIterator.next();
            if (next.getOpponentMatch().getId().equals(match_id)) {
                finishedMatchIterator.remove();
            }
        }
    }

    public void removeMatchInvite(String match_id) {
        ListIterator<MatchInviteObject> matchInviteIterator = matchInvites.listIterator();

        while (matchInviteIterator.hasNext()) {
            MatchInviteObject next = matchInviteIterator.next();
            if (next.getOpponentMatch().getId().equals(match_id)) {
                matchInviteIterator.remove();
            }
        }
    }

    /**
     * Server messages are keyed by their numeric code rather than a string id.
     */
    public void removeServerMessage(int id) {
        ListIterator<ServerMessage> serverMessageIterator = serverMessages.listIterator();

        while (serverMessageIterator.hasNext()) {
            ServerMessage next = serverMessageIterator.next();
            if (next.getCode() == id) {
                serverMessageIterator.remove();
            }
        }
    }

    /**
     * Duplicates are dropped: if an entry with the same match id is already queued, the new object
     * is ignored and the first one kept.
     */
    public void storeCancelledMatch(MatchCancelObject matchCancelObject) {
        for (MatchCancelObject cancelledMatch : cancelledMatches) {
            if (cancelledMatch.getMatch().getId().equals(matchCancelObject.getMatch().getId())) {
                return;
            }
        }

        cancelledMatches.add(matchCancelObject);
    }

    public void storeFinishedMatch(MatchFinishedObject matchFinishedObject) {
        for (MatchFinishedObject finishedMatch : finishedMatches) {
            if (finishedMatch.getOpponentMatch().getId().equals(matchFinishedObject.getOpponentMatch().getId())) {
                return;
            }
        }

        finishedMatches.add(matchFinishedObject);
    }

    public void storeMatchInvite(MatchInviteObject matchInviteObject) {
        for (MatchInviteObject matchInvite : matchInvites) {
            if (matchInvite.getOpponentMatch().getId().equals(matchInviteObject.getOpponentMatch().getId())) {
                return;
            }
        }

        matchInvites.add(matchInviteObject);
    }

    /**
     * A second message with an already queued code is discarded, so each code is shown once until
     * it is removed.
     */
    public void storeServerMessage(ServerMessage serverMessage) {
        for (ServerMessage message : serverMessages) {
            if (message.getCode() == serverMessage.getCode()) {
                return;
            }
        }

        serverMessages.add(serverMessage);
    }
}
