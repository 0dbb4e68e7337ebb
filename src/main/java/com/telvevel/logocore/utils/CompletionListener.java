/*
 * Callback with one no-argument method, called when some work finishes.
 */
package com.telvevel.logocore.utils;

public interface CompletionListener {
    void onComplete();
}
