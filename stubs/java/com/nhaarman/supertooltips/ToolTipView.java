// Stands in for ToolTipView of supertooltips (customised form; see ToolTip): the bubble itself, a
// rounded box in the tooltip colour holding the text.
package com.nhaarman.supertooltips;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A tap tells the listener and, when the tooltip asks for it, closes the bubble; remove() fades it
 * out and takes it off the layout.
 */
public class ToolTipView extends TextView implements View.OnClickListener {

    public interface OnToolTipViewClickedListener {
        void onToolTipViewClicked(ToolTipView toolTipView);
    }

    private final ToolTip toolTip;
    private OnToolTipViewClickedListener listener;

    ToolTipView(Context context, ToolTip toolTip) {
        super(context);
        this.toolTip = toolTip;
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setText(toolTip.text);
        setTextColor(toolTip.textColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.color);
        background.setCornerRadius(6 * density);
        setBackground(background);
        if (toolTip.shadow) {
            setElevation(4 * density);
        }
        if (toolTip.linksClickable) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setOnClickListener(this);
    }

    public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onToolTipViewClicked(this);
        }
        if (toolTip.dismissOnClick) {
            remove();
        }
    }

    /** Fades the bubble out and removes it from its layout. */
    public void remove() {
        animate().alpha(0f).setDuration(200).withEndAction(() -> {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }).start();
    }
}
