package com.telvevel.logocore.helpers.engagement.offerwall;

import android.app.Activity;

import com.telvevel.logocore.models.user.User;

import sdk.offerwall.OfferwallSdk;

/**
 * Implemented by an activity that offers the offer wall (OfferwallHint).
 */
public interface OfferwallProvider {

    Offerwall getOfferwall();

    /**
     * Hands on to OfferwallSdk for one app id.
     */
    class Offerwall {
        private final Activity activity;
        private final String appId;

        public Offerwall(Activity activity, String appId) {
            this.activity = activity;
            this.appId = appId;
        }

        /**
         * Starts the SDK for the current user; it opens the offers itself.
         */
        public void show() {
            OfferwallSdk.getInstance(appId, activity)
                    .setUserId(User.getInstance().getId())
                    .setPlacement("hints")
                    .start();
        }

        public boolean isReady() {
            return activity != null && !activity.isFinishing() && appId != null && !appId.isEmpty();
        }
    }
}
