/*
 * Renders keyboard keys as Buttons. It shows one character as the button text and sizes that text
 * in scaled pixels from the key dimensions.
 */
package com.telvevel.logocore.helpers.render;

import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.telvevel.logocore.models.keyboard.KeyDimensions;

public class ButtonKeyRenderer implements KeyRenderer {
    @Override
    public void setLabelAndSize(View view, char label, KeyDimensions dimensions) {
        // Every method casts the view to Button, so any other view type throws ClassCastException.
        Button button = (Button) view;
        button.setText(label+"");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimensions.text_size);
    }

    @Override
    public void updateLabelAndSize(View v, char label, KeyDimensions dimensions) {
        // An update does the same work as the first set.
        setLabelAndSize(v, label, dimensions);
    }

    @Override
    public void setLabel(View view, char label) {
        Button button = (Button) view;
        button.setText(label+"");
    }

    @Override
    public void clearKey(View view) {
        Button button = (Button) view;
        button.setText("");
    }
}
