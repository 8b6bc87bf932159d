/*
 * Shows an asset bitmap that grows in and holds, then slides to the left edge while the text lines
 * slide out from behind it into their final positions. initState loads and caps the bitmap and
 * sets bitmapWidth and bitmapSpan. padding is derived from bitmapSpan, and onLayoutComputed uses
 * it to reserve room for the bitmap on the left. onReset recycles the bitmap, and onDraw then
 * draws nothing until the bitmap is reloaded.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 社交框
 */

public class SocialTextView extends AnimateTextView {
    private List<JitterLine> lines;
    private Bitmap bitmap;
    private float bitmapWidth;
    private float bitmapSpan;
    /**
     * Target length for the bitmap's shorter side when it has to be scaled.
     */
    private float maxSize = 128;
    private Matrix matrix;

    public SocialTextView(Context context) {
        super(context);
    }

    public SocialTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        super.onInit();
        maxSize = 128;
        initState();
        // Half the bitmap span, so that padding * 2 equals the full bitmap width plus its 10 px
        // gap.
        padding = bitmapSpan / 2;
    }

    @Override
    public void setSize(float size) {
        super.setSize(size);
        // Example: size 100 gives 25, which is raised to 40; size 400 gives 100.
        maxSize = size / 4;
        maxSize = Math.max(40, maxSize);
        initState();
        padding = bitmapSpan / 2;
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        // Builds a second layout narrowed by padding on each side, with the width clamped at zero.
        int width = Math.max(0, (int) (viewWidth - padding * 2));
        StaticLayout l2 = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
        // Total height of all lines, used below to centre the block vertically.
        int h = l2.getLineBottom(l2.getLineCount() - 1) - l2.getLineTop(0);
        // Collects the leftmost and rightmost extents over all lines for textBounds.
        float left = Integer.MAX_VALUE;
        float right = 0;
        for (int i = 0; i < l2.getLineCount(); i++) {
            if (l2.getLineLeft(i) < left) {
                left = l2.getLineLeft(i);
            }
            if (l2.getLineRight(i) > right) {
                right = l2.getLineRight(i);
            }
        }
        // The text starts one bitmap span from the left edge, which is where the bitmap comes to
        // rest at x = 0.
        textOffset = new PointF(padding * 2, viewHeight / 2f - h / 2f);
        textBounds = new RectF(left + textOffset.x, l2.getLineTop(0) + textOffset.y, right + textOffset.x, l2.getLineBottom(l2.getLineCount() - 1) + textOffset.y);
        buildLines(l2);
    }

    private void buildLines(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                lines.add(new JitterLine(layout, i, textOffset));
            }
        }
    }

    private void initState() {
        matrix = new Matrix();
        // Loads only when no bitmap is held, for example after onReset. An empty fallbackText
        // falls back to a bundled asset path.
        if (bitmap == null) {
            if (fallbackText == null || fallbackText.equals("")) {
                fallbackText = "animtext/img/logo_4.png";
            }
            setBitmap(fallbackText);
        }
        // Scales only when a side exceeds maxSize. scaleBitmap recycles the old bitmap, so it is
        // replaced here.
        if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
            bitmap = scaleBitmap(bitmap);
        }
        bitmapWidth = bitmap.getWidth();
        bitmapSpan = bitmapWidth + 10;
        duration = 5000;
    }

    /**
     * If opening the asset throws an IOException, bitmap stays null.
     */
    private void setBitmap(String path) {
        bitmap = null;
        try {
            InputStream ims = getContext().getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缩放bitmap
     *
     * @param origin 缩放的bitmap
     * @return 缩放后的新bitmap
     */
    private Bitmap scaleBitmap(Bitmap origin) {
        float size = maxSize;
        int width = origin.getWidth();
        int height = origin.getHeight();
        float newHeight;
        float newWidth;
        // Sets the shorter side to maxSize and keeps the aspect ratio. Example: 200x100 with
        // maxSize 40 gives a height of 40, a width of (int)(200*40/100) = 80, and a scale of 0.4
        // on both axes.
        if (width > height) {
            newHeight = size;
            newWidth = (int) (width * size / height);
        } else {
            newWidth = size;
            newHeight = (int) (height * size / width);
        }
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // The source is recycled, so callers must use only the returned bitmap.
        if (!origin.isRecycled()) {
            origin.recycle();
        }
        return newBitmap;
    }

    @Override
    public void onReset() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        long t = getLocalTime();
        // Timeline: 0–80 ms the bitmap grows; 80–160 ms it holds; 160–2660 ms the bitmap and text
        // slide; after that the final frame is drawn.
        if (t < 80) {
            // op runs from 0 to 0.5, so the scale runs from 0.5 to 1. The x offset approaches
            // 0.75·width − bitmapWidth + bitmapWidth/4, which the hold phase then uses.
            float op = 0.5f * t / 80;
            matrix.setScale(0.5f + op, 0.5f + op);
            matrix.postTranslate(0.75f * viewWidth - bitmapWidth + bitmapWidth / 2 * (1 - op), viewHeight / 2f - bitmap.getHeight() / 2f * (0.5f + op));
            canvas.drawBitmap(bitmap, matrix, textPaint);
        } else if (t < 160) {
            matrix.setTranslate(0.75f * getWidth() - bitmapWidth + bitmapWidth / 2 * 0.5f, getHeight() / 2f - bitmap.getHeight() / 2f);
            canvas.drawBitmap(bitmap, matrix, textPaint);
        } else if (t < 2660) {
            float op;
            if (t < 1860) {
                // op = (t − 160)/1700 reaches 1 at 1860 ms. The bitmap's x is its starting x
                // multiplied by 1 − ease(op, 2.5).
                matrix.setTranslate((0.75f * getWidth() - bitmapWidth) * (1 - ease(op = ((t - 80 - 80) / 1700f), 2.5f)), getHeight() / 2f - bitmap.getHeight() / 2f);
                canvas.drawBitmap(bitmap, matrix, textPaint);

                canvas.save();
                // Clips away everything left of the bitmap's right edge, so the text seems to come
                // out from behind it.
                canvas.clipRect((0.75f * getWidth() - bitmapWidth) * (1 - ease(op, 2.5f)) + bitmapWidth, 0, getWidth(), getHeight());
            } else {
                matrix.setTranslate(0, getHeight() / 2f - bitmap.getHeight() / 2f);
                canvas.drawBitmap(bitmap, matrix, textPaint);
                // This save keeps the restore below balanced now that the clip is no longer
                // applied.
                canvas.save();
            }
            for (JitterLine line : lines) {
                // Each line starts right-aligned at 0.75·width, minus its own random jitter. It is
                // then moved toward charX[0] using the eased progress (t − 160)/2500.
                float x = 0.75f * getWidth() - line.width - line.jitter;
                canvas.drawText(line.text.toString(), x - (x - line.charX[0]) * ease((t - 80 - 80) / 2500f, 2.5f), line.baseline, textPaint);
            }
            canvas.restore();
        } else {
            matrix.setTranslate(0, getHeight() / 2f - bitmap.getHeight() / 2f);
            canvas.drawBitmap(bitmap, matrix, textPaint);
            for (JitterLine line : lines) {
                canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            }
        }
    }

    /**
     * A text line with its visible width and a random horizontal offset between 0 and 20 px, fixed
     * when the layout is built.
     */
    public static class JitterLine extends TextLine {
        private float width;
        private float jitter;

        public JitterLine(Layout layout, int lineNum, PointF offset) {
            super(layout, lineNum, offset);
            // A single trailing space is left out of the width. For "ab " the width runs from the
            // first character's left to the end of 'b'.
            if (text.length() > 1 && text.charAt(text.length() - 1) == ' ') {
                width = charX[charX.length - 2] + charWidth[charX.length - 2] - charX[0];
            } else {
                width = charX[charX.length - 1] + charWidth[charX.length - 1] - charX[0];
            }
            jitter = (float) Math.random() * 20;
        }
    }
}
