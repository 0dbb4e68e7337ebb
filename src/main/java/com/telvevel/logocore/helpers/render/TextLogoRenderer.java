/*
 * Shows a logo as plain text by writing its name into a TextView; the opponent flag is ignored.
 */
package com.telvevel.logocore.helpers.render;

import android.view.View;
import android.widget.TextView;

import com.telvevel.logocore.models.types.Logo;

public class TextLogoRenderer implements LogoRenderer {
    @Override
    public void render(boolean isOpponent, View view, Logo logo) {
        TextView textView = (TextView) view;
        textView.setText(logo.getName());
    }
}
