/*
 * Builds one WhatsApp share helper and two other share helpers around a single activity and fans
 * lifecycle events out to them. Activity results go to all three, and teardown clears or resets
 * each one; callers reach each helper through its getter.
 */
package com.telvevel.logocore.helpers.engagement;

import android.app.Activity;
import android.content.Intent;

public class SocialHelperHub {
    private WhatsAppShare whatsAppHelper;
    private MessengerShare secondaryHelper;
    private DefaultShare tertiaryHelper;

    public SocialHelperHub(Activity activity) {
        whatsAppHelper = new WhatsAppShare(activity);
        secondaryHelper = new MessengerShare(activity);
        tertiaryHelper = new DefaultShare(activity); // Pass activity to tertiary helper
    }

    /**
     * Forwards every result to all three helpers without filtering, and each helper checks the
     * request code itself. The hosting activity must call this from its own onActivityResult or no
     * share completion is ever reported.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        whatsAppHelper.onActivityResult(requestCode, resultCode, data);
        secondaryHelper.onActivityResult(requestCode, resultCode, data);
        tertiaryHelper.onActivityResult(requestCode, resultCode, data);
    }

    public MessengerShare getSecondaryHelper() {
        return secondaryHelper;
    }

    public WhatsAppShare getWhatsAppHelper() {
        return whatsAppHelper;
    }

    /**
     * Clears the WhatsApp helper's stored completion callback so a late result cannot run it after
     * teardown, then resets the other two helpers.
     */
    public void onDestroy() {
        whatsAppHelper.clearListener();
        secondaryHelper.reset();
        tertiaryHelper.reset();
    }

    public DefaultShare getTertiaryHelper() {
        return tertiaryHelper;
    }

    public interface CompleteCallback {
        void onComplete();
    }

    public interface HubProvider {
        SocialHelperHub getHub();
    }
}
