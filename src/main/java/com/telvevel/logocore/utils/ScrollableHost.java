package com.telvevel.logocore.utils;

import android.view.View;

/**
 * A list that can take a header view scrolling with its items, as ListView.addHeaderView.
 */
public interface ScrollableHost {
    void addSubheader(View v, Object data, boolean isSelectable);
}
