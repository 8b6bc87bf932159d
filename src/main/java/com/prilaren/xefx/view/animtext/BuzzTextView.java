/*
 * Draws each non-empty line twice. The first copy is in textColor, tilted back 45° about the X
 * axis, enlarged 1.25 times and raised 8 px; a flat black copy then goes on top at the normal
 * position. The result depends only on the lines built in onLayoutComputed, not on the local time.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class BuzzTextView extends AnimateTextView {

    private List<TextLine> lines;
    private android.graphics.Camera camera;
    private android.graphics.Matrix matrix;

    public BuzzTextView(Context context) {
        super(context);
    }

    public BuzzTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    {
        camera = new android.graphics.Camera();
        matrix = new android.graphics.Matrix();
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                lines.add(new TextLine(layout, i, textOffset));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long time = getLocalTime();
        canvas.drawColor(backgroundColor);

        for (TextLine line : lines) {
            textPaint.setColor(textColor);
            canvas.save();
            // Camera state is saved and restored around the rotation, so the tilt does not build
            // up from line to line.
            camera.save();
            matrix.reset();
            camera.rotateX(45);
            camera.getMatrix(matrix);

            camera.restore();

            float cx = getWidth() / 2f, cy = line.top;
            // The matrix ends up as translate(c) · tilt · scale · translate(-c), so the tilt and
            // the 1.25 scale pivot on the view's horizontal center at the line's top.
            matrix.preScale(1.25f,1.25f);
            matrix.preTranslate(-cx, -cy);
            matrix.postTranslate(cx, cy);

            // setMatrix replaces the canvas's whole current matrix instead of adding to it;
            // restore brings the previous one back before the flat copy.
            canvas.setMatrix(matrix);
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline - 8, textPaint);
            canvas.restore();

            //第二个，覆盖第一个字
            textPaint.setColor(0xff000000);
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
        }
    }
}
