// Stands in for CircleProgress of the CircleProgress library (com.github.lzyzsd:circleprogress),
// which the package registry does not serve.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * It draws a filled circle that fills up from the bottom: the unfinished part in a light grey, the
 * part below the progress level in the finished colour, and the progress as "N%" in the middle, in
 * a dark grey that reads on both. It reads no XML attributes.
 */
public class CircleProgress extends View {
    private static final int MAX = 100;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();
    private final Path clip = new Path();
    private int progress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        finishedPaint.setColor(Color.rgb(255, 137, 91));
        unfinishedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(33, 33, 33));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    /** Progress in percent; values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    /** Colour of the filled (finished) part. */
    public void setFinishedColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        circle.set(0, 0, getWidth(), getHeight());
        canvas.drawOval(circle, unfinishedPaint);

        // The finished part is the circle cut off at the progress level, measured from the bottom.
        float level = getHeight() * (1f - (float) progress / MAX);
        canvas.save();
        clip.reset();
        clip.addRect(0, level, getWidth(), getHeight(), Path.Direction.CW);
        canvas.clipPath(clip);
        canvas.drawOval(circle, finishedPaint);
        canvas.restore();

        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
