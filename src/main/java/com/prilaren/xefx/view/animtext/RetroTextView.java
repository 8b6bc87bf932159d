/*
 * Shows each text line as dark text on a white box that unrolls line after line, starting at 0.8
 * scale. onLayoutComputed builds a RetroLine per non-empty line, each starting 100 ms after the
 * one before, and from the line count it sets phaseOneEnd and the total duration. onDraw picks one
 * of three phases by local time. In the first, boxes widen and text slides in from the right; in
 * the second, a 200 ms step scales each line back to full size; after that, everything is drawn
 * still.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class RetroTextView extends AnimateTextView{
    /**
     * Each segment's delay is 100 ms later than the previous segment's.
     */
    private List<RetroLine> segments; // segments: 将layout中各行划分而来（空字符串不加入到此集合）
    private Paint paint;
    private Matrix matrix = new Matrix();

    /**
     * Ends the unrolling phase. With three lines delay reaches 300, so phase one ends at 1500 ms,
     * scaling back ends at 1700 ms and the duration is 3300 ms. The last line, starting at 200 ms,
     * is fully shown by 1300 ms.
     */
    private long phaseOneEnd;

    public RetroTextView(Context context) {
        super(context);
    }

    public RetroTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        segments = new ArrayList<>();
        long delay = 0;

        for (int i=0; i<layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }

            RetroLine segment = new RetroLine(layout, i, textOffset, delay);
            segments.add(segment);
            delay += 100;
        }

        paint = new Paint();
        paint.setColor(0xffffffff);
        textPaint.setColor(0xff000000);

        duration = 3000 + delay;
        phaseOneEnd = delay + 1200;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getLocalTime();

        canvas.drawColor(backgroundColor);

        if (localTime <= phaseOneEnd) { // 第一阶段：背景与文字展开
            for (RetroLine segment : segments) {
                float centerX = viewWidth / 2.0f;
                float centerY = (segment.bottom - segment.top) / 2.0f + segment.top;

                canvas.save();

                // 整体缩放为0.8倍
                matrix.setScale(0.8f, 0.8f);
                matrix.preTranslate(-centerX, -centerY);
                matrix.postTranslate(centerX, centerY);
                canvas.concat(matrix);

                // 背景白色矩形展开
                long deltaT = localTime - segment.delay;
                float revealedRight;
                if (localTime < segment.delay) {
                    continue;
                } else if (deltaT <= 1000) {
                    // subDelta is the eased progress times the elapsed milliseconds, so
                    // subDelta/1000 equals the eased progress times the linear progress, which
                    // runs from 0 to 1.
                    long subDelta = (long) (easeInOutSine((localTime - segment.delay) / 1000.0f)
                            * (localTime - segment.delay));

                    // 矩形随时间向右展开
                    canvas.drawRect(
                            segment.left * subDelta / 1000.0f,
                            segment.top,
                            segment.right * subDelta / 1000.0f,
                            segment.bottom,
                            paint);
                    revealedRight = segment.right * subDelta / 1000.0f;
                } else {
                    canvas.drawRect(segment.left, segment.top, segment.right, segment.bottom, paint);
                    revealedRight = segment.right;
                }

                // 文字从右侧展开动画
                deltaT = localTime - segment.delay - 100;
                if (localTime < segment.delay + 100) {
                    continue;
                } else if (deltaT <= 1000) {
                    // 从右侧向左展开，露出部分的x起始位置为charX[0]
                    long subDelta = (long) (easeInOutSine((localTime - segment.delay - 100) / 1000.0f)
                            * (localTime - segment.delay - 100));
                    // Moves the text's left edge from viewWidth toward charX[0]. The clip then
                    // keeps only the part that lies over the box drawn so far.
                    float currentX = viewWidth - (viewWidth - segment.charX[0]) * subDelta / 1000.0f;

                    // 只在已展开的矩形范围内绘制文字
                    if (currentX <= revealedRight) {
                        canvas.save();
                        canvas.clipRect(currentX, segment.top, revealedRight, segment.bottom);
                        canvas.drawText(segment.text.toString(), currentX, segment.baseline, textPaint);
                        canvas.restore();
                    }
                } else {
                    canvas.drawText(segment.text.toString(), segment.charX[0], segment.baseline, textPaint);
                }

                canvas.restore();
            }
        } else if (localTime <= phaseOneEnd + 200) { // 第二阶段：缩放回原大小
            for (RetroLine segment : segments) {
                float centerX = segment.width / 2.0f + segment.charX[0];
                float centerY = (segment.bottom - segment.top) / 2.0f + segment.top;

                canvas.save();

                // 第二阶段的缩放
                matrix.setScale(0.8f + (localTime - phaseOneEnd) / 200.0f * 0.2f,
                        0.8f + (localTime - phaseOneEnd) / 200.0f * 0.2f);
                matrix.preTranslate(-centerX, -centerY);
                matrix.postTranslate(centerX, centerY);

                // 文字框遮罩
                canvas.clipRect(segment.left, segment.top, segment.right, segment.bottom);
                canvas.concat(matrix);
                canvas.drawRect(segment.left, segment.top, segment.right, segment.bottom, paint);
                canvas.drawText(segment.text.toString(), segment.charX[0], segment.baseline, textPaint);

                canvas.restore();
            }
        } else { // 之后静止显示
            for (RetroLine segment : segments) {
                canvas.drawRect(segment.left, segment.top, segment.right, segment.bottom, paint);
                canvas.drawText(segment.text.toString(), segment.charX[0], segment.baseline, textPaint);
            }
        }
    }

    /**
     * A TextLine with a box that reaches 20 px past the text on each side, plus the delay before
     * it starts animating.
     */
    public static class RetroLine extends TextLine {
        private float left;
        private float width;
        private float right;
        private float boxWidth;
        private long delay;

        public RetroLine(Layout layout, int i, PointF offset, long delay) {
            super(layout, i, offset);
            try {
                left = charX[0] - 20;

                // 行尾的空格不计入宽度
                if (text.length() > 1 && text.charAt(text.length() - 1) == ' ') {
                    width = charX[charX.length - 2] + charWidth[charX.length - 2] - charX[0];
                } else {
                    width = charX[charX.length - 1] + charWidth[charX.length - 1] - charX[0];
                }

                right = width + charX[0] + 20;
                boxWidth = right - left;
                this.delay = delay;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
