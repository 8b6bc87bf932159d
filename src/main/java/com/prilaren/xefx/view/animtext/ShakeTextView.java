/*
 * Draws every non-empty line of the text as one string and shifts it 5 px up and left on frames
 * where a scaled clock value is odd, so the text jitters. onLayoutComputed must run before onDraw
 * because it builds both the line list and the factor table that onDraw reads.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 抖动文本
 */

public class ShakeTextView extends AnimateTextView {
    private List<TextLine> lines;
    private int frameIndex = 0;
    private float[] waveFactors = {
            0.6f, 0.7f, 0.8f, 0.9f, 0.99f
    };

    public ShakeTextView(Context context) {
        super(context);
    }

    public ShakeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                lines.add(new TextLine(layout, i, textOffset));
            }
        }
        duration = 1000;
        // Replaces the initial five factors with 20 factors that rise by 0.12 from 1.02, giving
        // about 1.02, 1.14, 1.26 and so on up to about 3.3.
        waveFactors = new float[20];
        for (int i = 0; i < waveFactors.length; i++) {
            float preFactor = 0.9f;
            if (i > 0) {
                preFactor = waveFactors[i - 1];
            }
            waveFactors[i] = preFactor + 0.12f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        long time = getLocalTime();
        frameIndex++;
        // The counter cycles 0 to 19 and is incremented before use, so the first frame reads index
        // 1.
        frameIndex = frameIndex % waveFactors.length;
        time = (long) (time * waveFactors[frameIndex]);
        for (TextLine line : lines) {
            // The parity of the scaled time, not the raw time, picks between the shifted and the
            // resting position.
            if (time % 2 != 0) {
                canvas.drawText(line.text.toString(), line.charX[0] - 5, line.baseline - 5, textPaint);
            } else {
                canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            }
        }
    }
}
