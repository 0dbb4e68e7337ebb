/*
 * Sends a plain-text share directly to the WhatsApp app and reports back when it returns
 * successfully. share builds the message and launches the app for a result with request code 1125,
 * and it stores the callback only if the launch did not throw. onActivityResult later runs that
 * callback on a matching OK result, and clearListener drops it.
 */
package com.telvevel.logocore.helpers.engagement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.telvevel.logocore.helpers.DialogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

public class WhatsAppShare {
    private Activity activity;
    private SocialHelperHub.CompleteCallback completeListener;

    public WhatsAppShare(Activity activity) {
        this.activity = activity;
    }

    public void share(String title, String description, SocialHelperHub.CompleteCallback listener) {
        if (activity == null) {
            return;
        }

        // The format resource receives the title and an extra resource string as its two
        // arguments, and the description follows on a new line.
        String text = String.format(ResourcesHelper.getString(R.string.share_message_format), title, ResourcesHelper.getString(R.string.share_message_extra));
        text += "\n" + description;

        final String ACTIVITY_NAME = "com.whatsapp";

        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);

        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage(ACTIVITY_NAME);
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            // The listener is assigned after the launch call, so a missing app throws before the
            // assignment. The previous listener stays in place and an info dialog is shown
            // instead.
            activity.startActivityForResult(whatsappIntent, 1125);
            completeListener = listener;
        } catch (ActivityNotFoundException ex) {
            DialogHelper.showInfo(activity, "WhatsApp have not been installed.");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed because the hub forwards every activity result here. The callback
        // is not cleared after firing, so it stays set until clearListener.
        if(resultCode == Activity.RESULT_OK && requestCode == 1125) {
            if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    }

    public void clearListener() {
        completeListener = null;
    }
}
