/*
 * A TextView that loads the configured regular or bold font from assets and shifts its padding
 * while pressed to look pushed in. It plays a configured sound when a press is released and can
 * space letters by putting scaled non-breaking spaces between characters. Touch handling and
 * setPressed both go through applyPressPadding and restorePadding, and the pressed flag keeps the
 * shift from being applied twice. The detached flag is set on detach, when the view is hidden or
 * when the window loses focus. While it is set, the padding, font and attribute methods do
 * nothing.
 */
package com.telvevel.logocore.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.LogHelper;

import com.telvevel.logocore.R;

public class LTextView extends TextView {
    /**
     * Padding saved at press time so restorePadding can put it back; it stays null until the first
     * press, which is why restorePadding checks it.
     */
    private int[] originalPadding;
    /**
     * Press offsets in pixels, in left, top, right, bottom order, read from the LTextView_padding
     * attributes.
     */
    private int[] extraPadding = new int[4];
    private boolean pressed = false;
    private boolean adjustPadding = true;
    private String eventName;
    private float letterSpacing = 0;
    /**
     * Holds the text without spacing, so applyLetterSpacing rebuilds from the original characters
     * and never spaces already-spaced text.
     */
    private CharSequence rawText = "";
    private boolean detached = false;

    public LTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Java runs field initializers only after the superclass constructor returns, which resets
        // rawText and letterSpacing. That is why readAttributes reads android:text again here.
        readAttributes(context, attrs);

    }

    public LTextView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public LTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public void setAdjustPadding(boolean adjustPadding) {
        if (detached)
            return;

        this.adjustPadding = adjustPadding;
    }

    private void applyPressPadding() {
        if (detached)
            return;

        // Saved even when adjustPadding is false, so a later restore just writes the same values
        // back.
        originalPadding = new int[]{this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom()};
        if (adjustPadding) {
            // Each axis is shifted, not grown. Left gains extraPadding[0] - extraPadding[2] and
            // right loses the same amount, so with left 4 and right 0 the text moves 4 px right
            // and the total horizontal padding is unchanged.
            this.setPadding(this.getPaddingLeft() + extraPadding[0] - extraPadding[2], this.getPaddingTop() + extraPadding[1] - extraPadding[3],
                    this.getPaddingRight() + extraPadding[2] - extraPadding[0], this.getPaddingBottom() + extraPadding[3] - extraPadding[1]);
        }
        pressed = true;
    }

    private void restorePadding() {
        if (detached)
            return;

        if (originalPadding != null)
            this.setPadding(originalPadding[0], originalPadding[1], originalPadding[2], originalPadding[3]);
        pressed = false;
    }

    private void applyBoldFont() {
        if (detached)
            return;

        if (Config.font_bold != null && !Config.font_bold.isEmpty())
            this.setTypeface(TypefaceCache.loadTypeface(Config.font_bold, this.getContext()));
    }

    private void applyFont() {
        if (detached)
            return;

        if (Config.font != null && !Config.font.isEmpty())
            this.setTypeface(TypefaceCache.loadTypeface(Config.font, this.getContext()));
    }

    public void readAttributes(Context context, AttributeSet attrs) {
        if (detached)
            return;

        Typeface tf = this.getTypeface();
        if (tf != null) {
            // Only a plain BOLD style picks the bold font; every other style, BOLD_ITALIC
            // included, gets the regular font.
            if (tf.getStyle() != Typeface.BOLD) {
                applyFont();
            } else {
                applyBoldFont();
            }
        } else {
            applyFont();
        }

        if (attrs != null) {
            TypedArray textArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LTextView);
            // Both TypedArrays are recycled in finally, even if one of the reads throws.
            try {
                extraPadding = new int[]{ta.getDimensionPixelSize(R.styleable.LTextView_paddingLeft, 0),
                        ta.getDimensionPixelSize(R.styleable.LTextView_paddingTop, 0),
                        ta.getDimensionPixelSize(R.styleable.LTextView_paddingRight, 0),
                        ta.getDimensionPixelSize(R.styleable.LTextView_paddingBottom, 0)};
                eventName = ta.getString(R.styleable.LTextView_eventName);
                letterSpacing = ta.getFloat(R.styleable.LTextView_letterSpacing, 0);
                rawText = textArray.getText(0);
            } finally {
                ta.recycle();
                textArray.recycle();
            }

            // Replaces the text that super set from the attribute with its spaced form; with zero
            // spacing that text stays as it is.
            if (letterSpacing != 0)
                applyLetterSpacing();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // The pressed flag skips a second shift when setPressed has already applied one for
            // this touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !pressed) {
                applyPressPadding();
            } else if (event.getAction() == MotionEvent.ACTION_UP && pressed) {
                restorePadding();
                // The sound plays only on a release that follows a press this view handled;
                // eventName is null when the attribute was not set.
                AppUtils.playSoundEffect(this.getContext(), eventName);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any visibility other than VISIBLE, such as INVISIBLE or GONE, turns off the padding and
        // font methods until the view is shown again.
        if (visibility == View.VISIBLE)
            detached = false;
        else
            detached = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus)
            detached = false;
        else
            detached = true;
    }

    @Override
    public boolean performClick() {
        // Restores padding before the click handler runs, so a click that comes without an
        // ACTION_UP through onTouchEvent does not leave the view shifted.
        restorePadding();
        return super.performClick();
    }

    @Override
    public void setPressed(boolean pressed) {
        if (pressed && !this.pressed) {
            applyPressPadding();
        }

        if (!pressed && this.pressed) {
            restorePadding();
        }
        super.setPressed(pressed);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Stored unspaced, so later spacing is always built from the original characters.
        rawText = text;
        if (letterSpacing != 0)
            applyLetterSpacing();
        else
            super.setText(text, type);
    }

    /**
     * Puts a non-breaking space between each pair of characters and scales only those spaces
     * horizontally by (letterSpacing + 1) / 10. For example, "AB" with letterSpacing 4 becomes A,
     * space, B, and index 1 gets ScaleXSpan(0.5). A null rawText leaves the current text as it is.
     */
    private void applyLetterSpacing() {
        if (rawText == null)
            return;

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < rawText.length(); i++) {
            builder.append(rawText.charAt(i));
            if (i + 1 < rawText.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalString = new SpannableString(builder.toString());
        // Text of one character, or empty text, gets no span.
        if (builder.toString().length() > 1) {
            // Each original character sits at an even index, so the odd indices are exactly the
            // inserted spaces.
            for (int i = 1; i < builder.toString().length(); i += 2) {
                finalString.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        LogHelper.logDebug("ViewSpacing", "Final String: " + finalString);
        super.setText(finalString, BufferType.SPANNABLE);
    }
}
