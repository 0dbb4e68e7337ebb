/*
 * Defines how a keyboard key view gets its single-character label and its text size, and how it is
 * cleared.
 */
package com.telvevel.logocore.helpers.render;

import android.view.View;

import com.telvevel.logocore.models.keyboard.KeyDimensions;

public interface KeyRenderer {
    void setLabelAndSize(View view, char label, KeyDimensions dimensions);
    void updateLabelAndSize(View view, char label, KeyDimensions dimensions);
    void setLabel(View view, char label);
    void clearKey(View view);
}
