/*
 * Keeps at most one queued match dialog showing, through a static slot shared by every instance in
 * the process. A show request while another dialog holds the slot is refused and returns false.
 * Server messages are the exception: their tag is MessageDialog4's simple class name, and they
 * dismiss the current dialog and take its place. The slot is freed when its dialog is closed
 * through dismissCurrent or when the framework calls onDismiss.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.utils.LogHelper;

public class QueuedMatchDialog extends MatchDialog {
    /**
     * null means no queued dialog is showing.
     */
    private static QueuedMatchDialog currentDialog = null;

    private boolean isServerMessage(String tag) {
        // Matching is by tag, so a MessageDialog4 gets priority only if it is shown with its
        // simple class name as the tag. The tag must not be null while another dialog holds the
        // slot.
        if (tag.equals(MessageDialog4.class.getSimpleName())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean showSafely(FragmentManager manager, String tag) {
        if (currentDialog == null) {
            LogHelper.logDebug("TestMatchInvite", "Show Dialog: " + currentDialog);
            boolean result = super.showSafely(manager, tag);
            if (result) {
                // The slot is recorded only on success, so a failed show leaves it free. For
                // example, while an invite dialog is showing, a second invite gets false and is
                // not shown.
                currentDialog = this;
            }
            return result;
        } else {
            LogHelper.logDebug("TestMatchInvite", "Dialog is present in queue! " + currentDialog);
            // Handle Server messages with priority:
            boolean isServerMessage = isServerMessage(tag);
            if (isServerMessage) {
                currentDialog.dismissAllowingStateLoss();
                // Set before showing, so the displaced dialog cannot clear it; cleared again if showSafely returns false.
                currentDialog = this;
                boolean result = super.showSafely(manager, tag);
                if (!result && currentDialog == this) {
                    currentDialog = null;
                }
                return result;
            } else {
                return false;
            }
        }
    }

    public void dismissCurrent() {
        dismissAllowingStateLoss();
        LogHelper.logDebug("TestMatchInvite", "Dialog dismissed triggered! " + currentDialog);
        // This check keeps a dialog that a server message displaced from clearing its
        // replacement's slot.
        if (currentDialog == this) {
            currentDialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogHelper.logDebug("TestMatchInvite", "onDismiss called! " + currentDialog);
        if (currentDialog == this) {
            currentDialog = null;
        }
    }
}
