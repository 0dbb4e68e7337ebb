/*
 * A process-wide publish/subscribe channel built on one lazily created RxJava PublishSubject. post
 * hands an event to current subscribers on the main thread. subscribe narrows the stream to one
 * class and files the resulting Disposable under a caller-chosen context key, so
 * unsubscribe(context) can dispose that whole group at once. All state is static, so every caller
 * shares the same subject and subscription map.
 */
package com.telvevel.logocore.utils;

import android.os.Looper;

import androidx.annotation.NonNull;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public class EventBus {

    public static final String TAG = "e0";

    private static PublishSubject<Object> subject;
    /**
     * Keyed by whatever object the caller passes as context; each key maps to one
     * CompositeDisposable holding all of that context's subscriptions.
     */
    private static Map<Object, io.reactivex.disposables.CompositeDisposable> subscriptions = new HashMap<>();

    private static PublishSubject<Object> getSubject(){
        // Created on first use. A PublishSubject replays nothing, so events posted before a
        // subscriber exists never reach it.
        if (subject == null) {
            subject = PublishSubject.create();
        }
        return subject;
    }

    public static <T> void post(@NonNull T event) {
        // The event is forwarded only when getSubject().hasObservers() returns true; otherwise it is dropped
        // without error. Events posted off the main thread are handed to it, so subscribers run there.
        if (getSubject().hasObservers()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                getSubject().onNext(event);
            } else {
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> getSubject().onNext(event));
            }
        }
    }

    public static void unsubscribe(@NonNull Object context) {
        // Removing the entry before disposing means a later subscribe with the same context gets a
        // fresh CompositeDisposable; a disposed one would immediately dispose anything added to
        // it.
        io.reactivex.disposables.CompositeDisposable disposable = subscriptions.remove(context);
        if (disposable != null) {
            disposable.dispose();
        }

        LogHelper.logDebug(TAG, "Total subscriptions left: " + subscriptions.size());
    }

    @NonNull
    private static io.reactivex.disposables.CompositeDisposable getDisposables(@NonNull Object context) {
        io.reactivex.disposables.CompositeDisposable disposable = subscriptions.get(context);
        if (disposable == null) {
            disposable = new io.reactivex.disposables.CompositeDisposable();
            subscriptions.put(context, disposable);
        }
        return disposable;
    }

    public static <T> Disposable subscribe(@NonNull Object context, @NonNull final Class<T> type, @NonNull Consumer<T> onNext) {
        // Only non-null events that are instances of type, subclasses included, are cast and
        // passed to onNext. The returned Disposable cancels this one subscription alone, while
        // unsubscribe(context) cancels it together with the context's others.
        Disposable eventSubscription = getSubject()
                .filter(new io.reactivex.functions.Predicate<Object>() {
                    @Override
                    public boolean test(Object object) throws Exception {
                        return object != null;
                    }

                })
                .filter(new io.reactivex.functions.Predicate<Object>() {
                    @Override
                    public boolean test(Object object) throws Exception {
                        return type.isInstance(object);
                    }
                })
                .cast(type)
                .subscribe(onNext);

        io.reactivex.disposables.CompositeDisposable disposable = getDisposables(context);
        disposable.add(eventSubscription);
        return eventSubscription;
    }
    
}
