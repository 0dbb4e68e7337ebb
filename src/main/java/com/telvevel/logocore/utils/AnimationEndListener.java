package com.telvevel.logocore.utils;

import android.view.animation.Animation;

/**
 * All three callbacks are no-ops, so subclasses override only onAnimationEnd, and may still call
 * super.onAnimationEnd.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
