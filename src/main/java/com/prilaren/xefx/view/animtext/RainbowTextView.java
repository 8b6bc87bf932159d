/*
 * Draws each text line in one pass with a multi-stop LinearGradient shader that scrolls sideways
 * over time. setColors builds the gradient over the view width and attaches it to textPaint, and
 * onLayoutComputed collects the non-empty lines. onDraw shifts the shader's local matrix by the
 * elapsed time and redraws every line.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class RainbowTextView extends AnimateTextView{
    private Matrix gradientMatrix = new Matrix();
    private LinearGradient gradient;

    private List<TextLine> lines;

    public RainbowTextView(Context context) {
        super(context);
    }

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        // The first and last entries are equal, so the REPEAT tiling joins without a visible seam.
        int[] colors = new int[] {
                -1090660,
                -755424,
                -7316931,
                -959636,
                -2682043,
                -8871083,
                -2540983,
                -11636040,
                -12171169,
                -1090660,
        };
        setColors(colors);
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;

        if (colors != null && colors.length > 0) {
            // Stops are spaced evenly from 0 to 1. With ten colors they fall at 0, 1/9, 2/9 and so
            // on up to 1.
            float[] positions = new float[colors.length];

            for (int i=0; i<colors.length; i++) {
                positions[i] = i / (float)(colors.length-1);
            }

            // The gradient spans 0 to viewWidth as it is at the moment of the call.
            gradient = new LinearGradient(
                    0, 0, viewWidth, 0, colors, positions, Shader.TileMode.REPEAT);
            textPaint.setShader(gradient);
        }
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();

        for (int i=0; i<layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }

            TextLine line = new TextLine(layout, i, textOffset);
            lines.add(line);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long localTime = getLocalTime();

        canvas.drawColor(backgroundColor);

        // Integer halving moves the gradient 1 px every 2 ms, so after 1000 ms it has moved 500
        // px.
        gradientMatrix.setTranslate(localTime / 2, 0);
        gradient.setLocalMatrix(gradientMatrix);

        for (TextLine line : lines) {
            // The whole line is drawn as one string so the shader runs across it without breaks.
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
        }
    }
}
