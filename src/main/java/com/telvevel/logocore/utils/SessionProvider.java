/*
 * Supplies a CompositeDisposable that callers add their RxJava subscriptions to.
 */
package com.telvevel.logocore.utils;

import io.reactivex.disposables.CompositeDisposable;

public interface SessionProvider {
    public CompositeDisposable getSession();
}
