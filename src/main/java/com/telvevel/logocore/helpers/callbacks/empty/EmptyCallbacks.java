/*
 * Implements every ErrorMessages.Callbacks method as a no-op, so it can be passed where a callback
 * is required but no reaction is wanted.
 */
package com.telvevel.logocore.helpers.callbacks.empty;

import com.telvevel.logocore.helpers.packdownload.ErrorMessages;

public class EmptyCallbacks implements ErrorMessages.Callbacks {
    @Override
    public void onCancel() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onToggle(boolean isToggled) {

    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(int error) {

    }
}
