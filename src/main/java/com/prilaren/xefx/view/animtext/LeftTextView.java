/*
 * Animates a white vertical bar that spins half a turn while moving from the right edge to x 20,
 * then slides each non-empty text line in from the left, 100 ms apart. onLayoutComputed must run
 * before onDraw, since it builds the staggered lines, the stroke paint and totalDuration that each
 * frame reads against the inherited local time. From totalDuration the bar shrinks over 100 ms and
 * then stays short.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 效果======================================================================================
 * 竖线旋转着从右侧移到左边，文字逐行从左侧滑入
 */
public class LeftTextView extends AnimateTextView {

    private List<LeftLine> lines;

    /**
     * Shared by every stroke and reset after each draw, otherwise segments from earlier frames
     * would pile up.
     */
    private Path path;
    private Paint strokePaint;
    private StaticLayout layout;
    private Matrix matrix = new Matrix();

    /**
     * With n lines this is (n - 1) * 100 + 1200 ms, never below 1100, so it always falls after the
     * 1000 ms spin.
     */
    private long totalDuration;

    public LeftTextView(Context context) {
        super(context);
    }

    public LeftTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        long entranceDuration = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Empty lines are skipped so LeftLine never measures an empty text and the 100 ms
            // stagger has no gaps.
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            LeftLine line = new LeftLine(layout, i, textOffset, entranceDuration);
            lines.add(line);

            entranceDuration += 100;
        }
        path = new Path();
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10);

        this.layout = layout;

        // Example with three lines: 300 - 200 + 800 + 500 = 1400 ms, while the last line (start
        // 200) finishes sliding at 800 + 200 + 500 = 1500.
        totalDuration = entranceDuration - 200 + 800 + 500;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getLocalTime();

        canvas.drawColor(backgroundColor);

        long entranceStart = 800;
        long entranceDuration = 500;
        if (localTime > entranceStart) {
            for (int i = 0; i < lines.size(); i++) {
                LeftLine line = lines.get(i);

                // The window is open at both ends: at exactly its start the line is hidden, and
                // from its end the else branch draws it settled at x 40.
                if (localTime > line.startTime + entranceStart && localTime < line.startTime + entranceStart + entranceDuration) {
                    long localLineTime = localTime - entranceStart - line.startTime;
                    canvas.save();
                    // The clip runs from the bar at x 20 to the text's moving right end; e.g.
                    // halfway with width 200 the right end is 140 and the text starts at -60.
                    canvas.clipRect(20, line.top, 40 + line.width * (localLineTime / (float) entranceDuration), line.bottom);
                    canvas.drawText(line.text.toString(), -line.width + 40 + line.width * (localLineTime / (float) entranceDuration), line.baseline, textPaint);
                    canvas.restore();
                } else if (localTime >= line.startTime + entranceStart + entranceDuration) {
                    canvas.drawText(line.text.toString(), 40, line.baseline, textPaint);
                }
            }
        }

        //划线
        long multiTime = 1000;
        if (localTime <= multiTime) {
            float variableX = viewWidth - (viewWidth - 20) * easeInPow((localTime) * 1f / 1000, 1);
            float variableY = viewHeight / 2;
            // The pre- and post-translations make the 180 degree turn pivot on the bar's own
            // centre instead of the canvas origin.
            matrix.setRotate(180 * (localTime * 1f / multiTime));
            matrix.preTranslate(-variableX, -variableY);
            matrix.postTranslate(variableX, variableY);
            canvas.save();
            canvas.concat(matrix);
            path.moveTo(variableX, viewHeight / 2f);
            // Centre to top, then top to bottom, so the stroke covers the whole bar of half-length
            // layout height / 2 + 15 times the eased factor.
            path.lineTo(variableX, viewHeight / 2 - (layout.getHeight() / 2 + 15) * easeInPow((localTime) * 1f / 1000, 1));
            path.lineTo(variableX, viewHeight / 2 + (layout.getHeight() / 2 + 15) * easeInPow((localTime) * 1f / 1000, 1));
            canvas.drawPath(path, strokePaint);
            canvas.restore();
            matrix.reset();
            path.reset();
        } else if (localTime < totalDuration) {
            path.moveTo(20, viewHeight / 2f);
            path.lineTo(20, viewHeight / 2 - (layout.getHeight() / 2 + 15));
            path.lineTo(20, viewHeight / 2 + (layout.getHeight() / 2 + 15));
            canvas.drawPath(path, strokePaint);
            path.reset();
        }

        //线消失
        long lineLeaveDuration = 100;
        if (localTime >= totalDuration && localTime <= totalDuration + lineLeaveDuration) {
            path.moveTo(20, viewHeight / 2f);
            // Half-length blends from layout height / 2 + 15 down to layout height / 2 - 12, with
            // integer halving; e.g. 50 ms in, a 100 px layout gives 50 + 7.5 - 6 = 51.5.
            path.lineTo(20, viewHeight / 2 - (layout.getHeight() / 2 + 15 * (1 - ((localTime - totalDuration) / (float) lineLeaveDuration)) - 12 * ((localTime - totalDuration) / (float) lineLeaveDuration)));
            path.lineTo(20, viewHeight / 2 + (layout.getHeight() / 2 + 15 * (1 - ((localTime - totalDuration) / (float) lineLeaveDuration)) - 12 * ((localTime - totalDuration) / (float) lineLeaveDuration)));
            canvas.drawPath(path, strokePaint);
            path.reset();
        } else if (localTime > totalDuration + lineLeaveDuration) {
            path.moveTo(20, viewHeight / 2f);
            path.lineTo(20, viewHeight / 2 - (layout.getHeight() / 2 + 15 * (1 - (lineLeaveDuration) / (float) lineLeaveDuration) - 12 * (lineLeaveDuration / (float) lineLeaveDuration)));
            path.lineTo(20, viewHeight / 2 + (layout.getHeight() / 2 + 15 * (1 - (lineLeaveDuration) / (float) lineLeaveDuration) - 12 * (lineLeaveDuration / (float) lineLeaveDuration)));
            canvas.drawPath(path, strokePaint);
            path.reset();
        }

    }

    public static class LeftLine extends TextLine {
        private long startTime;
        private float width;


        public LeftLine(Layout layout, int lineNum, PointF textOffset, long startTime) {
            super(layout, lineNum, textOffset);
            this.startTime = startTime;
            // Indexing the last character needs a non-empty line, which onLayoutComputed ensures
            // by skipping empty ones.
            this.width = charX[text.length() - 1] + charWidths[text.length() - 1] - charX[0];

        }
    }

}
