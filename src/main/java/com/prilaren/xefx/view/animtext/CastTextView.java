/*
 * Casts each letter in by growing it from the middle of its line to full size, with a
 * stripe-filled copy behind it whose diagonal stripes scroll over time; at the end the letters
 * shrink away at twice the speed. onLayoutComputed gives each letter a start time and finds
 * maxEnd. onDraw uses maxEnd and the inherited duration to choose between growing and shrinking.
 * createStripe builds the stripe bitmap and shader and is called from onInit and setStripeColor;
 * after onReset recycles the bitmap, onDraw draws nothing until a new stripe is made.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.prilaren.xefx.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class CastTextView extends AnimateTextView {

    private Bitmap stripeBitmap;
    private BitmapShader stripeShader;
    private Matrix shaderMatrix = new Matrix();
    /**
     * Exit speed factor: letter starts and the letter duration are both divided by it while
     * letters shrink.
     */
    private float timeScale = 2f;

    private TextPaint stripePaint;
    private TextPaint colorPaint;

    private List<CastLine> lines;

    /**
     * Latest time at which any letter reaches full size.
     */
    private long maxEnd;

    public CastTextView(Context context) {
        super(context);
    }

    public CastTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        stripePaint = new TextPaint();
        colorPaint = new TextPaint();
        colorPaint.setColor(backgroundColor);
        createStripe(0xFFfa424b);
    }

    private void createStripe(int color) {
        Bitmap loadBitmap = BitmapUtils.decodeStreamPath("animtext/img/tiaowen.png");

        // The stripe bitmap is twice the asset's size, and the asset is stretched to fill it.
        stripeBitmap = Bitmap.createBitmap(loadBitmap.getWidth() * 2,
                loadBitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stripeBitmap);
        canvas.drawColor(color);

        Paint paint = new Paint();
        // DST_IN keeps the solid color only where the asset is opaque, leaving the asset's pattern
        // in the chosen color.
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(loadBitmap,
                new Rect(0, 0, loadBitmap.getWidth(), loadBitmap.getHeight()),
                new Rect(0, 0, stripeBitmap.getWidth(), stripeBitmap.getHeight()), paint);

        stripeShader = new BitmapShader(stripeBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // The asset can be recycled here because its pixels are already drawn into stripeBitmap,
        // which the shader uses.
        loadBitmap.recycle();

        stripePaint.setShader(stripeShader);
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;

        if (colors != null && colors.length > 0) {
            setTextColor(colors[0]);
            // Index 1, or index 0 when only one color is given.
            setStripeColor(colors[1 % colors.length]);
        }
    }

    public void setStripeColor(int color) {
        createStripe(color);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onReset() {
        // After this, onDraw returns early until setStripeColor or setColors builds a new stripe.
        if (stripeBitmap != null && !stripeBitmap.isRecycled()) {
            stripeBitmap.recycle();
            stripeBitmap = null;
        }
    }

    @Override
    protected void setTextSize(float textSize) {
        super.setTextSize(textSize);
        stripePaint.setTextSize(textSize);
        colorPaint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Letter spacing grows with size (60 px text gives 0.04 em). The stripe copy's white
            // shadow is offset by a twelfth of the size, 5 px for 60 px text.
            stripePaint.setLetterSpacing(textSize / 1500);
            colorPaint.setLetterSpacing(textSize / 1500);
        }
        stripePaint.setShadowLayer(6, textSize / 12, textSize / 12, 0xffffffff);
    }

    @Override
    protected void onFontChanged(Typeface typeface) {
        stripePaint.setTypeface(textPaint.getTypeface());
        colorPaint.setTypeface(textPaint.getTypeface());
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        maxEnd = 0;

        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            CastLine castLine = new CastLine(layout, i, textOffset);
            lines.add(castLine);
            // Letter starts never decrease along a line, so the last one plus letterDuration is
            // when the line finishes.
            long lineEnd = castLine.letterStarts[castLine.text.length() - 1] + CastLine.letterDuration;
            if (maxEnd < lineEnd) {
                maxEnd = lineEnd;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stripeBitmap == null || stripeBitmap.isRecycled()) return;
        long time = getLocalTime();
        // preRotate turns the stripe pattern by -45° before the translation, so the stripes lie
        // diagonally and slide left 1 px per 20 of time, 50 px at 1000.
        shaderMatrix.setTranslate(-time / 20f, 0);
        shaderMatrix.preRotate(-45);
        if (stripeShader != null) {
            try {
                stripeShader.setLocalMatrix(shaderMatrix);
            } catch (NullPointerException e) {

            }
        }

        canvas.drawColor(backgroundColor);
        // The exit phase begins maxEnd / timeScale before duration, and time is rebased to 0 at
        // that point.
        if (time > duration - maxEnd / timeScale) {
            time = time - duration + (long) (maxEnd / timeScale);
            for (CastLine line : lines) {
                for (int i = 0; i < line.text.length(); i++) {
                    // Each letter shrinks from 1 to 0 over letterDuration / timeScale, beginning
                    // at its start / timeScale. With the defaults, a letter starting at 300
                    // shrinks during 150-350 after the rebase. Letters that have not begun
                    // shrinking clamp to 1, and finished ones are skipped.
                    float scale = 1 - (time - line.letterStarts[i] / timeScale) / CastLine.letterDuration * timeScale;
                    if (scale < 0) {
                        continue;
                    }
                    if (scale > 1) {
                        scale = 1;
                    }
                    drawLetter(canvas, line, i, scale);
                }
            }
        } else {
            for (CastLine line : lines) {
                for (int i = 0; i < line.text.length(); i++) {
                    // Starts are in order, so the first letter not yet started ends the line.
                    if (time < line.letterStarts[i]) {
                        break;
                    }
                    // Grows linearly to full size over letterDuration; 200 in gives 0.5.
                    float scale = (float) (time - line.letterStarts[i]) / CastLine.letterDuration;
                    if (scale > 1) {
                        scale = 1;
                    }
                    drawLetter(canvas, line, i, scale);
                }
            }
        }
    }

    private void drawLetter(Canvas canvas, CastLine line, int index, float scale) {
        // All three paints are resized for each letter, so after a frame they keep the size of the
        // last letter drawn.
        stripePaint.setTextSize(textSize * scale);
        colorPaint.setTextSize(textSize * scale);
        textPaint.setTextSize(textSize * scale);
        float top = (line.top + line.bottom) / 2;
        // Keeps the letter centered on its full-size cell: at scale 0.5 it shifts right by a
        // quarter of its width. y moves from the line's middle to the baseline as the letter
        // grows.
        float letterX = line.charX[index] + line.charWidths[index] / 2f * (1 - scale);
        float letterY = top + (line.baseline - top) * scale;

        // The stripe copy and then a background-colored copy are drawn 6 px right, the second over
        // the first; the letter itself then goes on top at its own x.
        canvas.drawText(String.valueOf(line.text.charAt(index)),
                letterX + 6, letterY, stripePaint);
        canvas.drawText(String.valueOf(line.text.charAt(index)),
                letterX + 6, letterY, colorPaint);
        canvas.drawText(String.valueOf(line.text.charAt(index)),
                letterX, letterY, textPaint);
    }

    /**
     * Line with per-letter start times. Lines begin letterDuration / 2 apart by layout line index,
     * counting empty lines, and within a line the gaps shrink from spread toward zero.
     */
    public static class CastLine extends TextLine {
        public long[] letterStarts;
        /**
         * Public and static, so changing it alters the timing of every CastLine and of
         * CastTextView's growth and exit.
         */
        public static long letterDuration = 400;

        private static long spread = 70;

        public CastLine(Layout layout, int lineNo, PointF offset) {
            super(layout, lineNo, offset);
            letterStarts = new long[text.length()];
            long start = letterDuration * lineNo / 2 - spread;
            // timeFactor = spread / (n-1)² makes the step spread - timeFactor·i² fall to exactly
            // zero at the last letter; Math.max keeps one-letter lines from dividing by zero.
            float timeFactor = (spread / (float) Math.max(1, text.length() - 1)) / (float) Math.max(1, text.length() - 1);
            for (int i = 0; i < text.length(); i++) {
                start += spread - timeFactor * i * i;
                letterStarts[i] = start;
            }
        }
    }

}
