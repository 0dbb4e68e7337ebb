/*
 * Draws a white, round-capped stroke 3 dp wide whose visible length follows a progress fraction
 * from 0 to 1. setLinePoints stores the end points and redraws at the current progress.
 * animateLine moves progress from 0 to 1 over 800 ms, and reset or detaching from the window
 * cancels any running animation.
 */
package com.telvevel.logocore.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a straight line between two points given in view coordinates. After reset nothing is
 * drawn; animateLine grows the line from its start point to its end point.
 */
public class DiagonalView extends View {

    private static final long LINE_ANIMATION_DURATION = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * End points in pixels of this view; they stay 0 until setLinePoints is called.
     */
    private int startX, startY, endX, endY;
    /**
     * Fraction of the line drawn; it stays at 1 after an animation finishes, so the full line
     * remains until reset.
     */
    private float progress;
    private ValueAnimator animator;

    public DiagonalView(Context context) {
        this(context, null);
    }

    public DiagonalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AppUtils.dpToPx(3, context));
    }

    public void setLinePoints(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        invalidate();
    }

    /**
     * The callback runs once the line is fully drawn, always after this method has returned.
     */
    public void animateLine(final Runnable onEnd) {
        // A previous run is cancelled first, so its callback is skipped and only one animator
        // updates progress.
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(LINE_ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorEndListener() {
            // Kept per run: ValueAnimator also reports onAnimationEnd after onAnimationCancel, and
            // this flag keeps a cancelled run from calling onEnd.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    public void reset() {
        cancelAnimation();
        progress = 0f;
        invalidate();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0f) {
            return;
        }
        // Linear interpolation: from (0, 0) to (100, 40) at progress 0.5, the line ends at (50,
        // 20).
        float x = startX + (endX - startX) * progress;
        float y = startY + (endY - startY) * progress;
        canvas.drawLine(startX, startY, x, y, paint);
    }
}
