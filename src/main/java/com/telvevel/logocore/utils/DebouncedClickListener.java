/*
 * Click listener that passes a click on to onLimitedClick only when more than the threshold (700
 * ms by default) has passed since the last click it passed on.
 */
package com.telvevel.logocore.utils;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long timeLastClicked;
    private int threshold;

    public DebouncedClickListener(int safetyThresholdMs) {
        threshold = safetyThresholdMs;
    }

    public DebouncedClickListener() {
        this(700);
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // timeLastClicked starts at 0, so the first click always passes. Ignored clicks do not
        // move the window: with 700 ms, clicks at t, t+500 and t+701 pass on the first and the
        // third.
        if (now - timeLastClicked > threshold) {
            onLimitedClick(v);
            timeLastClicked = now;
        }
    }

    public abstract void onLimitedClick(View v);
}
