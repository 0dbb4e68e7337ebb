/*
 * Sends a logo's name and text to any app that accepts plain text, through the system chooser. The
 * name is both the subject and the chooser title, and the description plus an optional link forms
 * the body. Nothing waits for a result.
 */
package com.telvevel.logocore.helpers.engagement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.telvevel.logocore.utils.LogHelper;

/**
 * Shares a logo through the system share sheet. The bundle holds "name", "description", "link"
 * and "picture" (ShareBundleFactory); the text is built from the first three.
 */
public class ShareHelper {
    private Activity activity;

    public interface ShareHelperProvider {
        ShareHelper getShareHelper();
    }

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void share(Bundle params) {
        if (activity == null || params == null) {
            return;
        }

        // A missing name or description becomes an empty string. The link goes on its own line
        // only when it is non-empty, so description "Guess it" with link "x" gives "Guess it\nx".
        String name = params.getString("name", "");
        StringBuilder text = new StringBuilder(params.getString("description", ""));
        String link = params.getString("link");
        if (!TextUtils.isEmpty(link)) {
            text.append("\n").append(link);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, name);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text.toString());

        // With no app to receive the text, the exception is logged and the share is dropped.
        try {
            activity.startActivity(Intent.createChooser(shareIntent, name));
        } catch (ActivityNotFoundException ex) {
            LogHelper.logErrorMessage("ShareHelper", "No app can share text: " + ex.getMessage());
        }
    }
}
