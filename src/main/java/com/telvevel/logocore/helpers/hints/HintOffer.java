/*
 * Contract for offers that report whether they can be shown and react to being dismissed.
 */
package com.telvevel.logocore.helpers.hints;

public interface HintOffer {
    boolean isReady();
    void onDismiss();
}
