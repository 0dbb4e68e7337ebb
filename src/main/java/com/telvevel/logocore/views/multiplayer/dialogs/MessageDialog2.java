/*
 * Simple non-dismissable message popup. It plays the popup sound, puts the messageDialogText
 * string into the title view, and closes through either the close icon or the OK button. Both
 * controls use dismissAllowingStateLoss, so dismissal still goes through after the activity has
 * saved its state, and neither reports a result to any caller.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;

import com.telvevel.logocore.R;

public class MessageDialog2 extends MatchDialog {

    static {
        String tag = SocketManager.TAG;
    }

    public static MessageDialog2 newInstance() {
        MessageDialog2 f = new MessageDialog2();
        return f;
    }

    private void dismissDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialogTheme);
        // Uses its own message animation instead of the popup animation used by LoginDialog and
        // ProgressDialog2.
        setWindowAnimations(R.style.messageAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // prevent dialog from being dismissed from outside
        setDismissable(false);
        SoundManager.getInstance().playSoundWhenLoaded(R.raw.popupSound);
        // inflate the view
        View view = inflater.inflate(R.layout.messageDialog, container, false);
        // The whole message goes into the layout's titleText view; no separate body text is set.
        TextView message = (TextView)view.findViewById (R.id.titleText);
        message.setText(ResourcesHelper.getString(R.string.messageDialogText));
        LImageView    closeButton1   = (LImageView)    view.findViewById(R.id.closeButton);
        LButton         okButton     = (LButton)         view.findViewById(R.id.okButton);
        // fill in content
        closeButton1.setOnClickListener((View.OnClickListener) v -> dismissDialog());
        okButton.setOnClickListener    ((View.OnClickListener) v -> dismissDialog());
        return view;
    }

}
