package com.telvevel.logocore.utils;

import android.animation.AnimatorListenerAdapter;

/**
 * Every callback is a no-op, so subclasses override only onAnimationEnd.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
