/*
 * Gives empty start, cancel and repeat callbacks, so subclasses of this animator listener only
 * need to implement onAnimationEnd.
 */
package com.telvevel.logocore.utils;

import com.nineoldandroids.animation.Animator;

public abstract class EmptyListenerAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator video) {
    }

    @Override
    public void onAnimationCancel(Animator video) {
    }

    @Override
    public void onAnimationRepeat(Animator video) {
    }
}
