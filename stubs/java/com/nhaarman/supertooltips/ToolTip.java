// Stands in for ToolTip of supertooltips (com.nhaarman.supertooltips) in the customised form the
// app was built with; the published 3.0.0 has no placement, offset, clickable links or
// dismiss-on-click, and the customised form cannot be had.
package com.nhaarman.supertooltips;

import android.graphics.Point;

/**
 * It only holds what the tooltip shows: text and colours, where it goes (above the anchor unless
 * placed BELOW, moved by the offset), how it appears, whether links in the text can be tapped,
 * whether a tap closes it and whether it casts a shadow. {@link ToolTipRelativeLayout} shows it.
 */
public class ToolTip {

    public enum AnimationType {
        FROM_MASTER_VIEW, FROM_TOP
    }

    public enum Placement {
        BELOW
    }

    CharSequence text;
    int color = 0xFFFFFFFF;
    int textColor = 0xFF000000;
    Placement placement;
    Point offset;
    AnimationType animationType = AnimationType.FROM_MASTER_VIEW;
    boolean linksClickable;
    boolean dismissOnClick;
    boolean shadow;

    public ToolTip withText(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Background colour of the bubble. */
    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ToolTip withPlacement(Placement placement) {
        this.placement = placement;
        return this;
    }

    /** Pixels the bubble is moved by from its place next to the anchor. */
    public ToolTip withOffset(Point offset) {
        this.offset = offset;
        return this;
    }

    public ToolTip withAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        return this;
    }

    public ToolTip withLinksClickable(boolean linksClickable) {
        this.linksClickable = linksClickable;
        return this;
    }

    public ToolTip withDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
        return this;
    }

    public ToolTip withShadow() {
        this.shadow = true;
        return this;
    }
}
