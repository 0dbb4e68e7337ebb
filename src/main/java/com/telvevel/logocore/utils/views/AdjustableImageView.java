package com.telvevel.logocore.utils.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView that sets its width or height automatically according to the image present
 *
 * For example -
 * 1) You set its width, then it automatically sets height according to the <code>ImageView</code>'s image's aspect ratio
 * 2) You set its height, then it automatically sets width according to the <code>ImageView</code>'s image's aspect ratio
 *
 * Usage: the other dimension should be "wrap_content" and android:adjustViewBounds="true" must be set.
 */
public class AdjustableImageView extends ImageView {

    /**
     * Set only through setAdjustViewBounds and false until then; while false, measuring falls back
     * to ImageView.
     */
    boolean adjustBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True if any ancestor ViewGroup delays child pressed state, as scrolling containers do. Then
     * the ratio size is used without clamping to the spec size.
     */
    private boolean isParentDelayingPress() {

        // traverse up the hierarchy until you find something that will tell you if you're "inside a scroller"
        ViewParent parent = getParent();
        while (parent != null && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            if (group.shouldDelayChildPressedState()) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable d = getDrawable();

        if (d != null) {

            if (adjustBounds) {

                int dwidth = d.getIntrinsicWidth();
                int dheight = d.getIntrinsicHeight();

                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                int width = View.MeasureSpec.getSize(widthMeasureSpec);

                int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

                if (heightMode == View.MeasureSpec.EXACTLY && widthMode != View.MeasureSpec.EXACTLY) {

                    // Width follows the image's aspect ratio at the fixed height
                    int desiredWidth = dwidth * height / dheight;

                    // Inside a scroller the spec width isn't treated as a limit.
                    if (isParentDelayingPress()) {

                        setMeasuredDimension(desiredWidth, height);

                    } else {

                        // Don't exceed the available width
                        desiredWidth = (desiredWidth < width) ? desiredWidth : width;

                        setMeasuredDimension(desiredWidth, height);
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {

                    // Height follows the image's aspect ratio at the fixed width
                    int desiredHeight = dheight * width / dwidth;

                    if (isParentDelayingPress()) {

                        setMeasuredDimension(width, desiredHeight);

                    } else {

                        // Don't exceed the available height
                        desiredHeight = (desiredHeight < height) ? desiredHeight : height;

                        setMeasuredDimension(width, desiredHeight);
                    }

                } else {

                    // With both or neither side fixed, the ratio can't drive one side from the
                    // other, so default measuring applies.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

            } else {

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjust) {

        this.adjustBounds = adjust;
        super.setAdjustViewBounds(adjust);
    }
}
