/*
 * Reveals characters one at a time in shuffled order while the whole canvas jumps to random
 * positions and scales. In the final 1100 ms it replays the same schedule quickly to remove them.
 * onLayoutComputed builds a shared pool of time slots, lets each GlitchLine take one slot per
 * character without replacement, and schedules glitch moments up to the latest character time.
 * onDraw applies the transform of the first glitch still ahead of the clock before drawing the
 * visible characters.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class GlitchTextView extends AnimateTextView {

    public static class GlitchLine extends TextLine {

        public long[] charTimes;
        long maxTime;

        public GlitchLine(Layout layout, int lineNum, PointF layoutOffset, List<Integer> timeOffsets, long duration) {
            super(layout, lineNum, layoutOffset);

            // Each character removes a random entry from the shared pool, so the pool must hold at
            // least as many entries as all lines have characters. Time is the slot plus or minus
            // half a step: with step 100, slot 5 lands between 450 and 550 ms, and slot 0 may go
            // negative and show at once.
            charTimes = new long[text.length()];
            for (int j = 0; j < text.length(); ++j) {
                int index = (int) (Math.random() * timeOffsets.size());
                int starts = timeOffsets.remove(index);

                long time = (long) (duration * (starts + Math.random() - 0.5));
                charTimes[j] = time;
                if (time > maxTime) maxTime = time;
            }
        }

    }

    /**
     * One canvas jump: scale 0.3 to 0.9, and a target centre at 0.1 to 0.9 of the view size.
     */
    private static class GlitchSegment {
        long startTime;
        float scale;
        float offsetX, offsetY;

        public GlitchSegment(long start) {
            startTime = start;
            scale = (float) (0.3f + Math.random() * 0.6f);
            offsetX = (float) (0.1f + Math.random() * 0.8f);
            offsetY = (float) (0.1f + Math.random() * 0.8f);
        }
    }

    private List<GlitchLine> lines;
    private List<GlitchSegment> glitches;

    private long maxEnd;
    private long stepDuration;

    public GlitchTextView(Context context) {
        super(context);
    }

    public GlitchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {

        // Converts 80 density-independent pixels to pixels.
        padding = getResources().getDisplayMetrics().density * 80;
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {

        List<Integer> timeOffsets = new ArrayList<>();
        // Two thirds of the characters get distinct slots 0..count-1; the rest reuse random slots
        // below count, so some characters appear together.
        int count = text.length() * 2 / 3;
        for (int i = 0; i < text.length(); ++i) {
            if (i < count) {
                timeOffsets.add(i);
            } else {
                timeOffsets.add((int) (Math.random() * count));
            }
        }

        // Example: duration 5000 and 30 characters give count 20 and 2500 / 20 = 125, capped to
        // 100 ms; a count of 0 divides by 1.
        stepDuration = (duration - 2500) / ((count == 0 ? 1 : count));

        if (stepDuration > 100) stepDuration = 100;

        lines = new ArrayList<>();
        maxEnd = 0;

        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                GlitchLine textLine = new GlitchLine(layout, i, textOffset, timeOffsets, stepDuration);
                lines.add(textLine);

                if (textLine.maxTime > maxEnd) {
                    maxEnd = textLine.maxTime;
                }
            }
        }

        glitches = new ArrayList<>();

        // Glitches start 100 to 480 ms in and repeat at the same random spacing, stopping 500 ms
        // before the last character appears.
        double lastTime = 100 + Math.random() * 380;
        while (lastTime < maxEnd - 500) {
            glitches.add(new GlitchSegment((long) lastTime));
            lastTime = (long) lastTime + (100 + Math.random() * 380);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        long localTime = getLocalTime();

        canvas.drawColor(backgroundColor);

        if (localTime <= duration - 1100) {

            for (GlitchSegment glitch : glitches) {
                // The first glitch not yet reached sets the transform, so the view stays shifted
                // until the last glitch start passes; translating then scaling puts the view
                // centre at (viewWidth * offsetX, viewHeight * offsetY).
                if (localTime < glitch.startTime) {
                    canvas.translate(viewWidth * glitch.offsetX - viewWidth / 2 * glitch.scale, viewHeight * glitch.offsetY - viewHeight / 2f * glitch.scale);
                    canvas.scale(glitch.scale, glitch.scale);
                    break;
                }
            }

            for (GlitchLine line : lines) {

                for (int i = 0; i < line.text.length(); ++i) {

                    if (localTime >= line.charTimes[i]) {
                        canvas.drawText(String.valueOf(line.text.charAt(i)), line.charX[i], line.baseline, textPaint);
                    }
                }
            }

            return;
        }

        // The first 1000 ms of the last 1100 sweep glitchTime from 0 to maxEnd; 500 ms in, with
        // maxEnd 3000, it is 1500.
        long glitchTime = (long) ((localTime - duration + 1100) / 1000f * maxEnd);
        if (glitchTime > 500) {
            for (GlitchSegment glitch : glitches) {
                // Glitches replay 500 units behind the sweep.
                if (glitchTime - 500 < glitch.startTime) {
                    canvas.translate(viewWidth * glitch.offsetX - viewWidth / 2 * glitch.scale, viewHeight * glitch.offsetY - viewHeight / 2f * glitch.scale);
                    canvas.scale(glitch.scale, glitch.scale);
                    break;
                }
            }
        }

        for (GlitchLine line : lines) {

            for (int i = 0; i < line.text.length(); ++i) {

                // A character disappears once the sweep passes its reveal time plus one step, so
                // removal follows the reveal order.
                if (glitchTime <= line.charTimes[i] + stepDuration) {
                    canvas.drawText(String.valueOf(line.text.charAt(i)), line.charX[i], line.baseline, textPaint);
                }
            }
        }

    }

}
