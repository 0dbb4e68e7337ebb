/*
 * Adapts the download Callbacks to the controller's PackDownloadListener for one pack. It reads
 * controller.listener at each call, so a listener set or cleared later is honoured, and it does
 * nothing while the listener is null. The mapping is: onCancel to onStarted, onComplete to
 * onCancelled, onProgress to onProgress, onError to onError, and onToggle to onFinished with the
 * running flag.
 */
package com.telvevel.logocore.helpers.packdownload;

import com.telvevel.logocore.models.types.Pack;

class PackDownloadForwarder implements ErrorMessages.Callbacks {
    final PackDownloadController controller;
    final Pack pack;

    PackDownloadForwarder(PackDownloadController controller, Pack pack) {
        this.controller = controller;
        this.pack = pack;
    }

    @Override
    public void onCancel() {
        if (controller.listener != null) {
            controller.listener.onStarted(pack);
        }
    }

    @Override
    public void onComplete() {
        if (controller.listener != null) {
            controller.listener.onCancelled(pack);
        }
    }

    @Override
    public void onProgress(int progress1000) {
        if (controller.listener != null) {
            controller.listener.onProgress(pack, progress1000);
        }
    }

    @Override
    public void onError(int errCode) {
        if (controller.listener != null) {
            controller.listener.onError(pack, errCode);
        }
    }

    @Override
    public void onToggle(boolean isRunning) {
        if (controller.listener != null) {
            controller.listener.onFinished(pack, isRunning);
        }
    }
}
