package com.telvevel.logocore.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvevel.logocore.utils.AppUtils;

import com.telvevel.logocore.R;

/**
 * This is custom RelativeLayout. It contains following modification:
 * 1) You can set the click sound event name in XML; that sound event is played on every click
 */
public class LRelativeLayout extends RelativeLayout {

    /**
     * Stores the sound event name played on click
     */
    private String clickEventName;

    /**
     * Without attrs, initAttributes reads nothing and clickEventName stays null.
     */
    public LRelativeLayout(Context context) {
        this(context, null);
    }

    /**
     * Every constructor reads the soundEvent attribute, so the sound works however the layout is
     * built.
     */
    public LRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this
                .initAttributes(
                        context,
                        attrs);
    }

    public LRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this
                .initAttributes(
                        context,
                        attrs);
    }

    public void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {

            TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.LView);

            // Null when soundEvent isn't set in XML.
            clickEventName = b.getString(R.styleable.LView_soundEvent);

            // Recycled right after reading, so the array isn't used again.
            b.recycle();
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The sound plays after the caller's listener on every click. The listener must not be
        // null, since it is called without a check.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);

                // Play Android event
                AppUtils.playSoundEffect(getContext(), clickEventName);
            }
        });
    }
}
