/*
 * Animates a quotation. A horizontal line grows across the centre, then splits into two lines that
 * move apart to become the top and bottom of a box, revealing the text between them. A large
 * opening quote mark then rises from behind the top line and bobs up and down. onLayoutComputed
 * measures the lines, sets the box edges and lays out the quote mark; initState must run before
 * that layout because it creates quotePaint. Both Paths are reset and rebuilt on each frame.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class Quote1TextView extends AnimateTextView {

    private Path leftPath;
    private Path rightPath;
    private Paint linePaint;
    private TextPaint quotePaint;
    private List<TextLine> lines;
    private TextLine quoteLine;

    private float leftX;
    private float rightX;
    private float lineWidth;
    private float boxHeight;
    private float quoteHeight;

    public Quote1TextView(Context context) {
        super(context);
    }

    public Quote1TextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        super.onInit();
        float sp2px = getResources().getDisplayMetrics().density;
        // Density scales 50 to pixels, so padding is 50 dp.
        padding = 50 * sp2px;
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        // left starts at the centre and takes the smallest first-character x. leftX sits 25 px to
        // its left, and rightX mirrors it about the centre: viewWidth 1000 and smallest x 200 give
        // leftX 175, rightX 825 and lineWidth 650.
        float left = viewWidth / 2f;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) continue;
            TextLine textLine = new TextLine(layout, i, textOffset);
            if (textLine.charX[0] < left) {
                left = textLine.charX[0];
            }
            lines.add(textLine);
        }
        leftPath = new Path();
        rightPath = new Path();
        leftX = left - 25;
        rightX = viewWidth - leftX;
        lineWidth = rightX - leftX;

        // initState must come before the quote layout below, which needs quotePaint.
        initState();

        // The quote mark is laid out centred in the padded width, so its charX[0] places it
        // horizontally.
        StaticLayout quoteLayout = new StaticLayout("“", quotePaint, (int) (viewWidth - padding * 2),
                Layout.Alignment.ALIGN_CENTER, 1f, 0, false);
        quoteLine = new TextLine(quoteLayout, 0, textOffset);

        // The box is 50 px taller than the text layout, leaving 25 px above and below.
        boxHeight = layout.getHeight() + 50;
        // quoteHeight is how far the mark travels while rising.
        quoteHeight = quoteLine.lineBottom - quoteLine.lineTop;

        duration = 6000;
    }

    private void initState() {
        linePaint = new Paint();
        linePaint.setColor(textPaint.getColor());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(8);

        quotePaint = new TextPaint();
        quotePaint.setColor(0xffffffff);
        quotePaint.setStyle(Paint.Style.STROKE);
        quotePaint.setAntiAlias(true);
        quotePaint.setStrokeWidth(4);
        // The quote mark uses twice the text size.
        quotePaint.setTextSize((float) (textPaint.getTextSize() * 2));
        quotePaint.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void setTextColor(int textColor) {
        super.setTextColor(textColor);
        // linePaint is null before the first layout; initState then copies textPaint's colour
        // instead.
        if (linePaint != null) {
            linePaint.setColor(textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long localTime = getLocalTime();
        canvas.drawColor(backgroundColor);

        // 0–500 ms: both paths trace the same centre line, which grows from leftX to a length of
        // lineWidth times easeOutPow of the progress.
        if (localTime <= 500) {
            leftPath.reset();
            rightPath.reset();
            leftPath.moveTo(leftX, viewHeight / 2f);
            rightPath.moveTo(leftX, viewHeight / 2f);
            leftPath.lineTo(leftX + lineWidth * easeOutPow(localTime / 500f, 1), viewHeight / 2f);
            rightPath.lineTo(leftX + lineWidth * easeOutPow(localTime / 500f, 1), viewHeight / 2f);
            canvas.drawPath(leftPath, linePaint);
            canvas.drawPath(rightPath, linePaint);
        } else if (localTime <= 1500) {
            leftPath.reset();
            rightPath.reset();
            // 500–1500 ms: the two lines move from the centre toward ±boxHeight / 2 with the same
            // easing.
            leftPath.moveTo(leftX, viewHeight / 2f - (boxHeight / 2f) * easeOutPow((localTime - 500) / 1000f, 1));
            rightPath.moveTo(leftX, viewHeight / 2f + (boxHeight / 2f) * easeOutPow((localTime - 500) / 1000f, 1));
            leftPath.lineTo(rightX, viewHeight / 2f - (boxHeight / 2f) * easeOutPow((localTime - 500) / 1000f, 1));
            rightPath.lineTo(rightX, viewHeight / 2f + (boxHeight / 2f) * easeOutPow((localTime - 500) / 1000f, 1));
            canvas.drawPath(leftPath, linePaint);
            canvas.drawPath(rightPath, linePaint);

            canvas.save();
            // A clip between the two moving lines reveals only the text they have uncovered.
            canvas.clipRect(leftX,
                    viewHeight / 2f - (boxHeight / 2f) * easeOutPow((localTime - 500) / 1000f, 1),
                    rightX,
                    viewHeight / 2f + (boxHeight / 2f) * easeOutPow((localTime - 500) / 1000f, 1));
            for (TextLine l : lines) {
                canvas.drawText(l.text.toString(), l.charX[0], l.baseline, textPaint);
            }
            canvas.restore();

        } else {
            leftPath.reset();
            rightPath.reset();
            leftPath.moveTo(leftX, viewHeight / 2f - boxHeight / 2f);
            rightPath.moveTo(leftX, viewHeight / 2f + boxHeight / 2f);
            leftPath.lineTo(rightX, viewHeight / 2f - boxHeight / 2f);
            rightPath.lineTo(rightX, viewHeight / 2f + boxHeight / 2f);
            canvas.drawPath(leftPath, linePaint);
            canvas.drawPath(rightPath, linePaint);

            for (TextLine l : lines) {
                canvas.drawText(l.text.toString(), l.charX[0], l.baseline, textPaint);
            }

            // The quote mark's timeline starts at 1500 ms.
            long t = localTime - 1500;
            if (t <= 1200) {
                canvas.save();
                canvas.clipRect(0, 0, viewWidth, viewHeight / 2f - boxHeight / 2f);
                // The clip keeps the mark above the top line. Its baseline moves from top + 10 +
                // quoteHeight (hidden below) to top + 10 over 1200 ms, so the mark rises into
                // view.
                canvas.drawText(quoteLine.text.toString(), quoteLine.charX[0], viewHeight / 2f - boxHeight / 2f + 10 + quoteHeight * (1 - t / 1200f), quotePaint);
                canvas.restore();
            } else {
                // After the rise (localTime > 2700) t restarts at 0, and each 1200 ms block flips
                // direction. Even blocks move the mark down 0 to 6 px and odd blocks back up: at
                // localTime 4000, t = 1300, offset = 1, so it is 6 - 6 * (100 / 1200) = 5.5 px
                // down.
                t = localTime - 1700 - 1000;
                long offset = t / 1200;
                if (offset % 2 == 0) {
                    canvas.save();
                    canvas.clipRect(0, 0, viewWidth, viewHeight / 2f - boxHeight / 2f);
                    canvas.drawText(quoteLine.text.toString(), quoteLine.charX[0], viewHeight / 2f - boxHeight / 2f + 10 + 6 * ((t - offset * 1200) / 1200f), quotePaint);
                    canvas.restore();
                } else {
                    canvas.save();
                    canvas.clipRect(0, 0, viewWidth, viewHeight / 2f - boxHeight / 2f);
                    canvas.drawText(quoteLine.text.toString(), quoteLine.charX[0], viewHeight / 2f - boxHeight / 2f + 10 + 6 - 6 * ((t - offset * 1200) / 1200f), quotePaint);
                    canvas.restore();
                }
            }
        }
    }
}
