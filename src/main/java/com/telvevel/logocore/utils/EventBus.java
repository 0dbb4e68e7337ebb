package com.telvevel.logocore.utils;

import androidx.annotation.NonNull;

import i.a.n.b;
import i.a.p.c_2;
import i.a.u.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Subscriptions are grouped per context object, so unsubscribe(context) ends all of that context's
 * subscriptions at once.
 */
public class EventBus {

    public static final String TAG = "e0";

    private static a<Object> subject;
    /**
     * A HashMap keyed by the context's equals and hashCode. Entries stay until unsubscribe is
     * called with an equal key.
     */
    private static Map<Object, i.a.n.a> subscriptions = new HashMap<>();

    private static a<Object> getSubject(){
        if (subject == null) {
            subject = a.g();
            subject.b(i.a.m.b.a.a());
        }
        return subject;
    }

    public static <T> void post(@NonNull T event) {
        // The event is forwarded only when getSubject().f() returns true; otherwise it is dropped
        // without error.
        if (getSubject().f()) {
            getSubject().onNext(event);
        }
    }

    public static void unsubscribe(@NonNull Object context) {
        // The entry is removed before dispose, so a later subscribe with the same context gets a
        // fresh container. An unknown context is a no-op.
        i.a.n.a disposable = subscriptions.remove(context);
        if (disposable != null) {
            disposable.dispose();
        }

        LogHelper.logDebug(TAG, "Total subscriptions left: " + subscriptions.size());
    }

    @NonNull
    private static i.a.n.a getDisposables(@NonNull Object context) {
        i.a.n.a disposable = subscriptions.get(context);
        if (disposable == null) {
            disposable = new i.a.n.a();
            subscriptions.put(context, disposable);
        }
        return disposable;
    }

    public static <T> b subscribe(@NonNull Object context, @NonNull final Class<T> type, @NonNull c_2<T> onNext) {
        // The two predicates drop null and any object that is not an instance of type before
        // onNext sees it.
        b eventSubscription = getSubject()
                .a(new i.a.p.e_2<Object>() {
                    @Override
                    public boolean a(Object object) throws Exception {
                        return object != null;
                    }

                })
                .a(new i.a.p.e_2<Object>() {
                    @Override
                    public boolean a(Object object) throws Exception {
                        return type.isInstance(object);
                    }
                })
                .a(type)
                .a(onNext);

        i.a.n.a disposable = getDisposables(context);
        // The returned handle is also kept in the context's group, so unsubscribe(context) covers
        // it.
        disposable.b(eventSubscription);
        return eventSubscription;
    }
    
}
