// Stands in for ToolTipRelativeLayout of supertooltips (customised form; see ToolTip): the layout
// the bubbles are shown in.
package com.nhaarman.supertooltips;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * showToolTipForView adds a bubble centred on the anchor view (kept inside the layout), above it
 * or, for Placement.BELOW, below it, moved by the tooltip's offset, and lets it drop in from the
 * top or grow out of the anchor.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
        final ToolTipView toolTipView = new ToolTipView(getContext(), toolTip);
        addView(toolTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toolTipView.setVisibility(INVISIBLE);
        toolTipView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                toolTipView.getViewTreeObserver().removeOnPreDrawListener(this);
                place(toolTipView, toolTip, view);
                return true;
            }
        });
        return toolTipView;
    }

    private void place(ToolTipView toolTipView, ToolTip toolTip, View anchor) {
        int[] anchorLocation = new int[2];
        int[] ownLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        getLocationInWindow(ownLocation);
        int anchorLeft = anchorLocation[0] - ownLocation[0];
        int anchorTop = anchorLocation[1] - ownLocation[1];

        int width = toolTipView.getWidth();
        int height = toolTipView.getHeight();
        float x = anchorLeft + (anchor.getWidth() - width) / 2f;
        x = Math.max(0, Math.min(x, getWidth() - width));
        float y = toolTip.placement == ToolTip.Placement.BELOW
                ? anchorTop + anchor.getHeight()
                : anchorTop - height;
        Point offset = toolTip.offset;
        if (offset != null) {
            x += offset.x;
            y += offset.y;
        }

        toolTipView.setX(x);
        toolTipView.setVisibility(VISIBLE);
        if (toolTip.animationType == ToolTip.AnimationType.FROM_TOP) {
            toolTipView.setY(y - height);
            toolTipView.setAlpha(0f);
            toolTipView.animate().y(y).alpha(1f).setDuration(300).start();
        } else {
            toolTipView.setY(y);
            toolTipView.setPivotX(anchorLeft + anchor.getWidth() / 2f - x);
            toolTipView.setPivotY(toolTip.placement == ToolTip.Placement.BELOW ? 0 : height);
            toolTipView.setScaleX(0f);
            toolTipView.setScaleY(0f);
            toolTipView.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
    }
}
