/*
 * Animates text inside a rectangular border on a solid background, driven by the elapsed local
 * time from the base class. The text enters as two halves, cut along a diagonal through the
 * border, that slide in from opposite sides while a short line along that cut stretches and
 * shrinks back. The border is then traced clockwise and held; at the end it is erased in the same
 * order while each line slides out to the left after its own delay. onLayoutComputed builds the
 * bounds, clip shapes and delayed lines that onDraw and its helpers read, and onDraw paints only
 * the background while no bounds exist.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 双边框，框可自定义颜色
 */
public class FrameTextView extends AnimateTextView {

    // 文本行延时 ms
    private static final int TEXT_LINE_DELAYED = 500;

    // 边框矩形（含边距）
    private RectF bounds;
    // 边框画笔
    private Paint linePaint;
    // 边框路径（未完全画出时）
    private Path outlinePath;
    // 中线起始点
    private PointF lineStart, lineEnd;
    // 遮罩路径
    private Path leftPath, rightPath;

    /**
     * Non-empty layout lines, each carrying its own delay for the exit slide.
     */
    private List<DelayedTextLine> lines;

    public FrameTextView(Context context) {
        super(context);
    }

    public FrameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        // The border paint is created here so that setLineColor can use it straight away; it
        // starts in the current text colour with a 3 dp stroke.
        padding = 40 * getResources().getDisplayMetrics().density;

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setLineColor(textColor);
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
        // Only the first colour is used, for both text and border; a null or empty array is still
        // stored but leaves both colours unchanged.
        if (colors != null && colors.length > 0) {
            setTextColor(colors[0]);
            setLineColor(colors[0]);
        }
    }

    public void setLineColor(int lineColor) {
        linePaint.setColor(lineColor);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lineStart = new PointF();
        lineEnd = new PointF();

        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                DelayedTextLine line = new DelayedTextLine(layout, i, textOffset);
                // The delay grows with the layout line index under integer division: three lines
                // give 500, 833 and 1166 ms. Skipped empty lines still count in both i and the
                // line count.
                line.delay = TEXT_LINE_DELAYED + 1000 * i / layout.getLineCount();
                lines.add(line);
            }
        }
        // The border sits 15 dp outside textBounds on the left, top and right; the bottom inset is
        // reduced by the last line's trailingWidth.
        float xInset = 15 * getResources().getDisplayMetrics().density;
        float yInset = xInset;
        // With no non-empty lines, bounds and the paths are not rebuilt.
        if (lines != null && lines.size() != 0) {
            yInset -= lines.get(lines.size() - 1).trailingWidth;
            bounds = new RectF(textBounds.left - xInset, textBounds.top - xInset
                    , textBounds.right + xInset, textBounds.bottom + yInset);

            outlinePath = new Path();
            rightPath = new Path();
            leftPath = new Path();
            // rightPath and leftPath split bounds along the diagonal from a quarter-width in on
            // the top edge to a quarter-width in on the bottom edge; that diagonal passes through
            // the centre of bounds.
            rightPath.moveTo(bounds.left + bounds.width() / 4f, bounds.top);
            rightPath.lineTo(bounds.right, bounds.top);
            rightPath.lineTo(bounds.right, bounds.bottom);
            rightPath.lineTo(bounds.right - bounds.width() / 4f, bounds.bottom);
            rightPath.close();

            leftPath.moveTo(bounds.left + bounds.width() / 4f, bounds.top);
            leftPath.lineTo(bounds.left, bounds.top);
            leftPath.lineTo(bounds.left, bounds.bottom);
            leftPath.lineTo(bounds.right - bounds.width() / 4f, bounds.bottom);
            leftPath.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long localTime = getLocalTime();

        canvas.drawColor(backgroundColor);
        if (bounds == null) {
            return;
        }

        float cx = viewWidth / 2f;
        float cy = viewHeight / 2f;
        // Text phases: a split entry up to 1400 ms, still text until the last 1500 ms, then the
        // exit slide.
        if (localTime > duration - 1500) {
            // 文本向左移出
            drawTextReveal(canvas, localTime);
        } else if (localTime > 1400){
            drawTextShifted(canvas, 0);
        } else {
            // 两半文本分别从两侧滑入
            drawSplitPhase(canvas, localTime, true);
            drawSplitPhase(canvas, localTime, false);
        }

        if (localTime < 700) {
            // 中线展开
            float p = easeInOutCubic(localTime * 1f / 700);
            float halfWidth = bounds.width() / 4f * p;
            float halfHeight = bounds.height() / 2f * p;
            lineStart.set(cx - halfWidth + 10, cy - halfHeight);
            lineEnd.set(cx + halfWidth + 10, cy + halfHeight);
            canvas.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, linePaint);
        } else if (localTime < 900){
            // Between 700 and 900 ms the endpoints left by the last expanding frame are redrawn
            // unchanged.
            canvas.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, linePaint);
        } else if (localTime < 1500) {
            // 中线收缩
            float p = easeOutElastic((localTime - 900) * 1f / 600);
            float halfWidth = bounds.width() / 4f * (1 - p);
            float halfHeight = bounds.height() / 2f * (1 - p);
            lineStart.set(cx - halfWidth + 10, cy - halfHeight);
            lineEnd.set(cx + halfWidth + 10, cy + halfHeight);
            canvas.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, linePaint);
        } else if (localTime < 2500) {
            // 边框展开
            float p = easeInOutCubic((localTime - 1500) * 1f / 1000);
            drawBorderIn(canvas, p);
        } else if (localTime < duration - 1500) {
            canvas.drawRect(bounds, linePaint);
        } else {
            // 边框收缩
            float p = easeInOutCubic((localTime - (duration - 1500)) * 1f / 1500);
            drawBorderOut(canvas, p);
        }
    }

    private void drawTextReveal(Canvas canvas, long localTime) {
        float p;
        canvas.save();
        // Clipping to textBounds hides each line once it moves past the left edge of the text
        // area.
        canvas.clipRect(textBounds);

        for (DelayedTextLine line : lines) {
            // Progress counts from the start of the exit phase and is divided by the line's delay,
            // so shorter delays leave first; 500 ms in, a 500 ms line has argument 1 while a 1166
            // ms line is at about 0.43.
            p = easeInOutCubic((localTime - duration + 1500) * 1f / line.delay);
            canvas.drawText(line.text.toString(), line.positions[0] - bounds.width() * p, line.baseline, textPaint);
        }
        canvas.restore();
    }

    private void drawSplitPhase(Canvas canvas, long localTime, boolean top) {
        // The rightPath half starts at 300 ms and the other at 700 ms; each slides for 700 ms, and
        // capping p at 1 keeps it at rest afterwards.
        float p = (top ? localTime - 300 : localTime - 700) * 1f / 700;
        float phase = easeInOutCubic(p > 1f ? 1f : p);
        int directionSign = top ? -1 : 1;
        // The rightPath half starts 0.75 border widths to the left and the leftPath half the same
        // distance to the right; both end at offset 0.
        float translationX = bounds != null ? directionSign * (bounds.width() * 0.75f * (1 - phase)) : 0;

        // A second factor eases from 1 at 700 ms to 0 at 1300 ms and is clamped to 0..1; it holds
        // the rightPath half up to 40 px right and the other half 40 px left until they meet.
        phase = easeOutCubic(1f - (localTime - 700) * 1f / 600);
        if (phase > 1f) phase = 1f;
        else if (phase < 0f) phase = 0f;
        float clipStart = -directionSign * 40 * phase;

        canvas.save();
        // The translation is applied before clipping, so it moves both the clip shape and the text
        // drawn inside it.
        canvas.translate(clipStart, 0);
        canvas.clipPath(top ? rightPath : leftPath);
        drawTextShifted(canvas, translationX);
        canvas.restore();
    }

    private void drawTextShifted(Canvas canvas, float offset) {
        for (TextLine line : lines) {
            canvas.drawText(line.text.toString(), line.positions[0] + offset, line.baseline, textPaint);
        }
    }

    private void drawBorderIn(Canvas canvas, float ratio) {
        // Each side takes a quarter of the time whatever its length; e.g. 0.6 becomes 2.4, giving
        // the full top and right edges plus 40% of the bottom, traced clockwise from the top-left
        // corner.
        ratio *= 4f;
        outlinePath.reset();
        outlinePath.moveTo(bounds.left, bounds.top);
        if (ratio < 1) {
            outlinePath.lineTo(bounds.left + bounds.width() * ratio, bounds.top);
        } else if (ratio < 2) {
            outlinePath.lineTo(bounds.right, bounds.top);
            outlinePath.lineTo(bounds.right, bounds.top + bounds.height() * (ratio - 1));
        } else if (ratio < 3) {
            outlinePath.lineTo(bounds.right, bounds.top);
            outlinePath.lineTo(bounds.right, bounds.bottom);
            outlinePath.lineTo(bounds.right - bounds.width() * (ratio - 2), bounds.bottom);
        } else {
            outlinePath.lineTo(bounds.right, bounds.top);
            outlinePath.lineTo(bounds.right, bounds.bottom);
            outlinePath.lineTo(bounds.left, bounds.bottom);
            outlinePath.lineTo(bounds.left, bounds.bottom - bounds.height() * (ratio - 3));
        }
        canvas.drawPath(outlinePath, linePaint);
    }

    private void drawBorderOut(Canvas canvas, float ratio) {
        // Erases in the order the border was drawn; the path runs the opposite way from the
        // top-left corner so the remaining part is one stroke. E.g. 0.05 becomes 0.2, which
        // removes the leftmost 20% of the top edge.
        ratio *= 4f;
        outlinePath.reset();
        outlinePath.moveTo(bounds.left, bounds.top);
        if (ratio < 1) {
            outlinePath.lineTo(bounds.left, bounds.bottom);
            outlinePath.lineTo(bounds.right, bounds.bottom);
            outlinePath.lineTo(bounds.right, bounds.top);
            outlinePath.lineTo(bounds.left + bounds.width() * ratio, bounds.top);
        } else if (ratio < 2) {
            outlinePath.lineTo(bounds.left, bounds.bottom);
            outlinePath.lineTo(bounds.right, bounds.bottom);
            outlinePath.lineTo(bounds.right, bounds.top + bounds.height() * (ratio - 1));
        } else if (ratio < 3) {
            outlinePath.lineTo(bounds.left, bounds.bottom);
            outlinePath.lineTo(bounds.right - bounds.width() * (ratio - 2), bounds.bottom);
        } else {
            outlinePath.lineTo(bounds.left, bounds.bottom - bounds.height() * (ratio - 3));
        }
        canvas.drawPath(outlinePath, linePaint);
    }

    /**
     * A TextLine with a delay in milliseconds, which drawTextReveal uses as the time over which
     * that line slides out.
     */
    public static class DelayedTextLine extends TextLine {

        public float delay;

        public DelayedTextLine(Layout layout, int line, PointF offset) {
            super(layout, line, offset);
        }
    }
}
