/*
 * Models one letter button on the on-screen keyboard, with its view inflated in the constructor at
 * the helper's answer dimensions. A permitted click passes ch and this key to the helper's
 * fillFirstEmpty, so the chosen AnswerKey can hide the key and later restore it. The helper's
 * listeners are then notified. animateIn and animateOut scale the view about its centre and do
 * nothing when animations are turned off in the helper.
 */
package com.telvevel.logocore.models.keyboard;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.telvevel.logocore.helpers.KeyboardHelper;
import com.telvevel.logocore.utils.AnimationEndListener;
import com.telvevel.logocore.utils.DebouncedClickListener;

import com.telvevel.logocore.R;

public class KeyboardKey extends DebouncedClickListener {
    public static final String TAG = "KeyboardKey";

    public View view;
    public boolean isHint;
    public char ch;
    /**
     * Extra listener called after a successful click has filled an answer slot.
     */
    public View.OnClickListener clickListener;
    public boolean clickable = true;

    KeyboardHelper keyboardHelper;

    public KeyboardKey(Context ctx, char c, KeyboardHelper keyboardHelper) {
        this.ch = c;
        this.isHint = false;
        this.keyboardHelper = keyboardHelper;
        setView(ctx, keyboardHelper.answerDimensions, c);
    }

    public void animateIn(int duration, int offset) {
        if (view == null || !keyboardHelper.animated) {
            // If the view is null or the animations are off, do nothing
            return;
        }

        // Grows from zero to full size after offset milliseconds, then clears the animation and
        // redraws the view.
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(offset);
        animation.setDuration(duration);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clear animation on view anim finish
                view.clearAnimation();
                view.invalidate();
            }
        });
        view.startAnimation(animation);
    }

    public void animateOut(int duration, int offset) {
        if (view == null || !keyboardHelper.animated) {
            // If the view is null or the animations are off, do nothing
            return;
        }

        // Shrinks from full size to zero; the callers in AnswerKey also hide the view.
        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(offset);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            /**
             * Clear animation on view anim finish
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                Log.d(TAG, "onAnimationEnd: AnimateIn ended");
            }
        });
        view.startAnimation(animation);
    }

    public View getView() {
        return this.view;
    }

    /**
     * Invoked through the DebouncedClickListener base. A click is dropped while the view still has
     * an unfinished animation, so a key cannot be reused mid-transition. It is also dropped when
     * every answer slot is already filled.
     */
    @Override
    public void onLimitedClick(View v) {
        boolean animComplete = (v.getAnimation() == null || v.getAnimation().hasEnded());

        if (!animComplete || keyboardHelper.allFilled(keyboardHelper.answerKeys)) {
            return;
        }

        keyboardHelper.fillFirstEmpty(ch, this, keyboardHelper.answerKeys);
        keyboardHelper.notifyListeners(keyboardHelper.answerKeys, keyboardHelper.listeners);
        // Marks the key as used; the external listener runs last, after the answer and the
        // helper's listeners are updated.
        clickable = false;
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The view sends its clicks to this object and is labelled with c at the given dimensions.
     */
    public void setView(Context ctx, KeyDimensions kd, char c) {
        View keyView = View.inflate(ctx, R.layout.KEYBOARD_KEY, null);
        keyView.setOnClickListener(this);
        keyView.setClickable(true);

        keyboardHelper.keyboardRenderer.updateLabelAndSize(keyView, c, kd);
        this.view = keyView;
    }
}
