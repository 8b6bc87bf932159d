/*
 * Draws each non-empty text line four times with diagonally offset shadow layers, making a glow
 * whose radius grows and then shrinks over a 4000 ms duration. onLayoutComputed collects the lines
 * and sets duration. Each frame, onDraw picks the radius from getLocalTime() and hands every line
 * to drawGlowAround, which calls drawShadowText once per offset.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class NeonTextView extends AnimateTextView {

    private List<TextLine> lines;

    public NeonTextView(Context context) {
        super(context);
        textColor = 0xfff15b6c;
    }

    public NeonTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) continue;
            lines.add(new TextLine(layout, i, textOffset));
        }

        // Duration is reassigned on every layout pass, so a value set earlier is replaced.
        duration = 4000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);

        long localTime = getLocalTime();
        for (TextLine i : lines) {
            // Integer division steps the radius every 100 ms: it rises from 5 at 0 ms to 25 at
            // 2000 ms, then falls (3000 ms gives 45 - 30 = 15; 4000 ms gives 5).
            if (localTime <= 2000) {
                drawGlowAround(canvas, 5 + localTime / 100, 1.5f, i);
            } else {
                drawGlowAround(canvas, 45 - localTime / 100, 1.5f, i);
            }
        }
    }

    public void drawShadowText(Canvas canvas, float radius, float dx, float dy, TextLine i) {
        // The shadow takes textColor, and it is cleared afterwards so later textPaint draws carry
        // no shadow.
        textPaint.setShadowLayer(radius, dx, dy, textColor);
        canvas.drawText(i.text.toString(), i.charX[0], i.baseline, textPaint);
        textPaint.clearShadowLayer();
    }

    public void drawGlowAround(Canvas canvas, float radius, float delta, TextLine i) {
        // Each call also repaints the text itself, so the line is drawn four times on top of four
        // shifted shadows, at ±delta in both axes.
        drawShadowText(canvas, radius, -delta, -delta, i);
        drawShadowText(canvas, radius, delta, -delta, i);
        drawShadowText(canvas, radius, -delta, delta, i);
        drawShadowText(canvas, radius, delta, delta, i);
    }
}
