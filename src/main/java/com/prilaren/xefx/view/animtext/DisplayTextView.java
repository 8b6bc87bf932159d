/*
 * Shows one text line at a time inside a colored frame at the view's vertical center; words drop
 * into the frame and later drop out below as the next line arrives. onLayoutComputed turns each
 * non-empty layout line into a WordGroup and spaces the groups evenly over the time left after a
 * 300 ms frame opening and closing. onDraw sizes the frame for the current phase (opening,
 * resizing between groups, or closing), then clips to the line band and draws each word at an
 * eased vertical position.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import com.prilaren.xefx.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class DisplayTextView extends AnimateTextView {

    private int defaultFrameColor = 0xff1bacfa;

    public DisplayTextView(Context context) {
        super(context);
    }

    public DisplayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float lineHeight;
    private float baseline;
    private long wordDelay;
    private List<WordGroup> wordGroups;
    private Paint framePaint;

    /**
     * Static, so every instance shares the values written by the most recent onLayoutComputed.
     */
    private static float framePadding;
    private static float frameGap;

    @Override
    protected void onInit() {
        padding = ScreenUtil.dpToPx(30.0f);
        setTextColor(textColor);
        framePaint = new Paint();
        framePaint.setStyle(Paint.Style.FILL);
        setFrameColor(defaultFrameColor);
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
        if (colors != null && colors.length > 0) {
            setTextColor(colors[0]);
            setFrameColor(colors[1 % colors.length]);
        }
    }

    public void setFrameColor(int color) {
        framePaint.setColor(color);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        // Example: a 2400 ms duration with three layout lines gives (2400 − 600) / 3 = 600 ms per
        // group. Group i starts at 300 + 600·i, indexed by layout line, so skipped empty lines
        // still take a slot.
        wordDelay = (duration - 2 * WordGroup.duration) / layout.getLineCount();
        wordGroups = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) continue;
            wordGroups.add(new WordGroup(layout, i, textOffset,
                    WordGroup.duration + i * wordDelay));
        }
        // Height and baseline come from the first line only; every group is drawn in this same
        // band.
        lineHeight = layout.getLineBottom(0) - layout.getLineTop(0);
        baseline = layout.getLineBaseline(0);
        framePadding = 10 * getResources().getDisplayMetrics().density;
        frameGap = 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final long t = getLocalTime();

        // draw background
        canvas.drawColor(backgroundColor);

        // textTop centers one line vertically, and the frame extends framePadding above and below
        // it.
        float textTop = (getHeight() - lineHeight) / 2;
        float top = textTop - framePadding;
        float bottom = framePadding + textTop + lineHeight;
        float width = 0;

        if (t < WordGroup.duration) {
            float f = t * 1f / WordGroup.duration;
            if (wordGroups == null || wordGroups.size() == 0) return;
            width = wordGroups.get(0).width + framePadding * 2;
            // In the first 150 ms, a bar frameGap thick widens from zero to the first group's
            // width plus padding. In the next 150 ms, its bottom drops to full height; at t = 225,
            // f = 0.75 and the bottom has covered half the remaining distance.
            if (f < 0.5f) {
                // x
                bottom = top + frameGap;
                width = width * f * 2;
            } else {
                // y
                bottom = (bottom - top - frameGap) * (f - 0.5f) * 2 + (top + frameGap);
            }
        } else if (t > duration - WordGroup.duration) {
            float f = (t - duration + WordGroup.duration) * 1f / WordGroup.duration;
            if (wordGroups == null || wordGroups.size() == 0) return;
            width = wordGroups.get(wordGroups.size() - 1).width
                    + framePadding * 2;
            // Closing mirrors the opening using the last group. The top slides down to frameGap
            // above the bottom, then the bar shrinks to zero width.
            if (f < 0.5f) {
                // y
                top += (bottom - top - frameGap) * f * 2;
            } else {
                // x
                top = bottom - frameGap;
                width *= 1 - (f - 0.5f) * 2;
            }
        } else {
            // The frame takes the width of the last group whose start (60 ms before its first
            // word) has passed. For 100 ms after a group starts, the width blends from the
            // previous group's width; for example, going from 200 to 300, it is 250 at 50 ms.
            for (int i = 0; i < wordGroups.size(); ++i) {
                WordGroup g = wordGroups.get(i);
                long startTime = g.wordStarts[0] - 60;
                if (t >= startTime) {
                    width = framePadding * 2 + g.width;
                    if (t <= startTime + 100) {
                        if (i - 1 > -1) {
                            float lastWidth = wordGroups.get(i - 1).width + framePadding * 2;
                            width = (float) (lastWidth
                                    + (width - lastWidth) * ((t - startTime) * 1f / 100));
                        }
                        break;
                    }
                }
            }
        }

        canvas.drawRect(getWidth() / 2 - width / 2, top, getWidth() / 2 + width / 2, bottom,
                framePaint);

        // Clipping to the line band makes words appear to slide in from above and out below.
        canvas.clipRect(getWidth() / 2 - width / 2, textTop,
                getWidth() / 2 + width / 2, textTop + lineHeight);

        for (WordGroup wg : wordGroups) {
            for (int i = 0; i < wg.words.length; ++i) {
                long startTime = wg.wordStarts[i] - 60;
                // While entering, y is the rest position plus lineHeight·(eased − 1): a full line
                // above at 0, at rest at 1. Words stay until wordDelay after their start.
                if (t >= startTime && t < startTime + wordDelay) {
                    float f = (t - startTime) * 1f / wg.wordDurations[i];
                    if (f > 1) f = 1;
                    float animateOffset = easeInOutQuad(f) - 1;
                    float y = baseline + textTop + lineHeight * animateOffset;
                    canvas.drawText(wg.words[i], wg.wordOffsets[i], y, textPaint);
                } else if (t >= startTime + wordDelay) {
                    float f = (t - startTime - wordDelay) * 1f / wg.wordDurations[i];
                    if (f > 1) continue;
                    float easingF = easeOutQuad(f);
                    float y = baseline + textTop + lineHeight * easingF;
                    canvas.drawText(wg.words[i], wg.wordOffsets[i], y, textPaint);
                }
            }
        }
    }

    public static class WordGroup extends TextLine {
        /**
         * Public and static, so frame timing is shared by all instances.
         */
        public static long duration = 300;

        public long startTime;
        public float width;
        public String[] words;
        public long[] wordStarts;
        public long[] wordDurations;
        public float[] wordOffsets;

        public WordGroup(Layout layout, int lineNo, PointF start, long startTime) {
            super(layout, lineNo, start);
            this.startTime = startTime;
            // Pixel span from the first character's left edge to the last character's right edge;
            // requires a non-empty line.
            width = charX[text.length() - 1] + charWidth[text.length() - 1]
                    - charX[0];

            // Consecutive spaces produce empty words, which still advance idx by one so offsets
            // stay aligned; split drops trailing empty strings.
            words = text.toString().split(" ");
            wordStarts = new long[words.length];
            wordDurations = new long[words.length];
            wordOffsets = new float[words.length];

            int idx = 0;
            for (int i = 0; i < words.length; ++i) {
                wordStarts[i] = startTime + i * 50;
                // Words start 50 ms apart and later words animate longer: with three words, the
                // durations are 146, 173 and 200 ms.
                wordDurations[i] = (long) ((0.6f + 0.4 * (i + 1) / words.length) * 200);
                wordOffsets[i] = charX[idx];
                // Adding one for the separating space moves idx to the next word's first
                // character.
                idx += words[i].length() + 1;
            }
        }
    }
}
