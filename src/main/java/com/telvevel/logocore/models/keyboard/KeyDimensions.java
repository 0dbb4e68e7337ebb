/*
 * Holds pixel sizes for a key and turns its width and height into RelativeLayout parameters.
 */
package com.telvevel.logocore.models.keyboard;

import android.widget.RelativeLayout;

/**
 * Dimensions for a key
 */
public class KeyDimensions {
    public int width;
    public int height;
    public int margin_h;
    public int margin_v;
    public int text_size;
    public int spacing_h;

    public RelativeLayout.LayoutParams toLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);

        // Margins are mirrored on both sides and set only when one is positive; text_size and
        // spacing_h are not used here.
        if (margin_h > 0 || margin_v > 0) {
            lp.setMargins(margin_h, margin_v, margin_h, margin_v);
        }

        return lp;
    }
}
