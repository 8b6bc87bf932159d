/*
 * Plays a title animation with a fixed duration of 4500: the characters blink into view in random
 * order inside a stroked box, a slanted wipe then swaps the first color for the second, and the
 * text and box fade out at the end. onLayoutComputed must run before onDraw, because it builds the
 * BlinkLine list with per-character start times, maxCharDelay and the padded box textBounds2.
 * onDraw picks its phase only from getLocalTime(). Below 2800 it draws the first-color layer and
 * above 2500 the second-color layer; in the overlap both layers are clipped by one moving edge.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class BlinkTextView extends AnimateTextView {

    /**
     * Length of each character's own blink-in, set to 500 in onLayoutComputed.
     */
    private long charDuration;
    /**
     * Gap between character slots: 1000 divided by the slot count, so all slots fit in about 1000.
     */
    private long stagger;
    /**
     * Largest character start over all lines, never below zero; onDraw uses half of it as the
     * period of the group blink.
     */
    private long maxCharDelay;

    private List<BlinkLine> lines;

    private int secondColor;
    private int firstColor;
    /**
     * Text bounds grown by three stroke widths left and right and by two above and below; the
     * stroked box and the wipe edge are both measured from it.
     */
    private RectF textBounds2;
    /**
     * Reused for the wipe clip on every frame, so it is reset before each rebuild.
     */
    private Path clipPath;
    /**
     * Horizontal lean of the wipe edge: the edge's bottom end trails its top end by this many
     * pixels.
     */
    float gradientWidth = 200;
    private Paint strokePaint;
    private float strokeWidth;

    public BlinkTextView(Context context) {
        super(context);
    }

    public BlinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        padding = 40 * getResources().getDisplayMetrics().density;
        strokeWidth = 10 * getResources().getDisplayMetrics().density;
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        setFirstColor(0xFFFF0000);
        setSecondColor(0xFFFFFFFF);
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;

        if (colors != null && colors.length > 0) {
            setTextColor(colors[0]);
            setFirstColor(colors[0]);
            // 1 % length picks index 1, or index 0 when only one color is given, in which case
            // both layers share that color.
            setSecondColor(colors[1 % colors.length]);
        }
    }

    public void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
    }

    public void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        duration = 4500;
        charDuration = 500;

        List<Integer> charIds = new ArrayList<>();

        // Two thirds of the characters get their own slot. For example, 9 characters get slots 0
        // to 5, and each of the last 3 reuses a random slot from that range, so some characters
        // start together.
        int centerCount = text.length() * 2 / 3;

        for (int i = 0; i < text.length(); i++) {
            if (i < centerCount) {
                charIds.add(i);
            } else {
                // For a one-character text centerCount is 0, so this always yields slot 0.
                int id = (int) (Math.random() * centerCount);
                charIds.add(id);
            }
        }

        // The guard avoids dividing by zero; 6 slots give 1000 / 6 = 166 per slot.
        stagger = 1000 / (centerCount == 0 ? 1 : centerCount);

        lines = new ArrayList<>();
        maxCharDelay = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) continue;
            // charIds is shared, and each line removes one id per character, so later lines draw
            // from the ids earlier lines left.
            BlinkLine line = new BlinkLine(layout, i, textOffset, charIds, stagger);
            lines.add(line);
            if (line.endTime > maxCharDelay) {
                maxCharDelay = line.endTime;
            }
        }

        textBounds2 = new RectF(textBounds.left - 3 * strokeWidth, textBounds.top - 2 * strokeWidth,
                textBounds.right + 3 * strokeWidth, textBounds.bottom + 2 * strokeWidth);
        clipPath = new Path();
    }


    /**
     * Returns (1 - cos(5πp)) / 2: 0 at p = 0 with peaks of 1 at 0.2, 0.6 and 1.0, so a finished
     * character flashes three times and stays fully visible.
     */
    private float fiveCycleWave(float progress) {
        double wave = (1 + Math.sin(5 * Math.PI * progress - Math.PI / 2)) / 2;
        return (float) wave;
    }

    /**
     * Returns (1 - cos(3πp)) / 2: 0 at p = 0, 1 at p = 1/3, 0 at 2/3 and 1 again at p = 1.
     */
    private float threeCycleWave(float progress) {
        double wave = (1 + Math.sin(3 * Math.PI * progress - Math.PI / 2)) / 2;
        return (float) wave;
    }


    /**
     * Joins 8x² parabolas from easeIn. The first climbs from 0 to about 1 at 0.3535. The second
     * runs 0.6 → 0.3 → 0.6, the third 1 → 0.9 → 1, and the last starts at 1 and dips toward 0.95,
     * giving about 0.965 at progress 1.
     */
    private float fadeCurve(float progress) {
        if (progress < 0.3535) {
            return easeIn(progress);
        } else if (progress < 0.7408) {
            return easeIn(progress - 0.54719f) + 0.3f;
        } else if (progress < 0.9644) {
            return easeIn(progress - 0.8526f) + 0.9f;
        }
        return easeIn(progress - 1.0435f) + 0.95f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long time = getLocalTime();

        canvas.drawColor(backgroundColor);

        if (time < 2800) {
            textPaint.setColor(firstColor);
            strokePaint.setColor(firstColor);
            canvas.save();
            // From 2500 to 2800 this layer is clipped to the area right of a slanted edge. At
            // progress 0 the edge's top is at the box's left side; at progress 1 its bottom is at
            // the right side, so the edge crosses the whole box. The path reaches 100 px above and
            // below the box so it cuts the full height.
            if (time > 2500) {
                float progress = (time - 2500) / 300f;
                clipPath.reset();
                clipPath.moveTo(viewWidth, textBounds2.top - 100);
                clipPath.lineTo(textBounds2.left + (textBounds2.width() + gradientWidth) * progress, textBounds2.top - 100);
                clipPath.lineTo(textBounds2.left + (textBounds2.width() + gradientWidth) * progress - gradientWidth, textBounds2.bottom + 100);
                clipPath.lineTo(viewWidth, textBounds2.bottom + 100);
                clipPath.close();
                canvas.clipPath(clipPath);
            }
            // The box stroke fades in over 720 from time 640, following fadeCurve, and settles at
            // about 0.965 alpha.
            if (time > 640) {
                float fadeProgress = (time - 640) * 1f / 720;
                if (fadeProgress > 1) {
                    fadeProgress = 1;
                }
                float alpha = fadeCurve(fadeProgress);
                strokePaint.setAlpha((int) (255 * alpha));
                canvas.drawRect(textBounds2.left, textBounds2.top, textBounds2.right, textBounds2.bottom, strokePaint);
            }
            // From 1000 to 2800 the layer is squeezed horizontally about the view's center; at
            // 1900 the x scale is 0.975, and at the end it is 0.95.
            if (time > 1000) {
                canvas.translate(viewWidth / 2f, 0);
                float scaleProgress = (time - 1000) * 1f / 1800;
                if (scaleProgress > 1) {
                    scaleProgress = 1;
                }
                canvas.scale(1 - scaleProgress * 0.05f, 1);
                canvas.translate(-viewWidth / 2f, 0);
            }
            for (BlinkLine line : lines) {
                for (int i = 0; i < line.text.length(); i++) {
                    if (time < line.charStarts[i]) {
                        continue;
                    }
                    // With no positive delay, no character is drawn in this phase.
                    if (maxCharDelay == 0) {
                        continue;
                    }
                    float alpha;
                    // Between maxCharDelay / 2 and maxCharDelay + 200, all started characters
                    // blink together with threeCycleWave during the first 200 of each half-period.
                    // For example, with maxCharDelay 900 this covers about 451-649 and 900-1099.
                    long alphaTime = time % (maxCharDelay / 2);
                    if (time < maxCharDelay + 200 && time > maxCharDelay / 2 && alphaTime < 200) {
                        alpha = threeCycleWave(alphaTime * 1f / 200);
                    } else {
                        if (charDuration == 0) {
                            continue;
                        }
                        // Outside those windows each character runs its own curve over
                        // charDuration from its start, and it stays at full alpha once progress
                        // clamps at 1.
                        float charProgress = (time - line.charStarts[i]) * 1f / charDuration;
                        if (charProgress > 1) {
                            charProgress = 1;
                        }
                        alpha = fiveCycleWave(charProgress);
                    }
                    textPaint.setAlpha((int) (alpha * 255));
                    canvas.drawText(String.valueOf(line.text.charAt(i)),
                            line.charX[i], line.baseline, textPaint);
                }
            }
            // Undoes the clip and the squeeze, so the second layer starts from an untransformed
            // canvas.
            canvas.restore();
        }

        // During 2500-2800 this layer is clipped to the left of the same edge, so together the two
        // layers show the color change sweeping left to right.
        if (time > 2500) {
            textPaint.setColor(secondColor);
            strokePaint.setColor(secondColor);
            if (time < 2800) {
                float progress = (time - 2500) / 300f;
                clipPath.reset();
                clipPath.moveTo(0, textBounds2.top - 100);
                clipPath.lineTo(textBounds2.left + (textBounds2.width() + gradientWidth) * progress, textBounds2.top - 100);
                clipPath.lineTo(textBounds2.left + (textBounds2.width() + gradientWidth) * progress - gradientWidth, textBounds2.bottom + 100);
                clipPath.lineTo(0, textBounds2.bottom + 100);
                clipPath.close();
                canvas.clipPath(clipPath);
            }

            // Alpha ramps from 0 to 1 across 4000-4400, passes through fadeCurve and is inverted.
            // Text and box stay opaque until 4000 and end at about 0.035 alpha.
            float alpha = (time - 4000) * 1f / 400;
            if (alpha > 1) {
                alpha = 1;
            } else if (alpha < 0) {
                alpha = 0;
            }
            alpha = fadeCurve(alpha);

            alpha = 1 - alpha;

            textPaint.setAlpha((int) (alpha * 255));
            strokePaint.setAlpha((int) (alpha * 255));
            canvas.drawRect(textBounds2.left, textBounds2.top, textBounds2.right, textBounds2.bottom, strokePaint);
            // A second squeeze starts at 3360; by 4500 the x scale is 1 - 0.95 × 0.05 ≈ 0.953.
            if (time > 3360) {
                canvas.translate(viewWidth / 2f, 0);
                float scaleProgress = (time - 3360) * 1f / 1200;
                if (scaleProgress > 1) {
                    scaleProgress = 1;
                }
                canvas.scale(1 - scaleProgress * 0.05f, 1);
                canvas.translate(-viewWidth / 2f, 0);

            }
            for (BlinkLine line : lines) {
                canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            }
        }

    }

    private float easeIn(float progress) {
        return progress * progress * 8;
    }

    /**
     * Gives each character of a layout line a random start time, taking one slot id per character
     * out of the shared list.
     */
    public static class BlinkLine extends TextLine {
        /**
         * Latest start on this line; it starts at zero, so negative starts never lower it.
         */
        long endTime;
        public long[] charStarts;

        public BlinkLine(Layout layout, int lineNo, PointF offset, List<Integer> ids, long stagger) {
            super(layout, lineNo, offset);
            charStarts = new long[text.length()];

            for (int i = 0; i < text.length(); i++) {
                int index = (int) (Math.random() * ids.size());
                int id = ids.remove(index);
                // The start is the slot time plus a random jitter of up to half a slot either way:
                // slot 3 with stagger 166 and a random 0.2 gives 166 × 2.7 ≈ 448. Slot 0 can give
                // a negative start, which shows the character from the first frame.
                long charStart = (long) (stagger * (id + Math.random() - 0.5));
                charStarts[i] = charStart;
                if (charStart > endTime) {
                    endTime = charStart;
                }
            }
        }
    }
}
