/*
 * Creates shareable short links for a match through Firebase Dynamic Links, and resolves links
 * that arrive in an intent. createShareLink builds a deep link from the configured base URI plus
 * match and creator query parameters. It wraps that link with the configured domain prefix, this
 * app's package as the Android target, and a social preview title, description and image, then
 * asks Firebase for a short link. The result comes back asynchronously through ShortLinkCallback.
 * resolveDynamicLink only forwards the intent and leaves the pending link data to the caller's
 * listener.
 */
package com.telvevel.logocore.helpers;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;

import app.resources.CrashSafeApplication;
import com.telvevel.logocore.R;

public class DynamicLinkHelper {

    private static final String TAG = "u";

    public static void createShareLink(String matchId, String creatorId, final ShortLinkCallback callback) {

        // Uri.Builder encodes both IDs as query parameters, so IDs containing spaces or '&' still
        // reach the receiver intact.
        Uri deepLinkUri = Uri.parse(ConfigManager.getInstance().getDynamicLinkBaseUri()).buildUpon()
                .appendQueryParameter("match_id", matchId)
                .appendQueryParameter("creator_id", creatorId)
                .build();

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDomainUriPrefix(ConfigManager.getInstance().getDynamicLinkUriPrefix())
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(CrashSafeApplication.getAppContext().getPackageName()).build())
                .setLink(deepLinkUri)
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setDescription(ResourcesHelper.getString(R.string.G))
                                .setImageUrl(Uri.parse(ConfigManager.getInstance().getDynamicLinkBaseUri() + "/assets/app_notification.png"))
                                .setTitle(ResourcesHelper.getString(R.string.M4))
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(task -> {
                    // The Play services task listener runs on the main thread, so the callback may
                    // touch UI directly.
                    if (task.isSuccessful()) {
                        // Short link created
                        Uri shortLink = task.getResult().getShortLink();

                        callback.onLinkReady(shortLink.toString());

                        LogHelper.logDebug(TAG, shortLink.toString());

                    } else {
                        // On failure the error is only logged and the callback is never invoked,
                        // so callers get no signal that link creation ended.
                        LogHelper.logDebug(TAG, "Error: " + task.getException());
                    }
                });
    }

    public static void resolveDynamicLink(Intent intent, OnCompleteListener<PendingDynamicLinkData> listener) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnCompleteListener(listener);
    }

    /**
     * Receives the short link as a string, once, and only after Firebase has successfully built
     * it.
     */
    public interface ShortLinkCallback {
        void onLinkReady(String shortLink);
    }
}
