/*
 * Frames the text in a stroked outline of two paths that are traced outward from opposite corners,
 * then opens the text from its centre line. onLayoutComputed builds a RibbonSegment per non-empty
 * line, and initState derives gap from the widest line. The layout step then sets the vertical
 * bounds, the stroke paint and the timing values diagonalLength, totalDuration, horizontalStep and
 * verticalStep. Each frame, onDraw calls drawRibbon, which places the path ends from the eased
 * time. Once half of totalDuration has passed, onDraw also slides the text into place. Path
 * lengths in pixels serve as milliseconds, so time and geometry share one unit.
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

public class RibbonTextView extends AnimateTextView{
    private StaticLayout layout;
    private ArrayList<RibbonSegment> segments;
    private Paint paint;
    private float gap;
    private Path leftPath;
    private Path rightPath;
    private RibbonSegment firstSegment;
    private RibbonSegment secondSegment;

    private float totalDuration;
    private float horizontalStep;
    private float verticalStep;
    private float diagonalLength;

    private float leftWidthSum = 0;
    private float rightWidthSum = 0;

    private int halfCount;
    private float firstRight;

    private float topY;
    private float bottomY;
    private float centerY;

    public RibbonTextView(Context context) {
        super(context);
    }

    public RibbonTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        super.onInit();

        // Sets the inherited padding to 40 dp, which is 80 px at a density of 2.
        padding = 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        this.layout = layout;
        segments = new ArrayList<>();

        for (int i=0; i<this.layout.getLineCount(); i++) {
            if (this.layout.getLineStart(i) == this.layout.getLineEnd(i)) {
                continue;
            }

            RibbonSegment segment = new RibbonSegment(this.layout, i, textOffset);
            segments.add(segment);
        }

        initState();

        // With no segments the paths stay null, so drawRibbon returns without drawing.
        if (segments == null || segments.size() == 0) {
            return;
        }

        topY = segments.get(0).top;
        bottomY = segments.get(segments.size() - 1).bottom;
        centerY = topY + (bottomY - topY) / 2.0f;

        paint = new Paint();
        paint.setColor(textPaint.getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);

        leftPath = new Path();
        rightPath = new Path();

        // The horizontal term reduces to gap - 100 and the vertical term to the layout height plus
        // 60.
        diagonalLength = (float) Math.sqrt(
                Math.pow(((viewWidth - gap + 100) / 2.0f - (viewWidth - (viewWidth - gap + 100) / 2.0f)), 2) +
                Math.pow((this.layout.getHeight() + 60), 2));
        // Time units for the whole run: the first diagonal, then the horizontal edge of length
        // gap, then the second diagonal.
        totalDuration = diagonalLength * 2 + gap;

        // The divisor reduces to 50 px. After diagonalLength units the diagonal end has moved 50
        // px left and height+60 px up, landing exactly on the corner where the horizontal edge
        // starts.
        horizontalStep = diagonalLength / (((viewWidth - gap + 100) / 2.0f - (viewWidth - gap) / 2.0f));
        verticalStep = diagonalLength / (this.layout.getHeight() + 60);
    }

    private void initState() {
        if (segments == null || segments.size() == 0) {
            return;
        }

        firstSegment = segments.get(0);
        if (segments.size() == 1) {
            secondSegment = new RibbonSegment(layout, 0, textOffset);
            secondSegment.totalWidth = 0;
        } else {
            secondSegment = segments.get(1);
        }

        leftWidthSum = 0;
        rightWidthSum = 0;
        gap = 0;

        for (int i=0; i<segments.size(); i++) {
            // The first size/2 segments count toward leftWidthSum and the rest toward
            // rightWidthSum. With three segments, one counts to the left and two to the right.
            if (i < segments.size() / 2) {
                leftWidthSum += segments.get(i).totalWidth;
            } else {
                rightWidthSum += segments.get(i).totalWidth;
            }

            if (gap < segments.get(i).extent) {
                gap = segments.get(i).extent;
            }
        }

        // These overwrite totalWidth on objects that are also in segments.
        firstSegment.totalWidth = leftWidthSum;
        secondSegment.totalWidth = rightWidthSum;

        halfCount = segments.size() / 2;
        firstRight = firstSegment.height;
        // Gap is the widest line's text extent plus 200 px, and it becomes the length of each
        // horizontal edge.
        gap += 200;

        // The cap keeps (viewWidth - gap)/2, the left corner of the frame, at zero or more.
        if (gap > viewWidth) {
            gap = viewWidth;
        }
    }

    @Override
    public void setTextColor(int textColor) {
        super.setTextColor(textColor);

        // Keeps the ribbon's stroke the same color as the text. paint is null until the first
        // layout.
        if (paint != null) {
            paint.setColor(textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        long localTime = getLocalTime();
        drawRibbon(canvas, localTime);

        // Text is hidden for the first half. Then the top half is drawn shifted down and the
        // bottom half shifted up, by an offset that shrinks from half the layout height to 0, so
        // the text opens out from centerY. Halfway through this phase the offset is a quarter of
        // the height. Because of int division, a height of 101 gives a starting offset of 50.
        if (localTime > totalDuration / 2.0f && localTime <= totalDuration) {
            long deltaT = (long) (localTime - totalDuration / 2.0f);

            // top展开
            canvas.save();
            canvas.clipRect(0, 0, viewWidth, centerY);

            for (int i=0; i<segments.size(); i++) {
                canvas.drawText(segments.get(i).text.toString(),
                        segments.get(i).charX[0],
                        segments.get(i).baseline + layout.getHeight() / 2 * (1 - deltaT / (totalDuration / 2.0f)),
                        textPaint);
            }

            canvas.restore();

            // bottom展开
            canvas.save();
            canvas.clipRect(0, centerY, viewWidth, viewHeight);

            for (int i=0; i<segments.size(); i++) {
                canvas.drawText(segments.get(i).text.toString(),
                        segments.get(i).charX[0],
                        segments.get(i).baseline - layout.getHeight() / 2 * (1 - deltaT / (totalDuration / 2.0f)),
                        textPaint);
            }

            canvas.restore();
        } else if (localTime > totalDuration) {
            for (int i=0; i<segments.size(); i++) {
                canvas.drawText(segments.get(i).text.toString(),
                        segments.get(i).charX[0],
                        segments.get(i).baseline,
                        textPaint);
            }
        }
    }

    private void drawRibbon(Canvas canvas, long localTime) {
        if (leftPath == null || rightPath == null) {
            return;
        }

        if (localTime <= totalDuration) {
            // Easing changes the pace but not the endpoints, so the three path stages still total
            // totalDuration units.
            float deltaT = easeInOutSine(localTime / totalDuration) * totalDuration;

            // Each diagonal starts 40 px beyond the text block, one below it and one above it, and
            // grows toward the opposite edge.
            if (deltaT <= diagonalLength) {
                // 分别同步从中间向两边展开的对角线
                leftPath.reset();
                rightPath.reset();

                leftPath.moveTo((viewWidth - gap + 100) / 2.0f, centerY + layout.getHeight() / 2 + 40);
                rightPath.moveTo(viewWidth - (viewWidth - gap + 100) / 2.0f, centerY - layout.getHeight() / 2 - 40);

                leftPath.lineTo((viewWidth - gap + 100) / 2.0f - deltaT / horizontalStep,
                        centerY + layout.getHeight() / 2 + 40 - deltaT / verticalStep);
                rightPath.lineTo(viewWidth - (viewWidth - gap + 100) / 2.0f + deltaT / horizontalStep,
                        centerY - layout.getHeight() / 2 - 40 + deltaT / verticalStep);

                // 绘制展开过程中对角线
                canvas.drawPath(leftPath, paint);
                canvas.drawPath(rightPath, paint);
            } else if (deltaT <= diagonalLength + gap) {
                deltaT -= diagonalLength;

                // 对角线展开到顶部边缘
                leftPath.reset();
                rightPath.reset();

                leftPath.moveTo((viewWidth - gap + 100) / 2.0f, centerY + layout.getHeight() / 2 + 40);
                rightPath.moveTo(viewWidth - (viewWidth - gap + 100) / 2.0f, centerY - layout.getHeight() / 2 - 40);

                leftPath.lineTo((viewWidth - gap) / 2.0f, centerY - layout.getHeight() / 2 - 20);
                leftPath.lineTo((viewWidth - gap) / 2.0f + deltaT, centerY - layout.getHeight() / 2 - 20);
                rightPath.lineTo(viewWidth - (viewWidth - gap) / 2.0f, centerY + layout.getHeight() / 2 + 20);
                rightPath.lineTo(viewWidth - (viewWidth - gap) / 2.0f - deltaT, centerY + layout.getHeight() / 2 + 20);

                // 绘制对角线以及正在展开的水平边
                canvas.drawPath(leftPath, paint);
                canvas.drawPath(rightPath, paint);
            } else {
                // The second diagonals run 50 px sideways and height+60 px vertically over
                // diagonalLength units, ending where the other path began.
                deltaT = deltaT - diagonalLength - gap;

                // 对角线展开到底部边缘
                leftPath.reset();
                rightPath.reset();

                leftPath.moveTo((viewWidth - gap + 100) / 2.0f, centerY + layout.getHeight() / 2 + 40);
                rightPath.moveTo(viewWidth - (viewWidth - gap + 100) / 2.0f, centerY - layout.getHeight() / 2 - 40);

                leftPath.lineTo((viewWidth - gap) / 2.0f, centerY - layout.getHeight() / 2 - 20);
                leftPath.lineTo(viewWidth - (viewWidth - gap) / 2.0f, centerY - layout.getHeight() / 2 - 20);
                leftPath.lineTo(viewWidth - (viewWidth - gap) / 2.0f - deltaT / horizontalStep,
                        centerY - layout.getHeight() / 2 - 20 + deltaT / verticalStep);
                rightPath.lineTo(viewWidth - (viewWidth - gap) / 2.0f, centerY + layout.getHeight() / 2 + 20);
                rightPath.lineTo((viewWidth - gap) / 2.0f, centerY + layout.getHeight() / 2 + 20);
                rightPath.lineTo((viewWidth - gap) / 2.0f + deltaT / horizontalStep,
                        centerY + layout.getHeight() / 2 + 20 - deltaT / verticalStep);

                // 绘制完整的水平边以及继续展开的第二条对角线
                canvas.drawPath(leftPath, paint);
                canvas.drawPath(rightPath, paint);
            }
        } else {
            // 动画结束后重建完整路径
            leftPath.reset();
            rightPath.reset();

            leftPath.moveTo((viewWidth - gap + 100) / 2.0f, centerY + layout.getHeight() / 2 + 40);
            rightPath.moveTo(viewWidth - (viewWidth - gap + 100) / 2.0f, centerY - layout.getHeight() / 2 - 40);

            leftPath.lineTo((viewWidth - gap) / 2.0f, centerY - layout.getHeight() / 2 - 20);
            leftPath.lineTo(viewWidth - (viewWidth - gap) / 2.0f, centerY - layout.getHeight() / 2 - 20);
            leftPath.lineTo(viewWidth - (viewWidth - gap + 100) / 2.0f, centerY + layout.getHeight() / 2 + 40);

            rightPath.lineTo(viewWidth - (viewWidth - gap) / 2.0f, centerY + layout.getHeight() / 2 + 20);
            rightPath.lineTo((viewWidth - gap) / 2.0f, centerY + layout.getHeight() / 2 + 20);
            rightPath.lineTo((viewWidth - gap + 100) / 2.0f, centerY - layout.getHeight() / 2 - 40);

            // 结束之后一直绘制完整的丝带
            canvas.drawPath(leftPath, paint);
            canvas.drawPath(rightPath, paint);
        }
    }

    /**
     * Extra measures of a TextLine used to size the ribbon.
     */
    public static class RibbonSegment extends TextLine {
        private float totalWidth;
        private float extent;
        private float height;

        public RibbonSegment(Layout layout, int i, PointF offset) {
            super(layout, i, offset);

            totalWidth = boundRight - boundLeft;
            // extent runs from the first character's left edge to the last character's right edge.
            extent = charX[text.length() - 1] + charWidth[text.length() - 1] - charX[0];
            height = bottom - top;
        }
    }
}
