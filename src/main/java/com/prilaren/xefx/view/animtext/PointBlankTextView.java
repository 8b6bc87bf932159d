/*
 * Reveals lines one after another: each line's text slides down into place inside a clip of its
 * own line box. Near the end of duration, the lines slide on downward and out in the same order,
 * ease times faster. onLayoutComputed sets stagger, lineDuration, each DelayedLine's delay and
 * totalDuration. onDraw chooses the in or out phase from getLocalTime().
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class PointBlankTextView extends AnimateTextView {
    private long totalDuration;

    private long stagger;
    private long lineDuration;
    private float ease = 1.6f;

    private List<DelayedLine> lines;

    public PointBlankTextView(Context context) {
        super(context);
    }

    public PointBlankTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        // For 5 or fewer lines, stagger is 200 ms and lineDuration 500 ms. For 20 lines the factor
        // is sqrt(0.25) = 0.5, giving 100 and 250.
        stagger = (long) (200 * Math.sqrt(5d / Math.max(layout.getLineCount(), 5)));
        lineDuration = (long) (500 * Math.sqrt(5d / Math.max(layout.getLineCount(), 5)));

        lines = new ArrayList<>();
        totalDuration = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) continue;

            long minDelay = 0;
            if (i > 1) {
                minDelay = lines.get(i - 2).delay + lineDuration;
            }

            DelayedLine line = new DelayedLine(layout, i, textOffset);
            lines.add(line);
            line.delay = (i * stagger);
            if (line.delay < minDelay) {
                line.delay = (minDelay);
            }
            // totalDuration ends up as the latest end time of any line.
            if (line.delay + lineDuration > totalDuration) {
                totalDuration = line.delay + lineDuration;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long localTime = getLocalTime();
        canvas.drawColor(backgroundColor);

        // The exit phase begins totalDuration / ease before duration, and time is shifted so it
        // starts at 0. Delays are divided by ease and the fraction is multiplied by ease, so the
        // exit runs 1.6 times faster.
        if (localTime > duration - totalDuration / ease) {
            localTime = localTime - duration + (long) (totalDuration / ease);
            for (DelayedLine line : lines) {
                float fraction = (localTime - line.delay / ease) * 1f / lineDuration * ease;
                // Lines past 1 have already left and are not drawn.
                if (fraction > 1) continue;
                if (fraction < 0) fraction = 0;
                // Adding 1 maps the exit onto fractions 1 to 2, which drawLine turns into movement
                // below the resting position.
                fraction = easeInOutQuad(fraction) + 1;
                drawLine(canvas, line, fraction);
            }
        } else {
            for (DelayedLine line : lines) {
                if (localTime < line.delay) continue;
                float fraction = (localTime - line.delay) * 1f / lineDuration;
                // Finished lines stay at fraction 1, their resting position.
                if (fraction > 1) fraction = 1f;
                fraction = easeInOutQuad(fraction);
                drawLine(canvas, line, fraction);
            }
        }
    }

    private void drawLine(Canvas canvas, DelayedLine line, float fraction) {
        float y1 = line.baseline;
        // The result is drawTextY = baseline + height * (fraction - 1): fraction 0 puts the text
        // one line height above its baseline, 1 on it, and 2 one line height below.
        float t = line.lineTop + (line.lineBottom - line.lineTop) * fraction;
        float drawTextY = (t + y1 - line.lineBottom);
        canvas.save();
        // The clip hides any part of the text outside its own line box, so the text appears and
        // disappears at the box edges.
        canvas.clipRect(0, line.lineTop, getWidth(), line.lineBottom);
        canvas.drawText(line.text.toString(), line.charX[0], drawTextY, textPaint);
        canvas.restore();
    }

    public static class DelayedLine extends TextLine {
        public long delay;

        public DelayedLine(Layout layout, int line, PointF textOffset) {
            super(layout, line, textOffset);
        }
    }
}
