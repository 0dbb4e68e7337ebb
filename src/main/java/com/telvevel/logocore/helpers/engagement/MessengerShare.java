package com.telvevel.logocore.helpers.engagement;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares an invite text through Facebook Messenger, the same way WhatsAppShare does for WhatsApp.
 */
public class MessengerShare extends DefaultShare {

    public MessengerShare(Activity activity) {
        super(activity, 1126);
    }

    @Override
    protected Intent target(Intent shareIntent) {
        shareIntent.setPackage("com.facebook.orca");
        return shareIntent;
    }
}
