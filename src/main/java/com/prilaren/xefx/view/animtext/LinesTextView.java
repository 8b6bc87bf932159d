/*
 * Draws two thin lines that grow into an X at the view centre, flatten, move to frame the text
 * above and below and finally shrink away, while each character fades in at a time set by its
 * distance from the view centre. onInit prepares the line paint, onLayoutComputed fixes the text
 * bounds, per-character timings and spacing, and onDraw picks a time phase each frame. Endpoint
 * fields carry over between frames, and in the closing phase the text clock is remapped to run
 * backwards so characters fade out.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class LinesTextView extends AnimateTextView {

    private Paint linePaint;

    private PointF line1Start;
    private PointF line1End;
    private PointF line2Start;
    private PointF line2End;

    private List<LineEntry> lineEntries;

    /**
     * Endpoints captured when the 1100 to 1400 ms phase begins; a negative savedLine1Start.x marks
     * that none is held.
     */
    private PointF savedLine1Start;
    private PointF savedLine1End;
    private PointF savedLine2Start;
    private PointF savedLine2End;

    private float lineGap;
    private float exitOffset;
    /**
     * Latest character fade-in end measured from 1500 ms; divided by durationDivisor it gives the
     * length of the closing phase.
     */
    private long maxEndTime;
    private float durationDivisor = 2;

    public LinesTextView(Context context) {
        super(context);
    }

    public LinesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        padding = getResources().getDisplayMetrics().density * 40;

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        setLineColor(textColor);
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
        // Only the first colour is applied; a null or empty array is still stored but changes no
        // paint.
        if (colors != null && colors.length > 0) {
            setTextColor(colors[0]);
            setLineColor(colors[0]);
        }
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        // Every layout line, empty ones included, widens the left and right extents used for
        // textBounds.
        float left = Integer.MAX_VALUE;
        float right = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineLeft(i) < left) {
                left = layout.getLineLeft(i);
            }
            if (layout.getLineRight(i) > right) {
                right = layout.getLineRight(i);
            }
        }

        textOffset = new PointF(padding, padding);
        textBounds = new RectF(left + textOffset.x, layout.getLineTop(0) + textOffset.y,
                right + textOffset.x, layout.getLineBottom(layout.getLineCount() - 1) + textOffset.y);

        this.line1Start = new PointF();
        this.line1End = new PointF();
        this.line2Start = new PointF();
        this.line2End = new PointF();
        this.savedLine1Start = new PointF(-1, -1);
        this.savedLine1End = new PointF();
        this.savedLine2Start = new PointF();
        this.savedLine2End = new PointF();
        // Squared distance from the centre of textBounds to a corner, e.g. 400 x 100 bounds give
        // 40000 + 2500 = 42500; LineEntry compares squared character distances against it.
        float distance = Math.abs(textBounds.width() * textBounds.width() / 4 + textBounds.height() * textBounds.height() / 4);

        this.lineEntries = new ArrayList<>();
        maxEndTime = 0;

        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            // Characters are timed from the view centre, not from the centre of textBounds.
            LineEntry lineEntry = new LineEntry(layout, i, textOffset, distance, viewWidth / 2, viewHeight / 2);
            this.lineEntries.add(lineEntry);

            // maxEndTime is reset above and raised to the largest line end time.
            if (lineEntry.endTime > maxEndTime) {
                maxEndTime = lineEntry.endTime;
            }
        }

        lineGap = 15 * getResources().getDisplayMetrics().density;
        if (lineEntries != null && lineEntries.size() != 0) {
            // The bottom stroke later rests at textBounds.bottom + exitOffset, i.e. one last-entry
            // height above the bounds' bottom, then lineGap lower.
            exitOffset = lineGap - lineEntries.get(lineEntries.size() - 1).height;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long localTime = getLocalTime();

        canvas.drawColor(backgroundColor);

        float variableX = viewWidth / 2;
        float variableY = viewHeight / 2;

        //额外
        boolean modified = false;

        //展开
        if (localTime < 800) {
            // 0 to 800 ms: each line grows diagonally from a fixed point up-left or up-right of
            // centre; with text width 400 both end as 200 long arms from (cx ± 70.7, cy - 70.7) to
            // (cx ∓ 70.7, cy + 70.7), crossing at the centre.
            float progress = easeInOutCubic(localTime * 1f / 800);
            float lineWidth = (textBounds.width()) / 2 * progress / 1.4142f;
            float lineHalfLength = (textBounds.width() / 2) / 2 / 1.4142f;

            line1Start.set(variableX - lineHalfLength, variableY - lineHalfLength);
            line2Start.set(variableX + lineHalfLength, variableY - lineHalfLength);
            line1End.set(line1Start.x + lineWidth, line1Start.y + lineWidth);
            line2End.set(line2Start.x - lineWidth, line2Start.y + lineWidth);

        } else if (localTime < 1100) {
            // 800 to 1100 ms: the lines keep length W / 2 for text width W and turn about the
            // centre from 45 to 4.5 degrees off horizontal.
            float angle = (float) (Math.PI / 4 - easeInOutCubic(((localTime - 800) * 1f) / 300) * Math.PI / 4 * 0.9f);
            float lineLength = (textBounds.width()) / 2;

            line1Start.set(variableX - (float) Math.cos(angle) * lineLength / 2, variableY - (float) Math.sin(angle) * lineLength / 2);
            line1End.set(variableX + (float) Math.cos(angle) * lineLength / 2, variableY + (float) Math.sin(angle) * lineLength / 2);
            line2Start.set(variableX + (float) Math.cos(angle) * lineLength / 2, variableY - (float) Math.sin(angle) * lineLength / 2);
            line2End.set(variableX - (float) Math.cos(angle) * lineLength / 2, variableY + (float) Math.sin(angle) * lineLength / 2);

            // Clearing the snapshot lets a replay capture fresh endpoints in the next phase.
            if (savedLine1Start.x > 0) {
                savedLine1Start.set(-1, -1);
            }
        } else if (localTime < 1400) {
            float progress = easeInOutCubic(((localTime - 1100) * 1f) / 300);

            // Captured only on the first frame of this phase, so later frames interpolate from a
            // fixed pose rather than from their own output.
            if (savedLine1Start.x < 0) {
                savedLine1Start.set(line1Start.x, line1Start.y);
                savedLine1End.set(line1End.x, line1End.y);
                savedLine2Start.set(line2Start.x, line2Start.y);
                savedLine2End.set(line2End.x, line2End.y);
            }
            float line1BaseY = textBounds.bottom - textBounds.height() / 4;
            float line1StartX = savedLine1Start.x + (textBounds.left - savedLine1Start.x) * progress;
            float line1StartY = savedLine1Start.y + (line1BaseY - savedLine1Start.y) * progress;
            line1Start.set(line1StartX, line1StartY);
            float line1EndX = savedLine1End.x + (textBounds.right - savedLine1End.x) * progress;
            float line1EndY = savedLine1End.y + (line1BaseY - savedLine1End.y) * progress;
            line1End.set(line1EndX, line1EndY);
            float line2BaseY = textBounds.top + textBounds.height() / 4;
            float line2StartX = savedLine2Start.x + (textBounds.right - savedLine2Start.x) * progress;
            float line2StartY = savedLine2Start.y + (line2BaseY - savedLine2Start.y) * progress;
            line2Start.set(line2StartX, line2StartY);
            float line2EndX = savedLine2End.x + (textBounds.left - savedLine2End.x) * progress;
            float line2EndY = savedLine2End.y + (line2BaseY - savedLine2End.y) * progress;
            line2End.set(line2EndX, line2EndY);
        } else if (localTime < 1800) {
            // 1400 to 1800 ms: the bottom line drops to textBounds.bottom + exitOffset and the top
            // line rises to textBounds.top - lineGap.
            float progress = easeInOutCubic(((localTime - 1400) * 1f) / 400);
            float offset = textBounds.height() / 4;
            line1Start.set(textBounds.left, textBounds.bottom - offset + (offset + exitOffset) * progress);
            line1End.set(textBounds.right, textBounds.bottom - offset + (offset + exitOffset) * progress);
            line2Start.set(textBounds.right, textBounds.top + offset - (offset + lineGap) * progress);
            line2End.set(textBounds.left, textBounds.top + offset - (offset + lineGap) * progress);
        } else if (localTime < 2800) {
            //横线向内收缩
            float progress = easeInOutCubic(((localTime - 1800) * 1f) / 1000);
            // Each end moves in by W / 3, leaving a segment W / 3 long centred on textBounds at
            // 2800 ms.
            float offset = textBounds.width() / 3;
            line1Start.set(textBounds.left + offset * progress, textBounds.bottom + exitOffset);
            line1End.set(textBounds.right - offset * progress, textBounds.bottom + exitOffset);
            line2Start.set(textBounds.right - offset * progress, textBounds.top - lineGap);
            line2End.set(textBounds.left + offset * progress, textBounds.top - lineGap);
        } else if (localTime > duration - maxEndTime / durationDivisor) {
            //横向内收紧消失
            float progress = easeInOutCubic(((duration - localTime) * 1f) / (maxEndTime / durationDivisor));
            // Progress falls from 1 when the closing phase starts to 0 at duration and is held at
            // 0 after; between 2800 ms and that start no branch runs, so the lines keep the
            // previous frame's endpoints.
            progress = progress < 0 ? 0 : progress;
            // Segments centre on the view, starting W / 3 long and shrinking to a point.
            float offset = textBounds.width() / 6;
            line1Start.set(variableX - offset * progress, textBounds.bottom + exitOffset);
            line1End.set(variableX + offset * progress, textBounds.bottom + exitOffset);
            line2Start.set(variableX + offset * progress, textBounds.top - lineGap);
            line2End.set(variableX - offset * progress, textBounds.top - lineGap);

            // Text time is mirrored and stretched. At the exit start it equals maxEndTime +
            // 1900, when every character has finished fading in by its jitter time. At duration it
            // is 1100, before any jitter time. Characters then fade out by their jitter times.
            localTime = (long) (LineEntry.animDuration - 400
                    + (duration - localTime) * (maxEndTime + 800f) / (maxEndTime / durationDivisor));
            // Switches the character loop from start times to jitter times.
            modified = true;
        }

        canvas.drawLine(line1Start.x, line1Start.y, line1End.x, line1End.y, linePaint);
        canvas.drawLine(line2Start.x, line2Start.y, line2End.x, line2End.y, linePaint);

        //text approach
        for (LineEntry lineEntry : lineEntries) {
            for (int j = 0; j < lineEntry.text.length(); j++) {
                // On the backwards clock a character shows fully while the clock is past its
                // jitter time plus 500 ms and fades as the clock drops toward its jitter time.
                float progress = (float) (localTime - (modified ? lineEntry.charJitterTimes[j] : lineEntry.charStartTimes[j])) / LineEntry.fadeDuration;
                if (progress < 0) {
                    continue;
                }
                if (progress > 1) {
                    progress = 1;
                }

                // Scales the alpha byte and each RGB channel alike, ignoring textColor's own
                // alpha; e.g. white at 0.5 gives 0x7F7F7F7F.
                float alpha = easeInOutCubic(progress);
                int alphaR = (int) (((textColor & 0x00FF0000) >> 16) * alpha);
                int alphaG = (int) (((textColor & 0x0000FF00) >> 8) * alpha);
                int alphaB = (int) ((textColor & 0x000000FF) * alpha);
                int color = (int) (255 * alpha) << 24 | alphaR << 16 | alphaG << 8 | alphaB;
                textPaint.setColor(color);
                canvas.drawText(String.valueOf(lineEntry.text.charAt(j)), lineEntry.charX[j], lineEntry.baseline, textPaint);
            }
        }
    }

    public static class LineEntry extends TextLine {

        /**
         * 1500 ms passes before any character can start fading in; each fade lasts 500 ms.
         */
        public static long animDuration = 1500;
        public static long fadeDuration = 500;

        public long[] charStartTimes;
        /**
         * Start times shifted by a random amount within 400 ms either way, drawn anew on each
         * layout pass.
         */
        public long[] charJitterTimes;
        /**
         * Latest fade-in end in this line minus animDuration; starts at 0.
         */
        long endTime;

        public LineEntry(Layout layout, int lineNum, PointF textOffset, float totalD2, float variableX, float variableY) {
            super(layout, lineNum, textOffset);

            charStartTimes = new long[text.length()];
            charJitterTimes = new long[text.length()];

            float variableCy = (top + bottom) / 2;
            for (int j = 0; j < text.length(); j++) {
                float charCenterX = charX[j] + charWidths[j] / 2;
                // Squared distance from the given centre to the character centre, using the line's
                // vertical middle.
                float distance = (float) Math.abs(((variableX - charCenterX) * (variableX - charCenterX) +
                        (variableY - variableCy) * (variableY - variableCy)));
                // Example: a character at the centre starts at 1500 ms, one whose squared distance
                // equals totalD2 at 2900 ms, so its charEndTime is 2900 + 500 - 1500 = 1900.
                charStartTimes[j] = (long) (distance / totalD2 * 1400f + animDuration);
                long charEndTime = charStartTimes[j] + fadeDuration - animDuration;
                if (endTime < charEndTime) {
                    endTime = charEndTime;
                }
                charJitterTimes[j] = (long) ((Math.random() - 0.5) * 800 + charStartTimes[j]);
            }
        }

    }

}
