/*
 * Outside the last 600 ms, each line is drawn three times per frame: with a drop shadow, as plain
 * text, and as an overlay filled by a repeating dot pattern that scrolls downward over time. The
 * pattern is a 50 px tile painted by createDotShader and applied to dotPaint through a
 * BitmapShader; setTextSize and onFontChanged keep the two extra paints in step with textPaint. In
 * the last 600 ms, the shadow pass is dropped and the other two fade out together.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class DotTextView extends AnimateTextView {

    private Bitmap dotBitmap;
    private BitmapShader dotShader;
    private Matrix shaderMatrix = new Matrix();

    private TextPaint dotPaint;
    private TextPaint shadowPaint;

    private List<TextLine> lines;

    public DotTextView(Context context) {
        super(context);
    }

    public DotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        typeface = Typeface.DEFAULT;
        dotPaint = new TextPaint();
        shadowPaint = new TextPaint();
        setDotColor(0xffFF0000);
        setShadowColor(0xFF00FF00);
    }

    private void createDotShader(int dotColor) {
        final Paint dotBoardPaint = new Paint();
        dotBoardPaint.setColor(dotColor);
        dotBoardPaint.setStyle(Paint.Style.FILL);
        if (dotBitmap == null || dotBitmap.isRecycled())
            dotBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        final Canvas cvs = new Canvas(dotBitmap);
        // Under REPEAT, the quarter circles at the four corners join with neighboring tiles to
        // form full dots on a 50 px grid, plus one dot in each tile's center.
        cvs.drawCircle(0, 0, 10, dotBoardPaint);
        cvs.drawCircle(0, 50, 10, dotBoardPaint);
        cvs.drawCircle(50, 0, 10, dotBoardPaint);
        cvs.drawCircle(50, 50, 10, dotBoardPaint);
        cvs.drawCircle(25, 25, 10, dotBoardPaint);
        dotShader = new BitmapShader(dotBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        dotPaint.setShader(dotShader);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
        if (colors != null && colors.length > 0) {
            setTextColor(colors[0]);
            setDotColor(colors[1 % colors.length]);
            // Indices wrap, so a single color is used for text, dots and shadow alike.
            setShadowColor(colors[2 % colors.length]);
        }
    }

    public void setDotColor(int dotColor) {
        createDotShader(dotColor);
    }

    public void setShadowColor(int shadowColor) {
        // Shadow blur radius 1, offset 3 px right and 3 px down.
        shadowPaint.setShadowLayer(1, 3, 3, shadowColor);
    }

    @Override
    protected void setTextSize(float textSize) {
        super.setTextSize(textSize);
        dotPaint.setTextSize(textSize);
        shadowPaint.setTextSize(textSize);
        // Letter spacing is in ems and needs API 21; a 60 px text size gives 0.04 em.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dotPaint.setLetterSpacing(textSize / 1500f);
            shadowPaint.setLetterSpacing(textSize / 1500f);
        }
    }

    @Override
    protected void onFontChanged(Typeface font) {
        // Copies textPaint's current typeface so all three paints draw the same glyph shapes.
        dotPaint.setTypeface(textPaint.getTypeface());
        shadowPaint.setTypeface(textPaint.getTypeface());
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) continue;
            TextLine line = new TextLine(layout, i, textOffset);
            lines.add(line);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final long localTime = getLocalTime();

        // set translation for shader
        shaderMatrix.setTranslate(0, localTime / 20);
        try {
            dotShader.setLocalMatrix(shaderMatrix);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // draw background
        canvas.drawColor(backgroundColor);

        // fade out
        if (localTime > duration - 600) {
            // factor falls from 1 to 0 over the last 600 ms; 300 ms before the end it is 0.5,
            // giving alpha 127.
            final float factor = 1 - (localTime - duration + 600) * 1f / 600;
            textPaint.setAlpha((int) (255 * factor));
            dotPaint.setAlpha((int) (255 * factor));
            for (TextLine l : lines) {
                canvas.drawText(l.text.toString(), l.charX[0], l.baseline, textPaint);
                canvas.drawText(l.text.toString(), l.charX[0], l.baseline, dotPaint);
            }
        } else {
            textPaint.setAlpha(255);
            dotPaint.setAlpha(255);
            shadowPaint.setAlpha(255);
            for (TextLine l : lines) {
                // The drawing order sets the layering: shadow first, then plain text, then the dot
                // overlay on top.
                canvas.drawText(l.text.toString(), l.charX[0], l.baseline, shadowPaint);
                canvas.drawText(l.text.toString(), l.charX[0], l.baseline, textPaint);
                canvas.drawText(l.text.toString(), l.charX[0], l.baseline, dotPaint);
            }
        }
    }
}
