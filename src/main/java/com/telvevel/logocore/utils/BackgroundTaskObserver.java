package com.telvevel.logocore.utils;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer for background work: onNext and onComplete do nothing and onError only logs, so
 * subclasses override what they need and may call super.
 */
public abstract class BackgroundTaskObserver<T> extends DisposableObserver<T> {

    private static final String TAG = "BackgroundTaskObserver";

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        LogHelper.logError(TAG, "Background task failed", e);
    }

    @Override
    public void onComplete() {
    }
}
