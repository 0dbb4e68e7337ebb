/*
 * Defines how a Logo is drawn into a view, flagged for the opponent.
 */
package com.telvevel.logocore.helpers.render;

import android.view.View;

import com.telvevel.logocore.models.types.Logo;

public interface LogoRenderer {
    void render(boolean isOpponent, View view, Logo logo);
}
