package com.telvevel.logocore.utils.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that automatically resizes text to fit perfectly within its bounds.
 * This is done by measuring the text with a <code>StaticLayout</code> - creating a new
 * layout for each measurement until a perfect fit is determined.
 */
public class AutoResizeTextView extends LTextView {
    /** Notified after every resize with the old and the new text size. */
    public interface OnTextResizeListener {
        void onTextResize(TextView textView, float oldSize, float newSize);
    }

    private OnTextResizeListener sizeListener;

    /**
     * Set on size or text change. onLayout then refits even if the bounds didn't change, and a
     * completed resizeText clears it.
     */
    private boolean needsResize = false;

    // Upper limit for the text size, unset while 0
    private float maxTextSize = 0;

    // Minimum text size for this text view
    private float minTextSize = 8;

    // Text size set on this view
    private float initialTextSize = getTextSize();

    /**
     * Kept in step with setLineSpacing so the measuring layouts use the same spacing as the view.
     */
    private float spacingMultiplier = 1.0f;
    private float spacingAdd = 0.0f;
    private boolean addEllipsis = true;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    /**
     * Resets the view to initialTextSize and makes that the upper limit. Skipped while no size is
     * known.
     */
    public void applyLetterSpacing() {
        if (initialTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTextSize);
            maxTextSize = initialTextSize;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            // Space left after compound padding, which includes any compound drawables.
            int widthLimit = (right - left) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        // Fits first, so the superclass lays out with the fitted size.
        super.onLayout(changed, left, top, right, bottom);
    }


    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // Any text change marks the view for refitting and resets the size to initialTextSize.
        needsResize = true;
        applyLetterSpacing();

    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        this.spacingMultiplier = mult;
        this.spacingAdd = add;
    }

    /**
     * Set the text size of the text. If the text view size changes, the
     * text size will be refreshed based on the new text view dimensions. Text
     * size will not exceed the original size of the textView.
     *
     * @param size Text size in pixels.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // getTextSize returns pixels, so initialTextSize is always in pixels whatever unit was
        // passed.
        initialTextSize = getTextSize();
    }

    /**
     * Set the text size of the text. If the text view size changes, the
     * text size will be refreshed based on the new text view dimensions. Text
     * size will not exceed the original size of the textView.
     *
     * @param unit Unit of the text size.
     * @param size Text size in the units specified.
     * @see TypedValue
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        initialTextSize = getTextSize();
    }

    /**
     * Resize the text size with specified width and height
     *
     * @param width
     * @param height
     */
    public void resizeText(int width, int height) {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no
        // text or if the text size has not been initialized
        if (text == null || text.length() == 0 || height <= 0 || width <= 0
                || initialTextSize == 0) {
            // An early return leaves needsResize set, so the next layout tries again.
            return;
        }

        // Get the text view's paint object
        TextPaint textPaint = getPaint();

        // get the string originally put in there
        if (!(getTransformationMethod() == null)) {
            // Measures the text as displayed, e.g. with a password or all-caps transformation
            // applied.
            text = getTransformationMethod().getTransformation(text, this);
        }

        // Store the current size of the original paint
        float oldTextSize = textPaint.getTextSize();

        // Starts at initialTextSize, capped by maxTextSize when that is above 0, e.g. initial 40
        // and max 30 start at 30.
        float targetTextSize = maxTextSize > 0 ? Math.min(initialTextSize, maxTextSize) : initialTextSize;
        // start at max text size, work down until the text fits
        int textHeight = measureHeight(text, textPaint, width, targetTextSize);
        while (textHeight > height) {
            if (targetTextSize > minTextSize) {
                // Steps down 2px at a time but never below minTextSize, e.g. 13 with min 8 goes
                // 11, 9, 8.
                targetTextSize = Math.max(targetTextSize - 2, minTextSize);
                textHeight = measureHeight(text, textPaint, width, targetTextSize);
            } else {
                break;
            }
        }
        // Add "..." if the text still doesn't fit at the minimum size
        if (addEllipsis && targetTextSize == minTextSize && textHeight > height) {
            TextPaint paint = new TextPaint(textPaint);
            paint.setTextSize(targetTextSize);

            // Draw using a static layout
            StaticLayout layout = new StaticLayout(text, paint, width,
                    Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd,
                    false);

            if (layout.getLineCount() > 0) {
                // Get lines, if larger than height of the original rect plus
                // ellipsis then strip some more lines
                int lastLine = layout.getLineForVertical(height) - 1;

                if (lastLine < 0) {
                    // Not even one line fits, so the text is emptied.
                    this.setText("");
                } else {


                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipseWidth = paint.measureText("...");
                    // Drops one character at a time from the end of that line until the line plus
                    // "..." fits the width.
                    while (width < lineWidth + ellipseWidth) {
                        lineWidth = paint.measureText(text.subSequence(start, --end + 1).toString());
                    }
                    // setText calls onTextChanged, which resets the size; the setTextSize below
                    // applies the fitted size again.
                    this.setText(text.subSequence(0, end) + "...");

                }
            }
        }

        // Some devices try to auto adjust line spacing, so force default line
        // spacing
        // and invalidate the layout as a side effect
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        // The setTextSize above bypasses this class's override, so initialTextSize keeps the
        // original size.
        setLineSpacing(spacingAdd, spacingMultiplier);

        // Notify the listener if registered
        if (sizeListener != null) {
            // oldTextSize was read before fitting; both values are in pixels.
            sizeListener.onTextResize(this, oldTextSize, targetTextSize);
        }

        // Reset force resize flag
        needsResize = false;
    }

    // Set the text size of the text paint object and use a static layout to
    // render text off screen before measuring
    private int measureHeight(CharSequence source, TextPaint paint, int width, float textSize) {
        // Update the text paint object
        TextPaint paintCopy = new TextPaint(paint);
        // A copy is used so trying sizes never changes the view's own paint.
        paintCopy.setTextSize(textSize);
        // Draw using a static layout
        StaticLayout layout = new StaticLayout(source, paintCopy, width,
                Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, true);

        return layout.getHeight();
    }
}
