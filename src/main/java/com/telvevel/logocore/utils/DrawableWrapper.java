/*
 * Draws one inner Drawable and forwards bounds, alpha and color filter to it, so it can be used
 * wherever a Drawable is expected. Every forwarding method goes through getWrappedDrawable and
 * does nothing, or reports 0, when that returns null. Intrinsic width and height come from the
 * inner drawable's current bounds, so they read 0 until setBounds has been called.
 */
package com.telvevel.logocore.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class DrawableWrapper extends Drawable {

    private final Drawable mDrawable;

    public DrawableWrapper(Drawable drawable) {
        mDrawable = drawable;
    }

    /**
     * Subclasses may override this to supply another drawable, since every forwarding method calls
     * it instead of reading the field.
     */
    protected Drawable getWrappedDrawable() {
        return mDrawable;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Drawable wrapped = getWrappedDrawable();
        if (wrapped != null) {
            wrapped.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable wrapped = getWrappedDrawable();
        // Reports the inner drawable's bounds, not its own intrinsic size: after setBounds(0, 0,
        // 40, 30) this returns 30.
        return wrapped != null ? wrapped.getBounds().height() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable wrapped = getWrappedDrawable();
        return wrapped != null ? wrapped.getBounds().width() : 0;
    }

    @Override
    public int getOpacity() {
        Drawable wrapped = getWrappedDrawable();
        return wrapped != null ? wrapped.getOpacity() : 0;
    }

    @Override
    public void setAlpha(int alpha) {
        Drawable wrapped = getWrappedDrawable();
        if (wrapped != null) {
            wrapped.setAlpha(alpha);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The super call keeps this wrapper's own getBounds in step with the inner drawable's.
        super.setBounds(left, top, right, bottom);
        Drawable wrapped = getWrappedDrawable();
        if (wrapped != null) {
            wrapped.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        Drawable wrapped = getWrappedDrawable();
        if (wrapped != null) {
            wrapped.setColorFilter(colorFilter);
        }
    }
}
