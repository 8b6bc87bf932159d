/*
 * Makes each word of each line jump up into place from below, staggered 200 ms per layout line and
 * 100 ms per word, then fades all text out over the last 600 ms. JumpLine splits a line into words
 * and precomputes their x positions and start times. onLayoutComputed keeps lines with at least
 * one word and tracks the latest jump end in maxEnd. onDraw clips each line's band and offsets
 * rising words by their eased progress.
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

public class JumpTextView extends AnimateTextView {
    public static class JumpLine extends TextLine {
        public String[] words;
        public long[] wordStarts;
        public float[] wordX;
        public long lineDelay;
        /**
         * Shared by every line; both the jump end time and the per-word progress read it.
         */
        public static long jumpDuration = 680;

        public JumpLine(Layout layout, int lineNum, PointF layoutOffset) {
            super(layout, lineNum, layoutOffset);
            lineDelay = lineNum * 200;
            words = text.toString().split(" ");
            wordStarts = new long[words.length];
            wordX = new float[words.length];
            int index = 0;
            for (int i = 0; i < words.length; ++i) {
                wordStarts[i] = lineDelay + i * 100;
                wordX[i] = charX[index];
                // Advancing by word length plus one assumes a single space between words;
                // consecutive spaces yield empty words, and each still advances past one space.
                index += (1 + words[i].length());
            }
        }
    }

    private List<JumpLine> lines;

    private long maxEnd;

    public JumpTextView(Context context) {
        super(context);
    }

    public JumpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {

        lines = new ArrayList<>();

        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                JumpLine line = new JumpLine(layout, i, textOffset);

                // A line of only spaces splits into zero words and is dropped.
                if (line.words.length <= 0) continue;

                lines.add(line);

                long end = line.wordStarts[line.words.length - 1] + JumpLine.jumpDuration;
                if (maxEnd < end) {
                    maxEnd = end;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        long localTime = getLocalTime();

        canvas.drawColor(backgroundColor);

        if (localTime > duration - 600) {

            // Linear fade: alpha 255 at duration - 600 down to 0 at duration, with words drawn at
            // their resting positions.
            float alphaPercent = 1 - (localTime - duration + 600) * 1f / 600;
            textPaint.setAlpha((int) (alphaPercent * 255));

            for (JumpLine line : lines) {

                for (int i = 0; i < line.words.length; ++i) {

                    canvas.drawText(line.words[i], line.wordX[i], line.baseline, textPaint);
                }
            }

            return;
        }

        // Setting the colour also restores full alpha after a fade.
        textPaint.setColor(textColor);

        for (JumpLine line : lines) {
            canvas.save();

            // The clip runs from one line height above the line's top down to its bottom, hiding
            // words while they are still below the line.
            canvas.clipRect(0, line.top * 2 - line.bottom, getWidth(), line.bottom);

            for (int i = 0; i < line.words.length; ++i) {
                if (localTime >= line.wordStarts[i]) {

                    float percentX = (localTime - line.wordStarts[i]) * 1f / JumpLine.jumpDuration;
                    if (percentX > 1) percentX = 1;

                    // The word sits lower by the line height times 1 - easeInBack(progress), with
                    // progress clamped to 1 after jumpDuration ms.
                    percentX = 1 - easeInBack(percentX);

                    float y = line.baseline + (line.bottom - line.top) * percentX;
                    canvas.drawText(line.words[i], line.wordX[i], y, textPaint);
                }
            }

            canvas.restore();
        }
    }
}
