package com.telvevel.logocore.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid whose span count is as many columns of columnWidth pixels as fit the list's width (at
 * least one), recomputed whenever the width changes.
 */
public class GridAutoFitLayoutManager extends GridLayoutManager {

    private final int columnWidth;
    private int lastWidth = -1;

    public GridAutoFitLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (columnWidth > 0 && width > 0 && width != lastWidth) {
            lastWidth = width;
            setSpanCount(Math.max(1, width / columnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
