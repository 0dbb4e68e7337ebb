package com.telvevel.logocore.helpers.engagement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

/**
 * Shares an invite text through the system share sheet, for any app that takes plain text.
 */
public class DefaultShare {
    private static final int REQUEST_CODE = 1127;

    private Activity activity;
    private SocialHelperHub.CompleteCallback completeListener;

    public DefaultShare(Activity activity) {
        this.activity = activity;
    }

    public void share(String title, String description, SocialHelperHub.CompleteCallback listener) {
        if (activity == null) {
            return;
        }

        String text = String.format(ResourcesHelper.getString2(R.string.share_message_format), title, ResourcesHelper.getString2(R.string.share_message_extra));
        text += "\n" + description;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            activity.startActivityForResult(Intent.createChooser(shareIntent, null), REQUEST_CODE);
            completeListener = listener;
        } catch (ActivityNotFoundException ex) {
            LogHelper.logErrorMessage("DefaultShare", "No app can share text: " + ex.getMessage());
        }
    }

    /**
     * The share sheet reports RESULT_OK only on some devices; a cancelled share never fires the
     * listener.
     */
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
