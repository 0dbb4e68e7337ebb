/*
 * Draws a drawable divider below each visible RecyclerView child, spanning the parent's width
 * inside its horizontal padding. It only paints in onDraw and adds no item offsets, so the divider
 * is drawn beneath the item views, starting at each child's bottom margin.
 */
package com.telvevel.logocore.utils;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private boolean skipLastItem = false;

    public ListDividerDecoration(Drawable drawable, boolean skipLastItem) {
        this.divider = drawable;
        this.skipLastItem = skipLastItem;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // This drops the last child currently attached, which is the last item on screen and not
        // always the last adapter item. With no children the loop does not run.
        if (skipLastItem) childCount -= 1;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child != null) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int top = child.getBottom() + params.bottomMargin;
                // The divider's height is the drawable's intrinsic height.
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
