// Stand-in for Google Play Games (AnnotatedData): the data a Play Games call returns.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
