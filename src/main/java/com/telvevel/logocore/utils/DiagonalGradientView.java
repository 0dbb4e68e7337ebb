package com.telvevel.logocore.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills the triangle of three points (view coordinates) with a linear gradient that runs from
 * colorA at the first point to colorB at the middle of the opposite side.
 */
public class DiagonalGradientView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();

    public DiagonalGradientView(Context context) {
        this(context, null);
    }

    public DiagonalGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setGradient(Point a, Point b, Point c, int colorA, int colorB) {
        triangle.reset();
        triangle.moveTo(a.x, a.y);
        triangle.lineTo(b.x, b.y);
        triangle.lineTo(c.x, c.y);
        triangle.close();

        float oppositeX = (b.x + c.x) / 2f;
        float oppositeY = (b.y + c.y) / 2f;
        paint.setShader(new LinearGradient(a.x, a.y, oppositeX, oppositeY, colorA, colorB, Shader.TileMode.CLAMP));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(triangle, paint);
    }
}
