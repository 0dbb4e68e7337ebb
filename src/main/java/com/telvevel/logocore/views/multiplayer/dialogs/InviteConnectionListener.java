/*
 * Runs after the player accepts a match invite in MatchInviteDialog and the socket reports a
 * connection. It logs the choice. If the invite dialog's parent is attached, it connects again and
 * then shows the invitation dialog in a fragment manager picked from that parent. If the parent is
 * missing or detached, it hands the invite to the activity's MatchHost to show later. The invite
 * dialog is dismissed in both cases, but on the first path only after the second connection
 * callback runs.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.matchlist.MatchHost;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;

class InviteConnectionListener implements SocketManager.ConnectListener {

    final MatchInviteDialog invite;

    InviteConnectionListener(MatchInviteDialog i) {
        this.invite = i;
    }

    @Override
    public void onConnected() {

        LogHelper.logDebug(MatchInviteDialog.TAG2, "Invite object: " + invite.invite.toString());

        if (invite.getActivity() != null) {
            EventLogger.logEventParam(invite.getActivity(), "mp_challenge_request", "response", "play_now");
        }

        Fragment fragment = invite.getParentFragment();
        // A detached parent has no usable fragment managers, so the invite falls through to the
        // MatchHost path.
        if (fragment != null && fragment.isAdded()) {
            if (fragment instanceof MatchInviteDialog.InviteListener) {
                ((MatchInviteDialog.InviteListener)fragment).onChoice();
            }

            // The parent's own manager is used by default. A ResultDialogFragment parent uses its
            // own parent's manager instead, and an MPPlayFragment parent uses its child manager.
            FragmentManager fm = fragment.getFragmentManager();
            if (fragment instanceof ResultDialogFragment) {
                fm = fragment.getParentFragment().getFragmentManager();
            }
            final FragmentManager targetManager =
                    (fragment instanceof MPPlayFragment)
                    ? fragment.getChildFragmentManager()
                    : fm;

            // targetManager is final so the anonymous listener can capture it. The invite dialog
            // is dismissed only after the invitation dialog has been requested in this callback.
            SocketManager.getInstance().connect(invite.activity, true, new SocketManager.ConnectListener() {
                @Override
                public void onConnected() {
                    DialogHelper.showMpInvitationDialog(targetManager, invite.invite);
                    invite.dismissCurrent();
                }
            });
        } else {

            if (invite.activity instanceof MatchHost.MatchHostProvider) {
                MatchHost host = ((MatchHost.MatchHostProvider) invite.activity).getMatchHost();
                if (host != null) {
                    host.showMatchInviteDelayed(invite.invite);
                }
            }


            invite.dismissCurrent();

        }

    }

}
