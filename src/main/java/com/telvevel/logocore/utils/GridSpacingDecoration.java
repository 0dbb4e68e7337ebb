/*
 * RecyclerView decoration that spaces a GridLayoutManager grid evenly by splitting the spacing
 * between each column's left and right offsets. The column is the adapter position modulo the span
 * count, so it assumes every item takes one span. The layout manager must be a GridLayoutManager
 * because of the cast.
 */
package com.telvevel.logocore.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int column = position % spanCount; // item column

        // With edges, each cell gets spacing*(spanCount+1)/spanCount in total across left and
        // right, using integer division. For example, spacing 30 with 3 columns gives left/right
        // offsets of 30/10, 20/20 and 10/30, so inner gaps are 10+20=30 and the outer margins are
        // 30. Only the first row gets a top offset; every row gets a bottom offset.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges, spacing 30 with 3 columns gives left/right offsets of 0/20, 10/10 and
            // 20/0. The outer sides sit flush and the inner gaps are 30, and every row after the
            // first gets top spacing.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
