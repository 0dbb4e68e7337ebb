package com.telvevel.logocore.views.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

/**
 * Adds no behaviour: the constructor and the override of getAnimator both pass straight to the superclass.
 */
public class WrappedAdapter extends SwingBottomInAnimationAdapter {
    public WrappedAdapter(@NonNull BaseAdapter adapter) {
        super(adapter);
    }

    @Override
    @NonNull
    public com.nineoldandroids.animation.Animator getAnimator(@NonNull ViewGroup parent, @NonNull View child) {
        return super.getAnimator(parent, child);
    }
}
