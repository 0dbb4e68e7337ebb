package com.telvevel.logocore.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.models.config.ConfigManager;

import com.telvevel.logocore.R;

/**
 * This image button contains internal sound triggering
 * */
public class LImageButton extends ImageButton {

    public LImageButton(Context context) {
        this(context, null);
    }

    public LImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wrapped with ClickListener to detect click and play sound
     * @param listener
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The sound plays after the caller's listener runs. The listener must not be null, since
        // it is called without a check.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);

                // Don't play the click sound while multiplayer mode is active
                if(!ConfigManager.getInstance().isMultiplayerModeActive()) {
                    SoundManager.getInstance().playSound(R.raw.clickSound);
                }
            }
        });
    }
}
