/*
 * Shows a server message with a title, body, action button and close button. Outside taps and
 * cancelling are disabled, so only those two buttons close it. newInstance puts the message into
 * the arguments that onCreateView reads. Code 1011 makes the action button an update button that
 * opens the app's store page. An action of exitMp makes either button ask a parent MPPlayFragment
 * to reset its main activity before closing.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;

import com.telvevel.logocore.R;

/**
 * Simple message dialog shown for MP-related notices.
 */
public class MessageDialog4 extends CachedEventDialog {

    public MessageDialog4() {
        // Required empty public constructor
    }

    /**
     * Close the dialog.
     */
    private void closeDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * Notify MP screen that exit was triggered by dialog action.
     */
    private void notifyExit() {
        Fragment parent = getParentFragment();

        // Does nothing when the parent is missing or of another type.
        if (parent instanceof MPPlayFragment) {
            ((MPPlayFragment) parent).resetMainActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Disable dismissal for this message
        dialog2 = getDialog();
        // dialog2 is read after super.onCreateView. Together with setCancelable(false) below, this
        // blocks both outside taps and back presses.
        dialog2.setCanceledOnTouchOutside(false);

        setCancelable(false);

        View view = inflater.inflate(R.layout.dialog_message, container, false);
        TextView textTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView textMessage = (TextView) view.findViewById(R.id.message_text);
        TextView btnAction = (TextView) view.findViewById(R.id.action_button);
        LImageView btnClose = (LImageView) view.findViewById(R.id.close_button);

        // Needs the arguments set by newInstance under the message key; a dialog built without
        // them has no message to read.
        ServerMessage message = (ServerMessage) getArguments().getSerializable("message");
        textMessage.setText(message.getMessage());
        textTitle.setText(message.getTitle());

        if (message.getCode() == 1011) {
            btnAction.setText(ResourcesHelper.getString(R.string.update_app));
        }

        // Track if this message should trigger exit flow
        boolean isDisallowedAction = message.getAction().equals("exitMp");

        // Handle primary action
        btnAction.setOnClickListener((v) -> {
            // The code is checked again on click. Other codes only close the dialog, after the
            // exit notice when one is required.
            if (message.getCode() == 1011) {
                AppUtils.openAppMarket(getContext(), AppInfo.getInstance().getPackageName());
            }

            // Notify exit if required
            if (isDisallowedAction) {
                notifyExit();
            }

            closeDialog();
        });

        // Handle close action
        btnClose.setOnClickListener((v) -> {
            // Notify exit if required
            if (isDisallowedAction) {
                notifyExit();
            }

            closeDialog();
        });

        return view;
    }

    /**
     * Create a new instance for a server message.
     */
    public static MessageDialog4 newInstance(ServerMessage message) {
        MessageDialog4 fragment = new MessageDialog4();
        Bundle args = new Bundle();
        // Stored under the same message key that onCreateView reads.
        args.putSerializable("message", message);
        fragment.setArguments(args);
        return fragment;
    }
}
