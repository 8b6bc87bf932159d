/*
 * Splits the text into its first word, drawn large at 40 sp, and the remaining words, drawn small
 * at 17 sp just below. Each character becomes a Sprout with a shuffled color and a shuffled delay
 * within one second. Once its delay has passed, each character is stretched vertically by a wobble
 * that fades out.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 破土
 */

public class SproutTextView extends AnimateTextView {
    public static class Sprout {
        private char character;
        private float x;
        private int color;
        private float left;
        private float right;
        private long delay;
        private float centerY;
        private float baseline;
        private int sizeIndex;

        /**
         * centerY holds the line's top edge and is used as the vertical pivot of the stretch.
         */
        public Sprout(TextLine line, int i, int sizeIndex) {
            this.character = line.text.charAt(i);
            this.x = line.charX[i];
            this.left = line.leftEdge;
            this.right = line.charX[i] + line.charWidth[i];
            this.centerY = line.topEdge;
            this.baseline = line.baseline;
            this.sizeIndex = sizeIndex;
        }

        public void setDelay(long delay) {
            this.delay = delay;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    private TextLine firstWord;
    private TextLine restWords;
    private float smallSize;
    private float largeSize;
    private List<Sprout> sprouts;
    private List<Integer> palette;
    private List<Long> delays;
    private Matrix matrix = new Matrix();

    public SproutTextView(Context context) {
        super(context);
    }

    public SproutTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        super.onInit();
        padding = 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        super.onLayoutComputed(layout);
        // Tabs and newlines become spaces, so the split yields words across lines.
        text = text.replace("\t", " ");
        text = text.replace("\n", " ");
        String[] textList = text.split("\\s+");
        smallSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        largeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
        setTextSize(largeSize);
        StaticLayout l2 = new StaticLayout(textList[0], textPaint, (int) (viewWidth - padding * 2), Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);
        PointF offset = new PointF(padding, viewHeight / 2f - (l2.getLineBottom(0) - l2.getLineTop(0)) / 2);
        firstWord = new TextLine(l2, 0, offset);
        setTextSize(smallSize);
        int start = textList[0].length();
        // Keeps the space that follows the first word.
        String words = text.substring(start);
        StaticLayout l3 = new StaticLayout(words, textPaint, (int) (viewWidth - padding * 2), Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);

        // The rest of the text sits below the centre by half of the first word's height plus 10.
        offset = new PointF(padding, viewHeight / 2f - (l3.getLineBottom(0) - l3.getLineTop(0)) / 2 + (l2.getLineBottom(0) - l2.getLineTop(0) + 10) / 2);
        restWords = new TextLine(l3, 0, offset);
        sprouts = new ArrayList<>();
        palette = Arrays.asList(0xFFea4660, 0xFF48ea59, 0xFF44ea59, 0xFF4949ea, 0xFFea4cd6, 0xFFda45ea, 0xFFea9146, 0xFF46eac7, 0xFFeaa54b, 0xFFbcea44, 0xFFbcea44, 0xFF5de946, 0xFFbcea48, 0xFF46eac7, 0xFF4dea51);
        addSprouts(firstWord, 1);
        addSprouts(restWords, 2);
    }

    public void addSprouts(TextLine line, int sizeIndex) {
        delays = new ArrayList<>();
        // Example: end 4 gives an interval of 200 and delays 0, 200, 400, 600, which are then
        // shuffled.
        long interval =  1000 / (line.end + 1);
        for (int i = 0; i < line.end; i++) {
            delays.add(i * interval);
        }
        // Shuffling reorders the shared palette list itself, so each call sees a new order.
        Collections.shuffle(palette);
        Collections.shuffle(delays);
        for (int i = 0; i < line.end; i++) {
            SproutTextView.Sprout sprout = new Sprout(line, i, sizeIndex);
            sprout.setDelay(delays.get(i));
            int j = i;
            // Wraps the index by palette.size() − 1. With 15 colors, i = 15 gives 15 − 1·14 = 1
            // and i = 28 gives 0.
            if (i > palette.size() - 1) {
                j = i - (i / (palette.size() - 1)) * (palette.size() - 1);
            }
            sprout.setColor(palette.get(j));
            sprouts.add(sprout);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long t = getLocalTime();
        canvas.drawColor(backgroundColor);
        for (SproutTextView.Sprout s : sprouts) {
            if (s.delay <= t) {
                // The text size is set for each sprout because the paint is shared between both
                // sizes.
                if (s.sizeIndex == 1) {
                    textPaint.setTextSize(largeSize);
                } else {
                    textPaint.setTextSize(smallSize);
                }
                canvas.save();
                textPaint.setColor(s.color);
                // Half the glyph's width is used as the x pivot.
                float mX = (s.right - s.x) / 2;
                float mY = s.centerY;
                // Divided by 10, so a wobble of 5 stretches the glyph by 50%.
                float wobble = getWobble(t - s.delay) / 10;
                matrix.setScale(1, 1 + wobble);
                matrix.preTranslate(-mX, -mY);
                matrix.postTranslate(mX, mY);
                canvas.concat(matrix);
                canvas.drawText(s.character + "", s.x, s.baseline, textPaint);
                matrix.reset();
                canvas.restore();
            }
        }
    }

    public float getWobble(long t) {
        // Treats every 1.2 ms as one degree. The amplitude steps down through 5, 3, 2, 1, 0.5,
        // 0.3, 0.2 and 0.1, and the result is 0 once normT reaches 2160 (t = 2592 ms). Example: t
        // = 540 gives normT = 450 and −3·sin 450° = −3.
        double normT = t / 1.2;
        double radians = (float) (Math.PI / 180 * (normT));
        if (normT < 360) {
            return (float) (5 * Math.sin(radians * 0.5));
        } else if (normT < 540) {
            return (float) -(3 * Math.sin(radians));
        } else if (normT - 180 < 720) {
            return (float) -(2 * Math.sin(radians));
        } else if (normT - 180 < 900) {
            return (float) -(1 * Math.sin(radians));
        } else if (normT - 180 < 1080) {
            return (float) -(0.5 * Math.sin(radians));
        } else if (normT - 180 < 1260) {
            return (float) -(0.3 * Math.sin(radians));
        } else if (normT - 180 < 1620) {
            return (float) -(0.2 * Math.sin(radians));
        } else if (normT - 180 < 1980) {
            return (float) -(0.1 * Math.sin(radians));
        } else
            return 0;
    }
}
