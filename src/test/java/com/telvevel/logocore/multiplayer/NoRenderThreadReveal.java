package com.telvevel.logocore.multiplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric draws without a render thread, so a circular reveal finds its view "detached" and
 * throws; on a device the hardware renderer hosts it. This runs the reveal as a plain animator.
 */
@Implements(ViewAnimationUtils.class)
public class NoRenderThreadReveal {

    @Implementation
    protected static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return ValueAnimator.ofFloat(startRadius, endRadius);
    }
}
