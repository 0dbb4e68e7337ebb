/*
 * A Button that picks its font from Config, shifts its padding while pressed, plays a sound event
 * on release and spaces letters by inserting scaled non-breaking spaces. Touch events and
 * setPressed both drive applyPressedPadding and restorePadding, and the pressed flag keeps the
 * offset from being applied twice. The detached flag is set when the view leaves the window, stops
 * being visible or loses window focus, and while it is set the font, padding and spacing helpers
 * return early. Spaced text passed to setText while blocked is stored and shown once visibility or
 * focus returns.
 */
package com.telvevel.logocore.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.LogHelper;

import com.telvevel.logocore.R;

/**
 * Custom Button class with some handy features
 * <p>
 * Added: Press state is automatically managed with preferred padding around the button
 * Added: Custom Fonts (Assumes Regular is set by xml/java, if Bold then sets "Bold" version of current font)
 * Added: Letter Spacing
 * Added: Sound event played on release
 */
public class LButton extends Button {




    /**
     * True between applyPressedPadding and restorePadding.
     */
    private boolean pressed = false;
    private boolean adjustPaddingOnPress = true;
    /**
     * Padding captured just before the press offset is added, in left, top, right, bottom order.
     */
    private int[] originalPadding;
    /**
     * Pressed offsets from the LView attributes in left, top, right, bottom order; stays null when
     * the button is built without attributes, so pressing then changes no padding.
     */
    private int[] extraPadding;
    /**
     * Sound event name passed to AppUtils.playSoundEffect on release; null when the attribute is
     * not set.
     */
    private String clickEventName;
    /**
     * Any nonzero value routes every setText call through applyLetterSpacing.
     */
    private float letterSpacing = 0;
    /**
     * Unspaced source text for applyLetterSpacing, since the displayed text contains the inserted
     * spaces.
     */
    private CharSequence text = "";
    private boolean detached = false;


    public LButton(Context context) {

        super(context);
        this.initAttributes(
                context,
                null
        );
    }


    public LButton(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.initAttributes(
                context,
                attrs
        );
    }

    public LButton(Context context, AttributeSet attrs, int defStyleAttr) {

        super(
                context,
                attrs,
                defStyleAttr
        );
        this.initAttributes(
                context,
                attrs
        );
    }

    private void applyPressedPadding() {
        if (detached) return;
        // Saved before the offset is added so restorePadding returns to the unpressed values;
        // callers check the pressed flag so already offset padding is never saved here.
        this.originalPadding = new int[]{this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom()};
        if (this.adjustPaddingOnPress && this.extraPadding != null) {
            // Moves content without changing total padding: with extra left 4 and extra right 0,
            // left padding grows by 4 and right padding shrinks by 4, shifting the content 4
            // pixels right.
            this.setPadding(this.getPaddingLeft() + this.extraPadding[0] - this.extraPadding[2], this.getPaddingTop() + this.extraPadding[1] - this.extraPadding[3], this.getPaddingRight() + this.extraPadding[2] - this.extraPadding[0], this.getPaddingBottom() + this.extraPadding[3] - this.extraPadding[1]);
        }
        this.pressed = true;
    }

    private void restorePadding() {
        if (detached) return;
        // Null until the first press, so a performClick with no earlier press only clears the
        // flag.
        if (this.originalPadding != null) {
            this.setPadding(this.originalPadding[0], this.originalPadding[1], this.originalPadding[2], this.originalPadding[3]);
        }
        this.pressed = false;
    }

    private void applyBoldFont(){
        if (detached) return;

        // A null or empty font name leaves the current typeface unchanged.
        if (Config.font_bold != null && !Config.font_bold.isEmpty()) {
            this.setTypeface(TypefaceCache.loadTypeface(Config.font_bold, this.getContext()));
        }
    }

    private void applyRegularFont(){
        if (detached) return;

        if (Config.font != null && !Config.font.isEmpty()) {
            this.setTypeface(TypefaceCache.loadTypeface(Config.font, this.getContext()));
        }
    }

    public void initAttributes(Context context, AttributeSet attrs) {
        if (detached) return;
        //Get typeface of the button
        Typeface tf = this.getTypeface();
        if(tf!=null){
            // Switch font
            if (tf.getStyle() == Typeface.BOLD) {
                // Bold typeface gets the bold font
                applyBoldFont();
            } else {
                // Any other style gets the regular font
                applyRegularFont();
            }
        }else{
            // Without a typeface the regular font is applied.
            applyRegularFont();
        }

        if (attrs != null) {
            // One array reads the standard text attribute and the other the LView attributes; both
            // are recycled in finally even if reading throws.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.LView);
            try {
                // Missing attributes default to 0, and zero offsets leave the padding unchanged on
                // press.
                this.extraPadding = new int[]{b.getDimensionPixelSize(R.styleable.LView_paddingLeftPressed, 0), b.getDimensionPixelSize(R.styleable.LView_paddingTopPressed, 0), b.getDimensionPixelSize(R.styleable.LView_paddingRightPressed, 0), b.getDimensionPixelSize(R.styleable.LView_paddingBottomPressed, 0)};
                this.clickEventName = b.getString(R.styleable.LView_soundEvent);
                this.letterSpacing = b.getFloat(R.styleable.LView_textSpacing, 0);
                // Field initializers run after the superclass constructor, resetting text to
                // empty, so the XML text is read again here as the spacing source.
                this.text = a.getText(0);
            } finally {
                b.recycle();
                a.recycle();
            }

            // Spacing is applied here because the setText calls made during construction ran while
            // letterSpacing was still 0.
            if (letterSpacing != 0) applyLetterSpacing();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching only clears the flag; stored spaced text is shown by the visibility and focus
        // handlers, not here.
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {


        if (this.isEnabled()) {

            // The pressed flag keeps a repeated ACTION_DOWN from saving the already offset
            // padding.
            if (e.getAction() == MotionEvent.ACTION_DOWN && !this.pressed) {
                this.applyPressedPadding();
            } else if (e.getAction() == MotionEvent.ACTION_UP && this.pressed) {
                // The sound plays only on an ACTION_UP that follows a press handled here, and only
                // while the button is enabled.
                this.restorePadding();

                // Play Android event
                AppUtils.playSoundEffect(getContext(), clickEventName);
            }
        }

        // Always forwarded so normal press and click handling runs, which can call back into
        // setPressed and performClick.
        return super.onTouchEvent(e);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // onVisibilityChanged also fires for ancestors, so hiding any parent blocks updates too.
        if(visibility==VISIBLE){
            detached = false;
            // Shows spaced text that was stored while updates were blocked.
            if (this.letterSpacing != 0) applyLetterSpacing();
        } else{
            detached = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if(hasWindowFocus){
            detached = false;
            // Shows spaced text that was stored while updates were blocked.
            if (this.letterSpacing != 0) applyLetterSpacing();
        } else{
            detached = true;
        }
    }

    @Override
    public boolean performClick() {

        // Restore padding whenever the click is made
        this.restorePadding();

        return super.performClick();
    }

    @Override
    public void setPressed(boolean p) {

        // Keep the padding in sync with the pressed state
        if (p && !this.pressed) {
            // The framework can call setPressed as well as onTouchEvent doing so; the pressed flag
            // stops both paths from applying the offset twice.
            this.applyPressedPadding();
        }


        if (!p && this.pressed) {
            this.restorePadding();
        }

        super.setPressed(p);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        // Stored even when updates are blocked, so the next applyLetterSpacing uses the latest
        // text.
        this.text = text;
        if (this.letterSpacing != 0) {
            applyLetterSpacing();
        } else {
            // Without spacing, text goes straight to TextView and is not held back by the detached
            // flag.
            super.setText(text, type);
        }
    }

    /**
     * Apply the spacing in between each letter of the text by inserting
     * non-breaking spaces scaled by the letter spacing.
     */
    private void applyLetterSpacing(){
        if (detached) return;

        if (this.text == null) {
            return;
        }
        String text = this.text.toString();
        StringBuilder builder = new StringBuilder();

        // Adds a non-breaking space after every character but the last, so "ABC" becomes A, space,
        // B, space, C, five characters long.
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {

            // Odd indices are exactly the inserted spaces; each is scaled by (letterSpacing + 1) /
            // 10, so a spacing of 4 gives half the normal space width.
            for (int i = 1; i < builder.toString().length(); i += 2) {
                finalText.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        LogHelper.logDebug("ViewSpacing", "Final String: " + finalText);
        // Built from plain characters via toString, so any spans in the original text are dropped.
        super.setText(finalText, BufferType.SPANNABLE);
    }
}
