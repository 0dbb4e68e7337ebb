/*
 * Models one slot of the answer row in a letter-guessing keyboard. It pairs the expected character
 * ch with the entered value val and with the keyboard key that supplied that value. The
 * constructor classifies the character through KeyboardHelper, fills fixed slots at once and
 * builds the view. setVal and clearVal then move a letter in and out, hiding or restoring the
 * linked KeyboardKey, and checkHint locks a slot once the helper reports a hint there. Tapping a
 * filled slot clears it and notifies the helper's listeners with the full answer key list.
 */
package com.telvevel.logocore.models.keyboard;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.telvevel.logocore.helpers.KeyboardHelper;
import com.telvevel.logocore.utils.AnimationEndListener;

import com.telvevel.logocore.R;

/**
 * Answer key for games
 */
public class AnswerKey implements View.OnClickListener {
    /**
     * Keyboard key whose letter currently fills this slot; set by setVal or setHintKeyboardKey,
     * and shown again when the slot is cleared or taken over by a hint.
     */
    public KeyboardKey keyboardKey;
    public View view;
    public char ch;
    public int pos;
    /**
     * Value shown in the slot, a blank space while the slot is empty.
     */
    public char val;
    public boolean isPunc, isFilled, isFilledHint, isSpace, isDash, isEditable;
    private KeyboardHelper keyboardHelper;


    public AnswerKey(Context ctx, int pos, char c, KeyboardHelper keyboardHelper) {
        this.keyboardHelper = keyboardHelper;
        this.ch = c;
        this.pos = pos;
        val = ' ';
        isPunc = keyboardHelper.isPunctuation(c);
        isSpace = keyboardHelper.isSpace(c);
        isDash = keyboardHelper.isDash(c);
        isFilledHint = keyboardHelper.isHintAt(this.pos, this.ch);
        // Only plain letter slots without a hint accept input; punctuation, spaces, dashes and
        // hinted slots are fixed.
        isEditable = !isPunc && !isSpace && !isDash && !isFilledHint;
        // Keys that cannot be edited are shown filled with their character
        isFilled = !isEditable || val != ' ';
        // Because val was just set to a blank, isFilled here equals !isEditable, so fixed slots
        // start out showing their own character.
        if (isFilled) {
            val = c;
        }
        setView(ctx);
    }

    /**
     * Releases any key already linked to this slot, then asks the helper for a hint key matching
     * ch and hides it with a shrink animation, so the letter reads as used by the hint.
     */
    private void setHintKeyboardKey() {
        if(keyboardKey != null)
            keyboardKey.view.setVisibility(View.VISIBLE);

        keyboardKey = keyboardHelper.claimHint(ch);
        if(keyboardKey != null) {
            keyboardKey.view.setVisibility(View.INVISIBLE);
            keyboardKey.animateOut(200, 10);
        }
    }

    public void animateIn(int duration, int offset) {
        if (view == null || !keyboardHelper.animated) {
            // If the view is null or the animations are off, do nothing
            return;
        }

        // Scales from zero to full size around the view's centre, starting after offset
        // milliseconds.
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(offset);
        animation.setDuration(duration);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clear animation on view anim finish
                view.clearAnimation();
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Returns whether a hint now covers this slot, and acts only on the change from no hint to
     * hint: the slot becomes fixed, takes its correct character and gets a fresh hint-styled view
     * from setView. A slot that was already hinted is left as it is.
     */
    public boolean checkHint(Context ctx) {
        boolean prevHintStatus = isFilledHint;
        isFilledHint = keyboardHelper.isHintAt(pos, ch);

        // If this is a new hint, then fill in the key and set keyboard key
        if (isFilledHint && isFilledHint != prevHintStatus) {
            isEditable = false;
            val = ch;
            isFilled = true;
            setHintKeyboardKey();
            setView(ctx);
        }

        return isFilledHint;
    }

    public void clearVal() {
        // Fixed or already empty slots are ignored, so repeated taps do nothing.
        if (!isEditable || !isFilled) {
            return;
        }

        val = ' ';
        isFilled = false;
        // The supplying keyboard key is shown and animated back in so the letter can be picked
        // again.
        keyboardKey.view.setVisibility(View.VISIBLE);
        keyboardKey.animateIn(200, 10);
        keyboardHelper.keyboardRenderer.clearKey(view);
        view.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        clearVal();
        keyboardHelper.notifyListeners(keyboardHelper.answerKeys, keyboardHelper.listeners);
    }

    public void setVal(char c, KeyboardKey keyboardKey) {
        // Only an editable, empty slot accepts a letter; otherwise the call is ignored and the key
        // stays on the keyboard.
        if (!isEditable || isFilled) {
            return;
        }

        val = c;
        isFilled = true;
        // The key is stored before it is hidden so clearVal can return it later.
        this.keyboardKey = keyboardKey;
        this.keyboardKey.view.setVisibility(View.INVISIBLE);
        this.keyboardKey.animateOut(200, 10);
        keyboardHelper.keyboardRenderer.setLabel(view, val);
        view.setOnClickListener(this);
        view.setClickable(true);
    }

    /**
     * Picks a layout by slot type in this order: punctuation, hint, space, then everything else,
     * and spaces get no view at all. Dashes fall into the last branch and are shown filled and
     * clickable, but clearVal leaves them unchanged because they are not editable. An empty letter
     * slot is labelled with the zero char and stays unclickable until setVal.
     */
    public void setView(Context ctx) {
        if (isPunc) {
            View keyView = View.inflate(ctx, R.layout.PUNCTUATION_KEY, null);

            keyView.setClickable(false);
            keyboardHelper.keyboardRenderer.setLabelAndSize(keyView, val, keyboardHelper.answerDimensions);
            view = keyView;

        } else if (isFilledHint) {
            View keyView = View.inflate(ctx, R.layout.HINT_KEY, null);

            keyView.setClickable(false);
            keyboardHelper.keyboardRenderer.setLabelAndSize(keyView, val, keyboardHelper.answerDimensions);
            view = keyView;

        } else if (isSpace) {
            view = null;

        } else {
            View keyView = View.inflate(ctx, R.layout.ANSWER_KEY, null);
            keyView.setOnClickListener(this);

            if (isFilled) {

                keyView.setClickable(true);
                keyboardHelper.keyboardRenderer.setLabelAndSize(keyView, val, keyboardHelper.answerDimensions);

            } else {

                keyView.setClickable(false);
                keyboardHelper.keyboardRenderer.setLabelAndSize(keyView, (char) 0, keyboardHelper.answerDimensions);

            }

            view = keyView;
        }

        // Set base id on the view
        if (view != null) {
            // Each view takes the next value of a shared static counter, so ids differ across all
            // keys built.
            view.setId(KeyboardHelper.BASE_ID++);
        }
    }

    @Override
    public String toString() {
        return "Pos: " + pos + " / Char: " + ch + " / Val: " + val
            + " / isPunc: " + isPunc + " / isSpace: " + isSpace + " / isDash: " + isDash
                + " / isEditable: " + isEditable + " / isFilled: " + isFilled
                + " / isFilledHint: " + isFilledHint;
    }
}
