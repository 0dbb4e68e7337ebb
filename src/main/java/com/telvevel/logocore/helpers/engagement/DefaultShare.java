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
    private final int requestCode;

    private Activity activity;
    private SocialHelperHub.CompleteCallback completeListener;

    public DefaultShare(Activity activity) {
        this(activity, 1127);
    }

    protected DefaultShare(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** The intent that is started: here the system share sheet. */
    protected Intent target(Intent shareIntent) {
        return Intent.createChooser(shareIntent, null);
    }

    public void share(String title, String description, SocialHelperHub.CompleteCallback listener) {
        if (activity == null) {
            return;
        }

        String text = String.format(ResourcesHelper.getString(R.string.share_message_format), title, ResourcesHelper.getString(R.string.share_message_extra));
        text += "\n" + description;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            activity.startActivityForResult(target(shareIntent), requestCode);
            completeListener = listener;
        } catch (ActivityNotFoundException ex) {
            LogHelper.logErrorMessage(getClass().getSimpleName(), "No app to share with: " + ex.getMessage());
        }
    }

    /**
     * The share sheet reports RESULT_OK only on some devices; a cancelled share never fires the
     * listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && this.requestCode == requestCode) {
            if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    }

    public void reset() {
        completeListener = null;
    }
}
