/*
 * Draws a band filled with a repeating dot pattern that rotates from −45° upright over 500 ms. It
 * then zooms slowly while each character appears in turn, 80 ms apart, fading in and growing over
 * 200 ms. onLayoutComputed builds the glyphs and their delays, sizes the band and sets duration.
 * setTextColor rebuilds the dot shader only once fillPaint exists.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚光灯
 */

public class SpotTextView extends AnimateTextView {

    /**
     * One character with its position and the time it starts to appear. centerY is baseline +
     * glyphHeight/2.
     */
    public static class Glyph {
        private char character;
        private float x;
        private float leftEdge;
        private float rightEdge;
        private float topEdge;
        private float baseline;
        private float glyphHeight;
        private float centerY;
        private long delay;

        public Glyph(char character, float x, float leftEdge, float rightEdge, float topEdge, float baseline, float glyphHeight) {
            this.character = character;
            this.x = x;
            this.leftEdge = leftEdge;
            this.rightEdge = rightEdge;
            this.topEdge = topEdge;
            this.baseline = baseline;
            this.glyphHeight = glyphHeight;
            centerY = baseline + glyphHeight / 2;
        }

        public void setDelay(long delay) {
            this.delay = delay;
        }
    }

    private BitmapShader shader;
    private Bitmap tile;
    private Paint fillPaint;
    private float layoutHeight;
    private float layoutWidth;
    private Matrix matrix = new Matrix();
    private int textColor2;
    private float bandHeight;
    private float bandWidth;
    private List<TextLine> lines;
    private List<Glyph> glyphs;
    private long glyphDelay;
    private Matrix glyphMatrix = new Matrix();
    private float baseTextSize;

    public SpotTextView(Context context) {
        super(context);
    }

    public SpotTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // 40 dp.
        padding = 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        float width = viewWidth;
        lines = new ArrayList<>();
        glyphs = new ArrayList<>();
        // The first glyph starts at 500 ms, when the band finishes rotating. Each following glyph
        // starts 80 ms later.
        glyphDelay = 500;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                TextLine line = new TextLine(layout, i, textOffset);
                lines.add(line);
                // Tracks the smallest left edge of any line, starting from viewWidth. It sets the
                // side margins of the band.
                width = Math.min(width, line.leftEdge);
                for (int j = 0; j < line.end - line.start; j++) {
                    char c = line.text.charAt(j);
                    Glyph glyph = new Glyph(c, line.charX[j], line.leftEdge, line.charX[j] + line.charWidth[j], line.topEdge, line.baseline, line.lineHeight);
                    glyph.setDelay(glyphDelay);
                    glyphDelay += 80;
                    glyphs.add(glyph);
                }
            }
        }
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // The dots take the paint's current text color.
        textColor2 = textPaint.getColor();
        fillPaint.setColor(textColor);
        initState();
        fillPaint.setShader(shader);
        layoutHeight = layout.getHeight();
        layoutWidth = layout.getWidth();
        bandHeight = layoutHeight / 3;
        // Rounds the height up to a multiple of 16 so it matches the tile. Example: a layout
        // height of 100 gives 33.3, which becomes 16*(2+1) = 48.
        if (bandHeight % 16 != 0) {
            bandHeight = 16 * ((int) (bandHeight / 16) + 1);
        }
        // The view width minus both margins plus 100, capped at viewWidth and rounded down to a
        // multiple of 16. Example: viewWidth 1080 with a left edge of 200 gives 780, which becomes
        // 768.
        bandWidth = viewWidth - width * 2 + 100;
        if (bandWidth > viewWidth) {
            bandWidth = viewWidth;
        }
        if (bandWidth % 16 != 0) {
            bandWidth = ((int) (bandWidth / 16)) * 16;
        }
        baseTextSize = textPaint.getTextSize();
        // Example: five glyphs have delays 500–820 and glyphDelay ends at 900, so duration is
        // 2900.
        duration = glyphDelay + 2000;
    }

    @Override
    public void setTextColor(int textColor) {
        super.setTextColor(textColor);
        if (fillPaint != null) {
            this.textColor2 = textColor;
            fillPaint.setColor(textColor);
            initState();
            fillPaint.setShader(shader);
        }
    }

    private void initState() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Reuses the 16x16 tile unless it is missing or recycled. A dot of radius 2 is drawn at
        // its centre in textColor2.
        if (tile == null || tile.isRecycled()) {
            tile = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        }
        Canvas pad = new Canvas(tile);
        paint.setColor(textColor2);
        pad.drawCircle(8, 8, 2, paint);
        // A new shader is created on every call, so callers must set it on fillPaint afterwards.
        shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        long t = getLocalTime();
        textPaint.setShadowLayer(10, 0, 0, textPaint.getColor());
        if (t <= 500) {
            canvas.save();
            // The angle goes from −45° at t = 0 to 0° at 500 ms. The translate pair makes the view
            // centre the pivot.
            matrix.setRotate((1 - t / 500f) * -45);
            matrix.preTranslate(-viewWidth / 2f, -viewHeight / 2f);
            matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
            canvas.concat(matrix);
            canvas.drawRect(viewWidth / 2f - bandWidth / 2, viewHeight / 2f - bandHeight / 2, viewWidth / 2f + bandWidth / 2, viewHeight / 2f + bandHeight / 2, fillPaint);
            canvas.restore();
            matrix.reset();
        } else {
            canvas.save();
            // The scale grows 5% per 3500 ms after 500 ms, reaching 1.05 at 4000 ms, and keeps
            // growing after that.
            float scale = 1 + (t - 500) / 3500f * 0.05f;
            matrix.setScale(scale, scale);
            matrix.preTranslate(-viewWidth / 2f, -viewHeight / 2f);
            matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
            canvas.concat(matrix);
            canvas.drawRect(viewWidth / 2f - bandWidth / 2, viewHeight / 2f - bandHeight / 2, viewWidth / 2f + bandWidth / 2, viewHeight / 2f + bandHeight / 2, fillPaint);
            for (Glyph glyph : glyphs) {
                // Glyphs whose delay has not passed are not drawn. Inside their 200 ms window,
                // alpha rises linearly from 0 to 255.
                if (t > glyph.delay && t < glyph.delay + 200) {
                    long glyphT = t - glyph.delay;
                    canvas.save();
                    textPaint.setAlpha((int) ((0 * (1 - glyphT / 200f) + 1 * glyphT / 200f) * 255));
                    textPaint.setTextSize(baseTextSize * (0.5f + 0.5f * interpolate(glyphT / 200f, 1f)));
                    // When the size factor reaches 1, this y equals centerY − glyphHeight/2, which
                    // is the baseline, so the settled draw continues without a jump.
                    canvas.drawText(glyph.character + "", glyph.x, (glyph.centerY - glyph.glyphHeight / 2 * (0.5f + 0.5f * interpolate(glyphT / 200f, 1f))), textPaint);
                    canvas.restore();
                    glyphMatrix.reset();
                    // Resets the shared paint so later glyphs draw at full alpha and base size.
                    textPaint.setAlpha(255);
                    textPaint.setTextSize(baseTextSize);
                } else if (t >= glyph.delay + 200) {
                    canvas.drawText(glyph.character + "", glyph.x, glyph.baseline, textPaint);
                }
            }
            canvas.restore();
            matrix.reset();
        }
    }
}
