/*
 * Lets only one dialog of this kind show at a time and queues the rest in arrival order. Static
 * fields shared by every subclass instance hold the showing dialog and a FIFO queue. show either
 * takes the free slot or queues the dialog along with its manager and tag. onDismiss frees the
 * slot and hands the oldest queued dialog to showSafely.
 */
package com.telvevel.logocore.views.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.R;

import java.util.LinkedList;

/*
Dialogs should only be opened when there is none open
Dialogs should be queued up, so that they all get their turn
 */
abstract public class QueuedDialogFragment extends BaseDialog {

    /**
     * Remembers the manager and tag from a deferred show call so the dialog can be shown later
     * with the same arguments.
     */
    public static class ShowRequest {

        public FragmentManager fragmentManager;
        public String tag;

        public ShowRequest(FragmentManager fragmentManager, String tag) {
            this.fragmentManager = fragmentManager;
            this.tag = tag;
        }
    }

    private static QueuedDialogFragment current = null;

    private ShowRequest request;
    private void setRequest(FragmentManager fragmentManager, String tag) {
        this.request = new ShowRequest(fragmentManager, tag);
    }
    private ShowRequest getRequest() {
        return this.request;
    }

    private static LinkedList<QueuedDialogFragment> queue = new LinkedList<>();

    public static boolean isAnyShowing() {
        return current != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Checked so that dismissing a dialog that never held the slot leaves the current one in
        // place; the queue still advances either way.
        if (current == this) {
            current = null;
        }

        if (queue.size() > 0) {
            QueuedDialogFragment next = queue.poll();
            ShowRequest request = next.getRequest();
            next.showSafely(request.fragmentManager, request.tag);
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        this.setRequest(fragmentManager, tag);

        if (current == null) {
            current = this;
            super.show(fragmentManager, tag);
        } else {
            queue.add(this);
        }
    }
}
