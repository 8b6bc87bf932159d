/*
 * Traces a thick stroke around an inner frame and a thin stroke around a larger outer frame that
 * surround the centred text, slides each non-empty line in from the left as the thick stroke nears
 * the end of its run, and then plays the whole sequence backwards. onLayoutComputed gives each
 * line a start delay and calls scheduleLayoutNotify to compute the frame geometry and path
 * lengths. It then calls initState to create the stroke paints and derives duration from those
 * lengths, so it must run before any frame is drawn. onDraw turns the clock into a
 * forward-then-mirrored time and passes it to drawFrame, which draws both strokes and then the
 * lines from the shared geometry fields. The pixel path lengths also serve as millisecond
 * thresholds for the text timing.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FutureTextView extends AnimateTextView{

    /**
     * Line record that adds its reveal start time and its drawn width.
     */
    public static class FutureLine extends TextLine{

        float width;
        long startTime;

        public FutureLine(Layout layout, int lineNum, PointF layoutOffset, long startTime) {
            super(layout, lineNum, layoutOffset);
            this.startTime = startTime;
            // Spans from the first character's left edge to the last character's right edge and
            // needs at least one character; with the first at x 40 and the last at 300 and 20
            // wide, width is 280.
            this.width = charX[charX.length-1] + charWidth[charX.length - 1] - charX[0];
        }
    }

    /**
     * Holds only non-empty lines, in bottom-to-top order, because onLayoutComputed walks the
     * layout backwards.
     */
    private List<FutureLine> lines;
    /**
     * Inner frame bounds: the layout box centred in the view, with its top raised 8 px; set in
     * scheduleLayoutNotify.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;

    /**
     * Outer frame: the inner frame grown by 15 px on the left, top and bottom, sharing the right
     * edge.
     */
    private float outerLeft;
    private float outerTop;
    private float outerRight;
    private float outerBottom;

    private StaticLayout layout;
    private Path pathUpper;
    private Path pathLower;
    private Paint upperPaint;
    private Paint lowerPaint;

    /**
     * Total head travel of each stroke and the fixed length of its trailing stroke, in pixels.
     */
    private float upperLength;
    private float lowerLength;
    private float upperStep;
    private float lowerStep;

    public FutureTextView(Context context) {
        super(context);
    }

    public FutureTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {

        this.layout = layout;
        lines = new ArrayList<>();
        long maxStart = 0;
        for (int i = layout.getLineCount() - 1; i >= 0; --i) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                FutureLine futureLine = new FutureLine(layout, i, textOffset, maxStart);
                lines.add(futureLine);
                maxStart += 200;
            }
        }

        // Geometry must exist before duration is computed, because duration reads upperLength.
        scheduleLayoutNotify();
        initState();

        // The cast applies before doubling; upperLength 1608 and three lines (maxStart 600) give
        // (1608 + 600 + 1000) * 2 = 6416 ms, half forward and half reversed.
        duration = (long) (upperLength + maxStart + 1000) * 2;
    }

    // 初始化其他状态
    private void initState() {

        pathUpper = new Path();
        pathLower = new Path();

        upperPaint = new Paint();
        lowerPaint = new Paint();

        upperPaint.setColor(textPaint.getColor());
        upperPaint.setStyle(Paint.Style.STROKE);
        upperPaint.setStrokeWidth(8);

        lowerPaint.setColor(textPaint.getColor());
        lowerPaint.setStyle(Paint.Style.STROKE);
        lowerPaint.setStrokeWidth(2);

    }

    /**
     * Example: a 1000 x 800 view and a 600 x 200 layout give left 200, right 800, top 292, bottom
     * 500, upperStep 800, lowerStep 400 + 66 = 466 by integer division, and upperLength 800 + 208
     * + 600 = 1608.
     */
    private void scheduleLayoutNotify() {

        upperStep = layout.getWidth() + layout.getHeight();
        lowerStep = layout.getWidth() / 3 * 2 + layout.getHeight() / 3;

        left = (viewWidth - layout.getWidth()) / 2;
        top = (viewHeight - layout.getHeight()) / 2f - 8;

        right = (viewWidth - layout.getWidth()) / 2 + layout.getWidth();
        bottom = (viewHeight - layout.getHeight()) / 2f + layout.getHeight();

        outerLeft = left - 15;
        outerTop = top - 15;
        outerRight = right;
        outerBottom = bottom + 15;

        // Thick-stroke travel: from the view's right edge to the frame's left edge, up the frame,
        // then across the full top.
        upperLength = viewWidth - left + (bottom - top) + (right - left);
        // The thin stroke's top run covers only two thirds of the outer width.
        lowerLength = viewWidth - outerLeft + (outerBottom - outerTop) + (outerRight - outerLeft) / 3 * 2;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

        // The paints exist only after initState has run on the first layout; before that, only the
        // base text colour changes.
        if (lowerPaint == null || upperPaint == null) return;

        lowerPaint.setColor(color);
        upperPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        // 前半段正放，后半段倒放
        long localTime = (long) (getLocalTime() * 1.5);
        // With duration 6416, half is 3208 and the threshold is 4812; a raw time of 4000 scales to
        // 6000 and mirrors to 3624, and raw 6416 mirrors back to 0.
        if (localTime <= (duration / 2) * 1.5) {
            drawFrame(localTime, canvas);
        } else {
            localTime = (long) ((duration / 2) * 1.5 - (localTime - (duration / 2) * 1.5));
            drawFrame(localTime, canvas);
        }


    }

    /**
     * Strokes are drawn first so the text lands on top; each line stays hidden until startTime +
     * upperLength - 400, slides in for 1200 ms, then stays at rest.
     */
    private void drawFrame(final long localTime, Canvas canvas) {

        drawUpperPath(localTime, canvas);
        drawLowerPath(localTime, canvas);

        for (FutureLine line : lines) {

            // For the bottom line with upperLength 1608, this window runs from 1208 to 2408 ms.
            if (localTime >= line.startTime + upperLength - 400 &&
                    localTime < line.startTime + 1200 + upperLength - 400) {

                canvas.save();
                // The clip keeps the sliding text inside its own line band and right of the inner
                // frame's left edge, so the part still outside stays hidden.
                canvas.clipRect(left, line.top, viewWidth + line.charX[0], line.bottom);
                // Position blends linearly from left - (viewWidth + charX[0]) at fraction 0 to
                // charX[0] at fraction 1; halfway, with viewWidth 1000 and left and charX[0] both
                // 200, x is 200 - 600 + 0 = -400.
                canvas.drawText(line.text.toString(),
                        left - (viewWidth + line.charX[0]) *
                                (1 - (localTime - line.startTime - upperLength + 400) / 1200f) +
                                (line.charX[0] - left) * ((localTime - line.startTime - upperLength + 400) / 1200f),
                        line.baseline, textPaint);
                canvas.restore();

                continue;
            }

            // Lines whose window has not opened stay invisible; once it has passed they draw at
            // their resting x.
            if (localTime < line.startTime + upperLength - 400) continue;

            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);

        }

    }

    // 外框细线：沿底边向左，再沿左边向上，最后沿顶边向右
    private void drawLowerPath(long localTime, Canvas canvas) {

        pathLower.reset();

        // Progress is localTime weighted by easeInPow of the ratio of time to lowerLength, with
        // exponent 0.55.
        long process = (long) (easeInPow((float) localTime / lowerLength, 0.55f) * localTime);

        // Stages: the stroke grows from the view's right edge, slides left along the bottom at
        // length lowerStep, turns up the left side, then runs along the top; later stages keep the
        // length by bending the tail around the corner.
        if (process <= lowerStep) {
            pathLower.moveTo(viewWidth, outerBottom);
            pathLower.lineTo(viewWidth - process, outerBottom);

            canvas.drawPath(pathLower, lowerPaint);

        } else if (process <= viewWidth - outerLeft) {
            pathLower.moveTo(viewWidth - process, outerBottom);
            pathLower.lineTo(viewWidth - process + lowerStep, outerBottom);

            canvas.drawPath(pathLower, lowerPaint);

        } else if (process <= viewWidth - outerLeft + (outerBottom - outerTop)) {

            // The head climbs the left edge while the rest of lowerStep stays on the bottom edge
            // as the tail.
            float heightProcess = process - (viewWidth - outerLeft);

            pathLower.moveTo(outerLeft, outerBottom - heightProcess);
            pathLower.lineTo(outerLeft, outerBottom);
            pathLower.lineTo(outerLeft + (lowerStep - heightProcess), outerBottom);

            canvas.drawPath(pathLower, lowerPaint);

        } else if (process <= lowerLength) {
            // Head runs along the top; the tail ends on the left edge while the leftover length is
            // under the frame height, else wraps onto the bottom.
            float topProcess = process - (viewWidth - outerLeft + (outerBottom - outerTop));

            pathLower.moveTo(outerLeft + topProcess, outerTop);
            pathLower.lineTo(outerLeft, outerTop);

            if ((outerBottom - outerTop) > lowerStep - topProcess) {
                pathLower.lineTo(outerLeft, outerTop + (lowerStep - topProcess));
            } else {
                pathLower.lineTo(outerLeft, outerBottom);
                pathLower.lineTo(outerLeft + (lowerStep - topProcess - (outerBottom - outerTop)), outerBottom);
            }

            canvas.drawPath(pathLower, lowerPaint);

        } else {
            // Past lowerLength the head is frozen at two thirds of outerRight on the top edge, and
            // the tail follows the same rule as the previous stage.
            float topProcess = outerRight / 3 * 2 - outerLeft;

            pathLower.moveTo(outerRight / 3 * 2, outerTop);
            pathLower.lineTo(outerLeft, outerTop);

            if ((outerBottom - outerTop) > lowerStep - topProcess) {
                pathLower.lineTo(outerLeft, outerTop + (lowerStep - topProcess));
            } else {
                pathLower.lineTo(outerLeft, outerBottom);
                pathLower.lineTo(outerLeft + (lowerStep - topProcess - (outerBottom - outerTop)), outerBottom);
            }

            canvas.drawPath(pathLower, lowerPaint);
        }

    }

    // 内框粗线：沿底边向左，再沿左边向上，最后沿顶边向右
    private void drawUpperPath(long localTime, Canvas canvas) {

        pathUpper.reset();

        // Uses the same staging as drawLowerPath on the inner frame, except the first stage grows
        // until lowerStep, later stages use upperStep as the stroke length, and the side stage
        // uses layout.getHeight() as its height.
        long process = (long) (easeInPow((float) localTime / upperLength, 0.55f) * localTime);

        if (process <= lowerStep) {
            pathUpper.moveTo(viewWidth, bottom);
            pathUpper.lineTo(viewWidth - process, bottom);

            canvas.drawPath(pathUpper, upperPaint);

        } else if (process <= viewWidth - left) {
            pathUpper.moveTo(viewWidth - process, bottom);
            pathUpper.lineTo(viewWidth - process + upperStep, bottom);

            canvas.drawPath(pathUpper, upperPaint);

        } else if (process <= viewWidth - left + layout.getHeight()) {

            float heightProcess = process - (viewWidth - left);

            pathUpper.moveTo(left, bottom - heightProcess);
            pathUpper.lineTo(left, bottom);
            pathUpper.lineTo(left + (upperStep - heightProcess), bottom);

            canvas.drawPath(pathUpper, upperPaint);

        } else if (process <= upperLength) {
            float topProcess = process - (viewWidth - left + layout.getHeight());

            pathUpper.moveTo(left + topProcess, top);
            pathUpper.lineTo(left, top);

            if (layout.getHeight() > upperStep - topProcess) {
                pathUpper.lineTo(left, top + (upperStep - topProcess));
            } else {
                pathUpper.lineTo(left, bottom);
                pathUpper.lineTo(left + (upperStep - topProcess - layout.getHeight()), bottom);
            }

            canvas.drawPath(pathUpper, upperPaint);

        } else {
            // Once the run is complete, the head rests at the right end of the top edge.
            float topProcess = right - left;

            pathUpper.moveTo(right, top);
            pathUpper.lineTo(left, top);

            if (layout.getHeight() > upperStep - topProcess) {
                pathUpper.lineTo(left, top + (upperStep - topProcess));
            } else {
                pathUpper.lineTo(left, bottom);
                pathUpper.lineTo(left + (upperStep - topProcess - layout.getHeight()), bottom);
            }

            canvas.drawPath(pathUpper, upperPaint);

        }

    }
}
