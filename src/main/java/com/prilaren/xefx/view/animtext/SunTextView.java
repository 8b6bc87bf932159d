/*
 * Draws text over a rotating circular background image, with characters rising and fading in one
 * after another. onLayoutComputed first sizes a square view around a circle that encloses the text
 * box. It then builds TextLine and CharInfo records, each start time charInterval after the
 * previous one, and loads the background asset to get its scale and the total duration. onDraw
 * paints the background rotated by the local time about its centre, then drawChars draws each
 * character by its own start time. onReset recycles the background, after which onDraw paints only
 * the background colour.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SunTextView extends AnimateTextView {

    private Bitmap bgBitmap;
    /**
     * Half the text box diagonal plus padding, so the circle reaches past every corner of the
     * text.
     */
    private float radius;

    private List<TextLine> lineInfos;
    private List<CharInfo> charInfos;

    private float bgScale;
    private Matrix matrix;

    private float bgWidth;

    private float bgOffsetX;
    private float bgOffsetY;

    private float layoutWidth;

    // 每个字符的开始动画
    private long nextCharStart;
    /**
     * Set in initState; since the interval (50) is shorter than the duration (80), neighbouring
     * characters animate at overlapping times.
     */
    private long charInterval;
    private long charDuration;

    public SunTextView(Context context) {
        super(context);
    }

    public SunTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        super.onInit();

        // 30 density-independent pixels converted to pixels.
        padding = 30 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayoutComputed(StaticLayout staticLayout) {
        // E.g. a 300x400 text box gives sqrt(150² + 200²) = 250 plus padding; the view side is
        // twice that plus 10.
        radius = (float) Math.sqrt((textWidth / 2f) * (textWidth / 2f) +
                (textHeight / 2f) * (textHeight / 2f)) + padding;

        viewWidth = radius * 2 + 10;
        viewHeight = radius * 2 + 10;

        float textLeft = Integer.MAX_VALUE;
        float textRight = 0;

        for (int i = 0; i < staticLayout.getLineCount(); ++i) {
            if (staticLayout.getLineLeft(i) < textLeft) {
                textLeft = staticLayout.getLineLeft(i);
            }
            if (staticLayout.getLineRight(i) > textRight) {
                textRight = staticLayout.getLineRight(i);
            }
        }

        // These offsets centre the text box within the square view.
        basePadding = viewHeight / 2 - textHeight / 2f;
        minPadding = viewWidth / 2 - textWidth / 2f;

        textOffset = new PointF(minPadding, basePadding);

        textBounds = new RectF(
                textLeft + textOffset.x,
                staticLayout.getLineTop(0) + textOffset.y,
                textRight + textOffset.x,
                staticLayout.getLineBottom(staticLayout.getLineCount() - 1) + textOffset.y
        );

        layoutWidth = staticLayout.getWidth();

        lineInfos = new ArrayList<>();
        for (int i = 0; i < staticLayout.getLineCount(); ++i) {
            if (staticLayout.getLineStart(i) == staticLayout.getLineEnd(i)) {
                continue;
            }
            TextLine textLine = new TextLine(
                    staticLayout, i, textOffset);

            lineInfos.add(textLine);
        }

        // initState must come first, since it resets nextCharStart and sets the interval that
        // createCharInfos uses.
        initState();
        createCharInfos(staticLayout);
        getBitmap();

        bgWidth = bgBitmap.getWidth();

        // Stretches the image width to the circle's diameter.
        bgScale = radius * 2 / bgWidth;

        matrix = new Matrix();

        // Characters start 50 apart and the last one finishes 80 after its start; 2000 is added as
        // a hold at the end.
        duration = charInfos.size() * 50 + 80 + 2000;

    }

    private void initState() {
        // 每个字符动画的开始时间
        nextCharStart = 0;
        // 每个字符动画的间隔时间
        charInterval = 50;
        // 每个字符动画的持续时间
        charDuration = 80;
    }

    private void getBitmap() {
        bgBitmap = null;
        try {
            InputStream inputStream = getContext().getAssets()
                    .open("animtext/img/sunBackgroud.png");
            bgBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createCharInfos(StaticLayout staticLayout) {

        charInfos = new ArrayList<>();

        for (int i = 0; i < staticLayout.getLineCount(); ++i) {
            if (staticLayout.getLineStart(i) == staticLayout.getLineEnd(i)) {
                continue;
            }

            TextLine textLine = new TextLine(
                    staticLayout, i, textOffset);

            lineInfos.add(textLine);

            // c indexes characters within this line, matching charX and charWidth.
            for (int c = 0; c < textLine.endIndex - textLine.startIndex; ++c) {
                CharInfo ci = new CharInfo(
                        textLine.text.charAt(c),
                        textLine.charX[c],
                        textLine.top,
                        textLine.charX[c] + textLine.charWidth[c],
                        textLine.bottom,
                        textLine.baseline,
                        textLine.descent);

                // Start times run on across lines with no gap between lines.
                ci.setStartTime(nextCharStart);
                nextCharStart += charInterval;
                charInfos.add(ci);
            }

        }

    }

    @Override
    public void onReset() {
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        long time = getLocalTime();

        canvas.drawColor(backgroundColor);

        if (bgBitmap == null || bgBitmap.isRecycled()) {
            return;
        }

        canvas.save();

        // draw background bitmap
        {
            // matrix is reset after each frame, so this scale starts from identity; the angle is
            // time/30 degrees about the scaled image centre, e.g. 30 degrees at time 900.
            matrix.preScale(bgScale, bgScale);
            matrix.postRotate(time / 30f,
                    bgBitmap.getWidth() * bgScale / 2,
                    bgBitmap.getHeight() * bgScale / 2);
            bgOffsetX = getWidth();
            bgOffsetY = getHeight();

            bgOffsetX = (getWidth() - bgBitmap.getWidth() * bgScale) / 2;
            bgOffsetY = (getHeight() - bgBitmap.getHeight() * bgScale) / 2;

            canvas.translate(bgOffsetX, bgOffsetY);
            // drawChars can leave textPaint at a partial alpha from the last fading character, so
            // full opacity is restored before drawing the background.
            textPaint.setAlpha(255);
            canvas.drawBitmap(bgBitmap, matrix, textPaint);

            matrix.reset();

        }

        canvas.restore();

        drawChars(time, canvas);
    }

    private void drawChars(long time, Canvas canvas) {

        for (CharInfo ci : charInfos) {

            // Over 80 the character rises from one line height below its baseline while alpha
            // climbs from 0; e.g. at 40 in it sits half a line height low at alpha 127.
            if (time >= ci.startTime && time < ci.startTime + charDuration) {
                canvas.save();

                float progress = (time - ci.startTime) * 1f / charDuration;
                if (progress > 1) {
                    progress = 1;
                }

                float y = ci.baseline + (ci.bottom - ci.top) * (1 - progress);

                textPaint.setAlpha((int) (255 * progress));
                canvas.drawText(ci.ch + "", ci.x, y, textPaint);
                canvas.restore();
            } else if (time >= ci.startTime + charDuration) {
                textPaint.setAlpha(255);
                canvas.drawText(ci.ch + "", ci.x, ci.baseline, textPaint);
            }

        }
    }

}
