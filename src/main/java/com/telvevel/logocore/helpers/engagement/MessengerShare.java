package com.telvevel.logocore.helpers.engagement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

/**
 * Shares an invite text through Facebook Messenger, the same way WhatsAppShare does for WhatsApp.
 */
public class MessengerShare {
    private static final int REQUEST_CODE = 1126;

    private Activity activity;
    private SocialHelperHub.CompleteCallback completeListener;

    public MessengerShare(Activity activity) {
        this.activity = activity;
    }

    public void share(String title, String description, SocialHelperHub.CompleteCallback listener) {
        if (activity == null) {
            return;
        }

        String text = String.format(ResourcesHelper.getString2(R.string.share_message_format), title, ResourcesHelper.getString2(R.string.share_message_extra));
        text += "\n" + description;

        Intent messengerIntent = new Intent(Intent.ACTION_SEND);
        messengerIntent.setType("text/plain");
        messengerIntent.setPackage("com.facebook.orca");
        messengerIntent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            activity.startActivityForResult(messengerIntent, REQUEST_CODE);
            completeListener = listener;
        } catch (ActivityNotFoundException ex) {
            LogHelper.logErrorMessage("MessengerShare", "Messenger is not installed: " + ex.getMessage());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    }

    public void reset() {
        completeListener = null;
    }
}
