/*
 * Sizes the view to a square whose side is the text block's diagonal, so a circle of half that
 * diagonal encloses the text, then plays a timed sequence on a black background. onLayoutComputed
 * computes the radius and bounds, creates the two fill paints, builds one CharInfo per character
 * and then gives each a staggered start time, which also fixes the total duration. Each onDraw
 * reads the local time, grows a white circle and then a delayed red one from the center, and fades
 * characters in one after another on a slightly tilted canvas.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CircleTextView extends AnimateTextView {

    private float totalWidth;
    private float maxLineWidth;

    private List<TextLine> lines;
    private List<CharInfo> glyphs;

    private long glyphTime;
    private long glyphInterval;
    private long glyphFadeDuration;
    private long redDelay;

    private Paint whitePaint;
    private Paint redPaint;

    /**
     * Half the diagonal of the text block in pixels; it is also compared with the frame time in
     * milliseconds to pace the circles.
     */
    private float radius;

    public CircleTextView(Context context) {
        super(context);
    }

    public CircleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        super.onInit();
        padding = getResources().getDisplayMetrics().density * 10;
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        super.onLayoutComputed(layout);

        // Example: a 300 by 80 text block gives sqrt(150² + 40²) ≈ 155.2, so the view is about 310
        // px square and the whole block fits inside a circle of that radius.
        radius = (float) Math.sqrt(
                textWidth / 2 * (textWidth / 2) + textHeight / 2 * (textHeight / 2));
        viewWidth = radius * 2;
        viewHeight = radius * 2;

        float left = Integer.MAX_VALUE;
        float right = 0;
        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineLeft(i) < left) left = layout.getLineLeft(i);
            if (layout.getLineRight(i) > right) right = layout.getLineRight(i);
        }
        float topPadding = viewHeight / 2 - textHeight / 2;
        float leftPadding = viewWidth / 2 - textWidth / 2;
        float textOffsetX = leftPadding;
        float textOffsetY = topPadding;

        basePadding = viewHeight / 2 - textHeight / 2;
        minPadding = viewWidth / 2 - textWidth / 2;

        textOffset = new PointF(textOffsetX, textOffsetY);
        textBounds = new RectF(
                left + textOffset.x,
                layout.getLineTop(0) + textOffset.y,
                right + textOffset.x,
                layout.getLineBottom(layout.getLineCount() - 1) + textOffset.y);

        // Order matters: buildGlyphs reads the textOffset set above, and scheduleLayoutNotify
        // needs the glyph list and radius.
        initState();
        buildGlyphs(layout);

        scheduleLayoutNotify();
    }

    private void initState() {
        whitePaint = new Paint();
        redPaint = new Paint();

        whitePaint.setColor(0xFFFFFFFF);
        whitePaint.setStyle(Paint.Style.FILL);
        redPaint.setColor(0xffff0000);
        redPaint.setStyle(Paint.Style.FILL);
    }

    private void scheduleLayoutNotify() {

        // These times replace the ones set in buildGlyphs. With radius 155.2 and ten glyphs,
        // starts fall at 105, 205 … 1005 ms, glyphTime ends at 1105, and duration is about 1105 +
        // 155 + 1000 = 2260 ms.
        glyphTime = (long) (radius - 50);
        glyphInterval = 100;
        glyphFadeDuration = 200;
        // The cast applies before the division, so radius 155.2 gives 155 / 3 = 51 ms.
        redDelay = (long) radius / 3;

        for (CharInfo glyph : glyphs) {
            glyph.setStartTime(glyphTime);
            glyphTime += glyphInterval;
        }

        duration = (long) (glyphTime + radius + 1000);
    }

    private void buildGlyphs(StaticLayout layout) {
        totalWidth = 0;
        maxLineWidth = 0;
        glyphTime = 0;
        glyphs = new ArrayList<>();
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) continue;
            TextLine line = new TextLine(layout, i, textOffset);
            lines.add(line);
            float leftX = 0;
            for (int j = 0; j < line.end - line.start; ++j) {
                CharInfo glyph = new CharInfo(
                        line.text.charAt(j), line.charX[j],
                        line.left, line.charX[j] + line.charWidth[j],
                        line.right, line.baseline, line.top);
                glyph.setStartTime(glyphTime);
                glyphTime += glyphInterval;
                glyphs.add(glyph);
                // maxLineWidth keeps the widest span from a line's first character's left edge to
                // its last character's right edge.
                if (j == 0) leftX = line.charX[0];
                if (j == line.end - line.start - 1) {
                    float rightX = line.charX[line.end - line.start - 1]
                            + line.charWidth[line.end - line.start - 1];
                    float w = rightX - leftX;
                    if (maxLineWidth < w) maxLineWidth = w;
                }
            }
        }
        // Needs at least one non-empty line, since get on an empty list throws.
        totalWidth = lines.get(lines.size() - 1).right - lines.get(0).left;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long t = getLocalTime();

        // draw background
        canvas.drawColor(0xFF000000);

        // draw circles
        drawCircles(t, canvas);

        canvas.save();
        // Only the characters are tilted, ten degrees counter-clockwise about the view center;
        // restore undoes the rotation.
        canvas.rotate(-10, getWidth() / 2, getHeight() / 2);

        // draw glyphs
        drawGlyphs(t, canvas);
        canvas.restore();

    }

    /**
     * t is compared with redDelay and radius to pick one of four phases. With radius 155 and
     * redDelay 51, the white circle grows alone until 51 ms, then the red one grows too. White is
     * held at full radius from 155 ms, and red alone fills the circle from 206 ms.
     */
    private void drawCircles(long t, Canvas canvas) {
        if (t <= redDelay) {
            // white cycle
            float factor = easeInOutSine((float) t / radius);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, t * factor, whitePaint);
        } else if (t > redDelay && t < radius) {
            // red cycle
            float f = easeInOutSine((float) t / radius);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, t * f, whitePaint);

            float rf = easeInOutSine((float) (t - redDelay) / radius);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (t - redDelay)
                    * rf, redPaint);
        } else if (t >= radius && t - redDelay < radius) {
            // cover
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, whitePaint);

            float rf = easeInOutSine((float) (t - redDelay) / radius);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (t - redDelay)
                    * rf, redPaint);
        } else if (t - redDelay >= radius) {
            // red cycle
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, redPaint);
        }
    }

    private void drawGlyphs(long t, Canvas canvas) {
        for (CharInfo g : glyphs) {
            // A glyph is not drawn before its start time, fades in and moves for 200 ms, then
            // stays fully opaque at baseY.
            if (t >= g.startTime && t < g.startTime + glyphFadeDuration) {
                canvas.save();
                // Example: 100 ms after the start, f is 0.5, alpha is 127, and the shift from
                // baseY is (endOffset − startOffset) · easeOutPow(0.5, 0.5).
                float f = (t - g.startTime) * 1f / glyphFadeDuration;
                if (f > 1) f = 1;
                float reversed = 1 - f;
                float factor = easeOutPow(reversed, 0.5f);
                float offsetY = 1 * (g.baseY + (g.endOffset - g.startOffset) * factor);
                textPaint.setAlpha((int) (255 * (1 - reversed)));
                canvas.drawText(g.character + "", g.x, offsetY, textPaint);
                canvas.restore();
            } else if (t >= g.startTime + glyphFadeDuration) {
                textPaint.setAlpha(255);
                canvas.drawText(g.character + "", g.x, g.baseY, textPaint);
            }
        }
    }
}
