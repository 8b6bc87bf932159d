/*
 * Draws an animated title over a solid background: a vertical line grows from the view centre,
 * then opens sideways into a rectangle that reveals the text, and finally a second frame slides
 * out to the lower right behind it. onLayoutComputed must run before onDraw, because it builds the
 * line list, paints, path and the left and right frame edges that the drawing steps read. The
 * five-second timeline plays forward for its first half and mirrored for its second half, so the
 * picture unwinds back to the empty background.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class Frame1TextView extends AnimateTextView {

    /**
     * Vertical extent of the frame, recomputed in every onDraw from the layout height so that it
     * sits symmetrically about the view centre.
     */
    private float clipTop, clipBottom;
    /**
     * Horizontal space between the leftmost line start and the frame's left edge.
     */
    private float margin;
    /**
     * Extra vertical space added above and below the text inside the frame.
     */
    private float gap;
    private float leftInset;
    /**
     * Right x of the frame, the mirror of leftInset about the view centre, so the frame stays
     * horizontally symmetric when lines differ in width.
     */
    private float rightEdge;

    /**
     * Both paints are white strokes: outlinePaint (10 px) draws the line and the main rectangle,
     * and innerPaint (5 px) draws the offset second frame.
     */
    private Paint innerPaint;
    private Paint outlinePaint;

    private StaticLayout layout;
    private List<TextLine> lines;

    /**
     * Reused for the line and the corner shape; each branch resets it after drawing so the next
     * frame starts from an empty path.
     */
    private Path path;

    public Frame1TextView(Context context) {
        super(context);
    }

    public Frame1TextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Thirty density-independent pixels, e.g. 60 px on a density-2 screen.
        padding = 30 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        int i;

        lines = new ArrayList<>();
        // Seeding the minimum with the centre means a line starting right of the middle never
        // moves the frame edge past viewWidth/2.
        float firstLineStart = this.viewWidth / 2f;
        for (i = 0; i < layout.getLineCount(); i++) {
            // Lines whose start and end offsets match hold no characters and are skipped.
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                TextLine line = new TextLine(layout, i, textOffset);
                if (line.positions[0] < firstLineStart)
                    firstLineStart = line.positions[0];

                lines.add(line);
            }
        }

        initState();

        this.layout = layout;

        margin = 20 * getResources().getDisplayMetrics().density;
        gap = 5 * getResources().getDisplayMetrics().density;
        // Example: viewWidth 1000, leftmost start 200 and density 2 give margin 40, leftInset 160
        // and rightEdge 840, a frame 680 px wide centred at 500.
        leftInset = firstLineStart - margin;
        rightEdge = viewWidth - leftInset;

        path = new Path();

        duration = 5000;
    }

    private void initState() {
        outlinePaint = new Paint();
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(10);
        innerPaint = new Paint();
        innerPaint.setColor(Color.WHITE);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setAntiAlias(true);
        innerPaint.setStrokeWidth(5);
    }

    @Override
    public void setTextColor(int textColor) {
        super.setTextColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The top sits gap above the centred text block, and the bottom mirrors it plus one more
        // gap; e.g. viewHeight 800, layout height 200 and gap 10 give 290 and 520.
        clipTop = viewHeight / 2f - layout.getHeight() / 2f - gap;
        clipBottom = viewHeight - clipTop + gap;

        canvas.drawColor(backgroundColor);

        long localTime = getLocalTime();
        // Time past 2500 ms is reflected, so 3000 ms shows the 2000 ms picture and 5000 ms shows
        // the 0 ms one.
        if (localTime <= duration / 2) {
            drawAnimation(canvas, localTime);
        } else {
            // draw reverse animation
            drawAnimation(canvas, duration / 2 - (localTime - duration / 2));
        }
    }

    private void drawAnimation(Canvas canvas, long localTime) {
        // For the first 300 ms, and the last 300 ms of the mirrored half, only the background
        // shows.
        if (localTime <= 300) {
            return;
        }

        if (localTime <= 800) {
            // line animation
            path.moveTo(viewWidth / 2f, viewHeight / 2f - (clipBottom - viewHeight / 2f) * easeInOutSine((localTime - 300) / 500f));
            path.lineTo(viewWidth / 2f, viewHeight / 2f + (clipBottom - viewHeight / 2f) * easeInOutSine((localTime - 300) / 500f));
            canvas.drawPath(path, outlinePaint);
            path.reset();
        } else if (localTime <= 1000) {
            // Held at full length for 200 ms before the frame opens.
            path.moveTo(viewWidth / 2f, viewHeight / 2f - (clipBottom - viewHeight / 2f));
            path.lineTo(viewWidth / 2f, viewHeight / 2f + (clipBottom - viewHeight / 2f));
            canvas.drawPath(path, outlinePaint);
            path.reset();
        }  else if (localTime <= 1500) {

            canvas.save();
            // Over 500 ms the clip and its outline widen symmetrically from the centre to
            // leftInset and rightEdge, uncovering the text from the middle outwards; save and
            // restore keep the clip off the outline.
            canvas.clipRect(viewWidth / 2f - (viewWidth / 2f - leftInset) * easeInOutSine((localTime - 1000) / 500f), clipTop,
                    viewWidth / 2f + (rightEdge - viewWidth / 2f) * easeInOutSine((localTime - 1000) / 500f), clipBottom);
            for (TextLine line : lines) {
                canvas.drawText(line.text.toString(), line.positions[0], line.baseline, textPaint);
            }
            canvas.restore();
            canvas.drawRect(viewWidth / 2f - (viewWidth / 2f - leftInset) * easeInOutSine((localTime - 1000) / 500f), clipTop,
                    viewWidth / 2f + (rightEdge - viewWidth / 2f) * easeInOutSine((localTime - 1000) / 500f), clipBottom, outlinePaint);
        } else if (localTime <= 1800) {
            // draw border animation
            float translate = (localTime - 1500) / 300f;

            // An open shape running from near the top-right corner down the right side, along the
            // bottom and a short way up the left; its end stubs and its offset both grow to 20 px
            // over 300 ms.
            path.moveTo((viewWidth / 2f + (rightEdge - viewWidth / 2f)) - 20f * easeInOutSine(translate), clipTop - gap + 6);
            path.lineTo(viewWidth / 2f + (rightEdge - viewWidth / 2f), clipTop - gap + 6);
            path.lineTo(viewWidth / 2f + (rightEdge - viewWidth / 2f), clipBottom);
            path.lineTo(viewWidth / 2f - (viewWidth / 2f - leftInset), clipBottom);
            path.lineTo(viewWidth / 2f - (viewWidth / 2f - leftInset), clipBottom - 20f * easeInOutSine(translate));

            canvas.save();
            // Shifting down and right by the same eased amount makes the second frame appear to
            // slide out from behind the main rectangle.
            canvas.translate(20f * easeInOutSine(translate), 20f * easeInOutSine(translate));
            canvas.drawPath(path, innerPaint);
            canvas.restore();

            path.reset();

            // Text and main rectangle are drawn after the second frame so that they cover it.
            for (TextLine line : lines) {
                canvas.drawText(line.text.toString(), line.positions[0], line.baseline, textPaint);
            }

            canvas.drawRect(viewWidth / 2f - (viewWidth / 2f - leftInset), clipTop, viewWidth / 2f + (rightEdge - viewWidth / 2f), clipBottom, outlinePaint);
        } else {
            // After 1800 ms everything holds its final state, with the second frame fully offset
            // by 20 px.
            path.moveTo((viewWidth / 2f + (rightEdge - viewWidth / 2f)) - 20f, clipTop - gap + 6);
            path.lineTo(viewWidth / 2f + (rightEdge - viewWidth / 2f), clipTop - gap + 6);
            path.lineTo(viewWidth / 2f + (rightEdge - viewWidth / 2f), clipBottom);
            path.lineTo(viewWidth / 2f - (viewWidth / 2f - leftInset), clipBottom);
            path.lineTo(viewWidth / 2f - (viewWidth / 2f - leftInset), clipBottom - 20f);

            canvas.save();
            canvas.translate(20f, 20f);
            canvas.drawPath(path, innerPaint);
            canvas.restore();

            path.reset();

            for (TextLine line : lines) {
                canvas.drawText(line.text.toString(), line.positions[0], line.baseline, textPaint);
            }

            canvas.drawRect(viewWidth / 2f - (viewWidth / 2f - leftInset), clipTop, viewWidth / 2f + (rightEdge - viewWidth / 2f), clipBottom, outlinePaint);
        }
    }
}
