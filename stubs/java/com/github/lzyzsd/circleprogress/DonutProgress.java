// Stands in for DonutProgress of the CircleProgress library (com.github.lzyzsd:circleprogress),
// which the package registry does not serve.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * It draws a ring: the unfinished part in a light grey, the finished part as an arc from the top,
 * clockwise, in the finished stroke colour, and the progress as "N%" in the middle, in a dark grey.
 * It reads no XML attributes.
 */
public class DonutProgress extends View {
    private static final int MAX = 100;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(4 * density);
        finishedPaint.setColor(Color.rgb(66, 145, 241));
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(4 * density);
        unfinishedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(33, 33, 33));
        textPaint.setTextSize(12 * density);
    }

    /** Progress in percent; values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    /** Colour of the finished arc; the percentage keeps its own colour. */
    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = finishedPaint.getStrokeWidth() / 2f;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ring, unfinishedPaint);
        canvas.drawArc(ring, -90f, 360f * progress / MAX, false, finishedPaint);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
