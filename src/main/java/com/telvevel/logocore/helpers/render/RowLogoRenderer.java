package com.telvevel.logocore.helpers.render;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.models.types.Logo;

/**
 * Shows the logo name in the game page's answer row, the LinearLayout that holds the answer keys
 * while the logo is unsolved: the keys give way to one text with the name.
 */
public class RowLogoRenderer implements LogoRenderer {
    @Override
    public void render(boolean isCompleted, View view, Logo logo) {
        ViewGroup row = (ViewGroup) view;
        row.removeAllViews();
        TextView text = new TextView(row.getContext());
        new TextLogoRenderer().render(isCompleted, text, logo);
        row.addView(text);
    }
}
