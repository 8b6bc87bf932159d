/*
 * Reveals the text through slanted stripes that erase an offscreen layer, then hides it again with
 * the same stripes at double speed. onLayoutComputed sizes and staggers the stripes from the text
 * bounds' diagonal and staggers per-line shadow fades over half the stripe time. Each onDraw
 * builds one path of stripe rectangles for the current time, draws the text into a saved layer,
 * and clears that path out of the layer with a CLEAR-mode paint under a 30 degree rotation. The
 * shadow fades in outside the layer during the reveal and is drawn inside it while hiding.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class DaringTextView extends AnimateTextView {

    public DaringTextView(Context context) {
        super(context);
    }

    public DaringTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float stripeWidth;
    private long stripeDuration;
    private List<Stripe> stripes;
    private List<DelayedLine> lines;
    private Paint stripePaint;
    private Path stripePath;
    private long totalDuration;
    private long lineDuration;
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;

    private int shadowColor;

    /**
     * Halves stripe delays and durations during the exit, so hiding takes half as long as
     * revealing.
     */
    private float speed2 = 2.0f;

    @Override
    protected void onInit() {
        stripePaint = new Paint();
        // CLEAR makes the stripe path erase pixels rather than paint them.
        stripePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        stripePaint.setStyle(Paint.Style.FILL);
        stripePaint.setColor(0xffffffff);
        setShadowColor(0xFF000000);
        padding = getResources().getDisplayMetrics().density * 10;
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
        if (colors != null && colors.length > 0) {
            setTextColor(colors[0]);
            // With a single color, 1 % 1 is 0, so text and shadow share it.
            setShadowColor(colors[1 % colors.length]);
        }
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        computeBounds(layout);

        stripePath = new Path();
        duration = 4000;

        float length = (float) Math.sqrt(textBounds.width() * textBounds.width()
                + textBounds.height() * textBounds.height());
        stripeWidth = 40 * getContext().getResources().getDisplayMetrics().density;
        // Example at density 2: a 600 px diagonal gives 80 px stripes and cnt = 8. The scale
        // sqrt(5/8) ≈ 0.79 makes interval 237 and stripeDuration 553, so totalDuration = 237·7 +
        // 553 = 2212 ms. With five stripes or fewer, the values stay at 300 and 700.
        int cnt = (int) Math.ceil(length / stripeWidth);
        long interval = (long) (300 * Math.sqrt(5d / Math.max(cnt, 5)));
        stripeDuration = (long) (700 * Math.sqrt(5d / Math.max(cnt, 5)));
        stripes = new ArrayList<>();
        for (int i = 0; i < cnt; ++i) {
            Stripe s = new Stripe();
            s.delay = interval * i;
            s.x = textBounds.left + stripeWidth * i;
            stripes.add(s);
        }
        totalDuration = interval * (cnt - 1) + stripeDuration;

        // Line i starts at 0.8·lineDuration·i and fades for lineDuration, so the last of n lines
        // finishes at lineDuration·(0.8n + 0.2), which is half of totalDuration. For 2212 ms and
        // two lines, lineDuration is 1106 / 1.8 = 614.
        float factor = (float) (0.8f * layout.getLineCount() + 0.2f);
        lineDuration = (long) ((totalDuration / 2) / factor);
        long lineInterval = (long) (lineDuration * 0.8f);
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) continue;
            DelayedLine line = new DelayedLine(layout, i, textOffset);
            // Uses the layout index, so a skipped empty line still holds its slot in the schedule.
            line.delay = lineInterval * i;
            lines.add(line);
        }
    }

    private void computeBounds(StaticLayout layout) {
        float left = Integer.MAX_VALUE;
        float right = 0;
        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineLeft(i) < left) left = layout.getLineLeft(i);
            if (layout.getLineRight(i) > right) right = layout.getLineRight(i);
        }
        textOffset = new PointF(padding, padding);
        textBounds = new RectF(
                left + textOffset.x,
                layout.getLineTop(0) + textOffset.y,
                right + textOffset.x,
                layout.getLineBottom(layout.getLineCount() - 1) + textOffset.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final long t = getLocalTime();

        // draw background
        canvas.drawColor(backgroundColor);

        stripePath.reset();

        // The exit begins totalDuration / 2 before the end, e.g. 4000 − 1106 = 2894 ms.
        boolean isOut = t > duration - totalDuration / speed2;

        if (isOut) {
            final long reversedT = t - duration + (long) (totalDuration / speed2);
            for (Stripe s : stripes) {
                // f starts rising once a stripe's halved delay has passed. drawStripe(1 − f) gives
                // a half-width of stripeWidth/2 · f, so stripes widen from nothing, and because f
                // is not capped they keep widening past their slot.
                float f = (reversedT - s.delay / speed2) * 1f / stripeDuration * speed2;
                if (f < 0) f = 0;
                drawStripe(s, 1 - f);
            }
        } else {
            // draw shadow
            canvas.translate(-5f, 10f);
            textPaint.setColor(shadowColor);
            for (DelayedLine line : lines) {
                if (t < line.delay) continue;
                float f = (t - line.delay) * 1f / lineDuration;
                if (f > 1) f = 1;
                textPaint.setAlpha((int) (f * 34));
                canvas.drawText(line.text.toString(),
                        line.charX[0], line.baseline, textPaint);
            }
            textPaint.setColor(textColor);
            textPaint.setAlpha(255);
            canvas.translate(5f, -10f);

            for (Stripe s : stripes) {
                // Before its delay, f is negative and the stripe is wider than its slot, so the
                // text stays covered. It narrows to nothing at f = 1 and is then skipped.
                float f = (t - s.delay) * 1f / stripeDuration;
                if (f > 1) continue;
                drawStripe(s, f);
            }
        }

        // The layer confines CLEAR to what is drawn after this call, so the background survives;
        // restore composites the layer back.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        drawLines(canvas, isOut);

        // The rotation is about the canvas origin, not the view center.
        canvas.rotate(30);
        canvas.drawPath(stripePath, stripePaint);

        canvas.restore();
    }

    private void drawStripe(Stripe s, float f) {
        float left = s.x - (stripeWidth / 2) * (1 - f);
        float right = s.x + (stripeWidth / 2) * (1 - f);

        if (left < right) stripePath.addRect(left, -screenWidth, right, screenWidth, Path.Direction.CW);
    }

    private void drawLines(Canvas canvas, boolean isOut) {
        // draw shadow
        if (isOut) {
            textPaint.setColor(shadowColor);
            textPaint.setAlpha(34);
            canvas.translate(-5f, 10f);
            for (TextLine line : lines) {
                canvas.drawText(line.text.toString(),
                        line.charX[0], line.baseline, textPaint);
            }
            textPaint.setColor(textColor);
            canvas.translate(5f, -10f);
        }
        // draw text
        for (TextLine line : lines) {
            canvas.drawText(line.text.toString(),
                    line.charX[0], line.baseline, textPaint);
        }
    }

    private static class Stripe {
        public long delay;
        public float x;
    }

    private static class DelayedLine extends TextLine {
        public long delay;

        public DelayedLine(Layout layout, int lineNo, PointF start) {
            super(layout, lineNo, start);
        }
    }
}
