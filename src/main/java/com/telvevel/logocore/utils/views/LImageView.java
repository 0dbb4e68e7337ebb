package com.telvevel.logocore.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telvevel.logocore.utils.AppUtils;

import com.telvevel.logocore.R;

/**
 * This is custom ImageView. It contains following modification:
 * 1) You can set the click sound event name in XML; that sound event is played on every click
 */
public class LImageView extends ImageView {

    /**
     * Stores the sound event name played on click
     */
    private String clickEventName;

    /**
     * Delegates so the XML path runs too; without attrs, clickEventName stays null.
     */
    public LImageView(Context context) {
        this(context, null);
    }

    public LImageView(Context context, AttributeSet attrs) {

        super(context, attrs);


        this
                .initAttributes(
                        context, attrs
                );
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

    /**
     * Wrapped with ClickListener to play correct sound event
     * @param listener
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The sound plays after the caller's listener on every click. The listener must not be
        // null, since it is called without a check.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);

                // Triggers sound event whenever this view is clicked.
                AppUtils.playSoundEffect(getContext(), clickEventName);
            }
        });
    }
}
