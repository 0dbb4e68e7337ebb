/*
 * Base for match dialogs that stand for an event held in EventCache. Once such a dialog builds its
 * view, it removes its own event from the cache by id or code. When it is closed through
 * dismissAndProcessPending, it asks EventCache to process what is still pending. It inherits the
 * one-at-a-time rule of QueuedMatchDialog, so the order of dismissing and then processing matters.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.multiplayer.EventCache;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;

public class CachedEventDialog extends QueuedMatchDialog {

    @Override
    public void dismissCurrent() {
        super.dismissCurrent();
    }

    public void dismissAndProcessPending() {
        // Dismissing first frees the shared current-dialog slot; otherwise any non-server-message
        // dialog that processPendingEvents tries to show would be refused by
        // QueuedMatchDialog.showSafely.
        dismissCurrent();

        // Process pending events with the parent's child fragment manager
        Fragment fragment = this.getParentFragment();
        // Without a parent fragment there is no fragment manager to show on, so pending events are
        // not processed here.
        if(fragment != null) {
            EventCache.getInstance().processPendingEvents(fragment.getChildFragmentManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Remove the event shown by this dialog from the EventCache
        if(this instanceof MatchCancelDialog){
            // Each of these subclasses must be created with arguments, because getArguments() is
            // read without a null check. Only the stored object may be missing, and in that case
            // nothing is removed from the cache.
            MatchCancelObject cancel = (MatchCancelObject) getArguments().getSerializable("match_cancel_object");
            if(cancel != null) EventCache.getInstance().removeCancelledMatch(cancel.getMatch().getId());
        }

        if(this instanceof MatchInviteDialog){
            MatchInviteObject invite = (MatchInviteObject) getArguments().getSerializable("invite_object");
            if(invite != null) EventCache.getInstance().removeMatchInvite(invite.getOpponentMatch().getId());
        }

        if(this instanceof MatchFinishedDialog){
            MatchFinishedObject finished = (MatchFinishedObject) getArguments().getSerializable("match_finished_object");
            if(finished != null) EventCache.getInstance().removeFinishedMatch(finished.getOpponentMatch().getId());
        }

        if(this instanceof MessageDialog4){
            ServerMessage message = (ServerMessage) getArguments().getSerializable("message");
            if(message != null) EventCache.getInstance().removeServerMessage(message.getCode());
        }

        return view;
    }
}
