/*
 * Rolls each character into view with a 3D rotation about its horizontal axis, each character at
 * its own speed. onLayoutComputed splits every non-empty line into RollingChars that hold their
 * glyph bounds, gives them durations that step down in turn, and fixes the whole animation at 4000
 * ms. onDraw turns the elapsed time into a rotation angle for each character, then projects that
 * angle with the shared Camera and Matrix. A character whose angle has passed 360 is drawn flat.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RollingTextView extends AnimateTextView{
    private List<TextLine> lines;
    private List<RollingChar> chars;
    private Camera camera;
    private Matrix matrix = new Matrix();
    private float speed4;

    public RollingTextView(Context context) {
        super(context);
    }

    public RollingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        super.onLayoutComputed(layout);

        lines = new ArrayList<>();
        chars = new ArrayList<>();
        // Starting speed factor, from 1.0 to 1.9 in steps of 0.1.
        speed4 = (10 + randomInt(10)) / 10.0f;

        for (int i=0; i<layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }

            PointF offset = textOffset;
            TextLine line = new TextLine(layout, i, offset);
            lines.add(line);

            // Characters are read from index 0 of the line's own text, charX and charWidth arrays.
            for (int j=0; j<line.endIndex - line.startIndex; j++) {
                RollingChar rc = new RollingChar(line.text.charAt(j),
                        line.charX[j], line.top, line.charX[j] + line.charWidth[j], line.bottom,
                        line.baseline);

                rc.setDuration(speed4);
                // Each following character gets a value 0.1 lower, and a step that would drop
                // below 1.0 starts the cycle again from about 1.7. This staggers the roll across
                // neighbouring characters.
                if (speed4 - 0.1 < 1.0) {
                    speed4 = 1.8f;
                }
                speed4 -= 0.1f;
                chars.add(rc);
            }
        }

        duration = 4000;
        camera = new Camera();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        long localTime = getLocalTime();

        for (RollingChar rc : chars) {
            // The angle is elapsed time divided by 2 and by the factor. It passes 360 after 720 ×
            // duration ms, so a factor of 1.5 finishes at 1080 ms, and even 1.9 finishes inside
            // the 4000 ms.
            if (localTime / 2.0f / rc.duration > 360) {
                canvas.drawText("" + rc.character, rc.left, rc.baseline, textPaint);
            } else {
                camera.save();
                camera.rotateX(- (localTime / 2.0f / rc.duration)
                        * easeInPow((localTime / 2.0f / rc.duration / 360.0f), 1));

                float centerX = rc.left + (rc.right - rc.left) / 2.0f;
                // The pivot is the glyph box's centre, raised by 5 px.
                float centerY = rc.top + (rc.bottom - rc.top) / 2.0f - 5;

                camera.getMatrix(matrix);
                matrix.preTranslate(-centerX, -centerY);
                matrix.postTranslate(centerX, centerY);

                canvas.save();
                // The clip limits the rotating glyph to its own row, from x = 0 to 10 px past its
                // right edge.
                canvas.clipRect(0, rc.top, rc.right + 10, rc.bottom);

                canvas.concat(matrix);
                canvas.drawText("" + rc.character, rc.left, rc.baseline, textPaint);

                canvas.restore();
                // Reset for each character so that rotations don't add up across characters.
                matrix.reset();
                camera.restore();
            }
        }
    }

    /**
     * Returns 0 to max-1 from a new Random.
     */
    public int randomInt(int max) {
        Random random = new Random();

        return (random.nextInt(max));
    }

    public static class RollingChar {
        private char character;
        private float left;
        private float top;
        private float right;
        private float bottom;
        private float baseline;
        private float duration;

        public RollingChar(char character, float left, float top, float right, float bottom, float baseline) {
            this.character = character;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.baseline = baseline;
        }

        public void setDuration(float duration) {
            this.duration = duration;
        }
    }
}
