/*
 * Outlines text with moving coloured dashes. At layout time each line's glyph outline becomes a
 * Path. Each frame, every contour is cut into dashes whose lengths cycle through dashPattern, with
 * the colours taken in turn. Dashes of one colour collect into one Path of outlinePaths, so
 * drawing needs only one drawPath per colour. The dash start advances by localTime * speed3, so
 * the dashes crawl along the outline. colors and outlinePaths must keep the same length, because
 * the final loop indexes both with the same i.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class OutlineTextView extends AnimateTextView {

    private List<OutlineLine> outlines;

    private Path[] outlinePaths;

    /**
     * Dash lengths in pixels at text size 200; onDraw multiplies them by scale.
     */
    private static float[] dashPattern = new float[]{150, 100, 180, 100};
    private float scale;
    private float gap;
    private float speed3;

    private PathMeasure pathMeasure;

    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        // The default is stroked text with four dash colours.
        typeface = Typeface.DEFAULT;
        textPaint.setStyle(Paint.Style.STROKE);
        setColors(new int[] {0xffff0000, 0xff00ff00, 0xffffff00, 0xff0000ff});
    }

    /**
     * Mode 0 strokes, 1 fills, and any other value fills and strokes.
     */
    public void setMode(int mode) {
        if (mode == 0) {
            textPaint.setStyle(Paint.Style.STROKE);
        } else if (mode == 1) {
            textPaint.setStyle(Paint.Style.FILL);
        } else {
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
    }

    @Override
    public void setColors(int[] colors) {
        // With null or empty colours the previous colours and paths are kept.
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            // A fresh Path per colour keeps outlinePaths the same length as colors.
            this.outlinePaths = new Path[colors.length];
            for (int i = 0; i < outlinePaths.length; i++) {
                outlinePaths[i] = new Path();
            }
        }
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        // Every size follows textSize / 200: at textSize 100, scale is 0.5, gap 5 px, stroke width
        // 6 px and dash speed 0.1 px per ms.
        this.scale = textSize / 200f;
        speed3 = scale * 0.2f;
        gap = 10 * scale;
        textPaint.setStrokeWidth(scale * 12);

        pathMeasure = new PathMeasure();

        outlines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) continue;
            OutlineLine outline = new OutlineLine(layout, i, textOffset);
            outlines.add(outline);
            // getTextPath writes the glyph contours, placed at the line's first x and baseline,
            // into the line's own outline Path.
            textPaint.getTextPath(outline.text.toString(), 0, outline.text.length(),
                    outline.charX[0], outline.baseline, outline.outline);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long localTime = getLocalTime();
        canvas.drawColor(backgroundColor);

        // dashOffset grows without limit; the modulo against each contour's length below keeps the
        // first start within [0, pathLen).
        float dashOffset = localTime * speed3;
        for (Path path : outlinePaths) {
            path.reset();
        }

        for (OutlineLine outline : outlines) {
            pathMeasure.setPath(outline.outline, false);
            // Each contour (for example, the outer and inner ring of an "o") is dashed on its own,
            // and dashIndex restarts at 0, so each contour begins with the first colour.
            while (pathMeasure.nextContour()) {
                float pathLen = pathMeasure.getLength();

                int dashIndex = 0;
                float start = dashOffset % pathLen;
                // The dash lengths together add up to the contour length, because the last dash is
                // clipped to what is left.
                for (float lenLeft = pathLen; lenLeft > 0;) {
                    int colorIndex = dashIndex % colors.length;
                    float len = dashPattern[dashIndex % dashPattern.length] * scale;
                    len = Math.min(len, lenLeft);
                    lenLeft -= len;

                    // Each dash leaves gap pixels empty at its end, so the visible part is len -
                    // gap.
                    float end = start + len - gap;
                    // A remainder shorter than two gaps joins the previous dash: the index steps
                    // back to reuse its colour, and start moves back by one gap to meet it. At
                    // scale 1 a remainder of 15 is under 20, so start drops by 10. On the first
                    // dash the index becomes -1, Java's % keeps it negative, and the else branch
                    // ends this contour.
                    if (len < gap * 2) {
                        dashIndex--;
                        colorIndex = dashIndex % colors.length;
                        start -= gap;
                    }
                    if (colorIndex >= 0 && outlinePaths != null && outlinePaths.length > colorIndex) {
                        Path path = outlinePaths[colorIndex];
                        // A negative start can only come from the step back. The piece from start
                        // + pathLen to the contour end is added with a moveTo, then the head from
                        // 0 is appended without one, so the two join.
                        if (start < 0) {
                            // 需要继续添加
                            if (end > pathLen) {
                                // 再次出现
                                pathMeasure.getSegment(start + pathLen, pathLen, path, true);
                                pathMeasure.getSegment(0, end - pathLen, path, false);
                            } else {
                                pathMeasure.getSegment(start + pathLen, pathLen, path, true);
                                pathMeasure.getSegment(0, end, path, false);
                            }
                        } else {
                            // 正常截取
                            if (end > pathLen) {
                                pathMeasure.getSegment(start, pathLen, path, true);
                                pathMeasure.getSegment(0, end - pathLen, path, false);
                            } else {
                                pathMeasure.getSegment(start, end, path, true);
                            }
                        }
                    } else {
                        break;
                    }
                    start = end + gap;
                    start = start > pathLen ? (start - pathLen) : start; // wrap around the contour
                    // The dash index advances the pattern length and the colour together.
                    dashIndex++;
                }
            }
        }

        // One draw per colour; textPaint is left holding the last colour.
        for (int i = 0; i < outlinePaths.length; i++) {
            textPaint.setColor(colors[i]);
            canvas.drawPath(outlinePaths[i], textPaint);
        }
    }

    private static class OutlineLine extends TextLine {
        public Path outline;

        public OutlineLine(Layout layout, int line, PointF textOffset) {
            super(layout, line, textOffset);
            outline = new Path();
        }
    }
}
