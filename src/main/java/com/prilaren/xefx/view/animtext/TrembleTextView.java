/*
 * Makes each character wobble on its own clock. onLayoutComputed builds a TrembleChar for each
 * character of each non-empty line with a random speed and skew, and onDraw passes every one to
 * drawChar with getLocalTime(). drawChar scales the time by the character's speed and wraps it to
 * a 1500 ms cycle. It then applies a skew with vertical stretch, a camera tilt around X, or a
 * reversed skew, so the characters drift out of step. A single Matrix and Camera are shared by all
 * characters and cleared after each draw.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TrembleTextView extends AnimateTextView {

    private List<TextLine> lines;
    private List<TrembleChar> chars;
    private Matrix matrix;
    private Camera camera;

    public TrembleTextView(Context context) {
        super(context);
        matrix = new Matrix();
    }

    public TrembleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        // The superclass layout step runs first; both lists are then rebuilt from scratch on each
        // layout.
        super.onLayoutComputed(layout);
        lines = new ArrayList<>();
        chars = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue; //don't render empty lines.
            }
            TextLine line = new TextLine(layout, i, textOffset);
            lines.add(line);
            // endIndex - startIndex counts the line's characters, and j indexes text, charX and
            // charWidth alike.
            for (int j = 0; j < line.endIndex - line.startIndex; j++) {
                TrembleChar c = new TrembleChar(line.text.charAt(j), line.charX[j],
                        line.top, line.charX[j] + line.charWidth[j], line.bottom, line.baseline);
                // speed ranges from 1.0 to 2.9 and skew from 0.5 to 1.4, in steps of 0.1.
                c.setSpeed((float)(10 + randomInt(20)) / 10);
                c.setSkew((float)(5 + randomInt(10)) / 10);
                chars.add(c);
            }
        }

        // The camera is only created here, so the tilt phases of drawChar need a prior layout.
        camera = new Camera();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        long localTime = getLocalTime();
        for (TrembleChar c : chars) {
            drawChar(c, canvas, localTime);
        }
    }

    // 1500ms cycle of six 250ms phases: skew, flip around X, reverse skew
    public void drawChar(TrembleChar c, Canvas canvas, long dx) {
        // Example: speed 1.2 at 1000 ms gives dx = 1200, which falls in the fifth phase with a
        // skew of -0.2 * skew.
        float skew = c.skew;
        dx = (long) (dx * c.speed);
        if (dx >= 1500) {
            // Equal to dx % 1500 for a non-negative dx.
            dx = dx - dx / 1500 * 1500;
        }

        if (dx < 1500 / 6) {
            canvas.save();
            // Phase 1: the skew grows from 0 to skew * 0.25 at 250 ms. The vertical scale grows to
            // 1 + skew * 0.25.
            matrix.setSkew(skew * dx / 1000.0f, 0);
            matrix.preScale(1.0f, 1 + skew * dx / 1000.0f);
            float centerX = (c.right - c.left) / 2;
            float centerY = c.bottom;
            // Translating by -center before and +center after makes the skew and scale act about
            // (centerX, centerY) rather than the canvas origin.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
            canvas.concat(matrix);
            canvas.drawText("" + c.character, c.left, c.baseline, textPaint);
            canvas.restore();
            matrix.reset();

        } else if (dx < 1500 * 2 / 6) {
            canvas.save();
            // Mirrors phase 1: the skew and stretch shrink back to zero at 500 ms.
            matrix.setSkew(skew * (1500 * 2 / 6 - dx) / 1000.0f, 0);
            matrix.preScale(1.0f, 1 + skew * (1500 * 2 / 6 - dx) / 1000.0f);
            float centerX = (c.right - c.left) / 2;
            float centerY = c.bottom;
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
            canvas.concat(matrix);
            canvas.drawText("" + c.character, c.left, c.baseline, textPaint);
            canvas.restore();
            matrix.reset();

        } else if (dx < 1500 * 3 / 6) {
            canvas.save();
            // Camera save and restore bracket the rotation so angles don't build up across
            // characters. The tilt grows to 45 * skew degrees at 750 ms; with skew 1.0 it is 22.5
            // degrees at 625 ms.
            camera.save();
            camera.rotateX(45 * skew * (dx - 1500 * 2 / 6) / (1500 / 6.0f));
            camera.getMatrix(matrix);

            float centerX = (c.right - c.left) / 2;
            // The tilt pivots on the baseline, while the skew phases pivot on the bottom.
            float centerY = c.baseline;
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);

            canvas.concat(matrix);
            canvas.drawText("" + c.character, c.left, c.baseline, textPaint);
            canvas.restore();
            matrix.reset();
            camera.restore();

        } else if (dx < 1500 * 4 / 6) {
            canvas.save();
            camera.save();
            // The tilt shrinks back to zero at 1000 ms.
            camera.rotateX(45 * skew * (1500 * 4 / 6 - dx) / (1500 / 6.0f));
            camera.getMatrix(matrix);

            float centerX = (c.right - c.left) / 2;
            float centerY = c.baseline;
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);

            canvas.concat(matrix);
            canvas.drawText("" + c.character, c.left, c.baseline, textPaint);
            canvas.restore();
            matrix.reset();
            camera.restore();

        } else if (dx < 1500 * 5 / 6) {
            canvas.save();
            // The skew reverses sign, reaching -0.25 * skew at 1250 ms while the stretch grows as
            // in phase 1. The last phase returns both to zero at 1500 ms.
            matrix.setSkew(-skew * (dx - 1500 * 4 / 6) / 1000.0f, 0);
            matrix.preScale(1.0f, 1 + skew * (dx - 1500 * 4 / 6) / 1000.0f);
            float centerX = (c.right - c.left) / 2;
            float centerY = c.bottom;
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
            canvas.concat(matrix);
            canvas.drawText("" + c.character, c.left, c.baseline, textPaint);
            matrix.reset();
            canvas.restore();
        } else if (dx < 1500) {
            canvas.save();
            matrix.setSkew(-skew * (1500 - dx) / 1000.0f, 0);
            matrix.preScale(1.0f, 1 + skew * (1500 - dx) / 1000.0f);
            float centerX = (c.right - c.left) / 2;
            float centerY = c.bottom;
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
            canvas.concat(matrix);
            canvas.drawText("" + c.character, c.left, c.baseline, textPaint);
            matrix.reset();
            canvas.restore();
        }
    }

    public int randomInt(int n) {
        // A new Random on each call; returns 0 to n - 1 and throws IllegalArgumentException for n
        // <= 0.
        return new Random().nextInt(n);
    }

    /**
     * Holds one character's glyph box and baseline plus the speed and skew that drawChar reads.
     * Both stay 0 until set, and then drawChar shows the character unmoved.
     */
    public static class TrembleChar {
        private char character;
        private float speed;
        private float skew;
        private float left;
        private float top;
        private float right;
        private float bottom;
        private float baseline;

        public TrembleChar(char character, float left, float top, float right, float bottom, float baseline) {
            this.character = character;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.baseline = baseline;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setSkew(float skew) {
            this.skew = skew;
        }
    }

}
