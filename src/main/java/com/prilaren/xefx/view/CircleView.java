/*
 * Draws a circle outline whose size comes only from setRadius; the view ignores the parent's
 * measure specs and stays 0 by 0 until a radius is set.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A white circle outline of a given radius; the view is sized to the circle's diameter.
 */
public class CircleView extends View {

    public int diameter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.WHITE);
    }

    public void setRadius(int radius) {
        diameter = radius * 2;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(diameter, diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = diameter / 2f;
        // The circle is inset by the full 3 px stroke: radius 20 gives a 40 px view and a circle
        // of radius 17 centred at (20, 20).
        canvas.drawCircle(r, r, r - paint.getStrokeWidth(), paint);
    }
}
