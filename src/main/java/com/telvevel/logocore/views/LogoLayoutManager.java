package com.telvevel.logocore.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.telvevel.logocore.utils.LogHelper;

public class LogoLayoutManager extends LinearLayoutManager {

    public LogoLayoutManager(Context context, int orientation,
                             boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Starts false, so canScrollHorizontally() returns false until setScrollingEnabled(true) is called. The field is
     * public, so direct writes skip the log line.
     */
    public boolean scrollingEnabled = false;

    @Override
    public boolean canScrollHorizontally() {
        // The superclass result only counts while scrolling is enabled.
        return scrollingEnabled && super.canScrollHorizontally();
    }

    public void setScrollingEnabled(boolean flag) {
        LogHelper.logDebug("SCROLLING", "setScrollingEnabled called: " + flag);
        this.scrollingEnabled = flag;
    }
}
