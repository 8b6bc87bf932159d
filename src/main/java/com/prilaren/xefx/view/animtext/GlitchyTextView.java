/*
 * Draws white text, textured by a scrolling stripe pattern, over red, green and blue copies that
 * hop between offsets, with a brief horizontal shear. onLayoutComputed collects the non-empty
 * lines and builds the stripe shader in initState. onDraw moves the shader each frame, then for
 * each line applies the skew, draws the three colour copies through drawColorShift, and finally
 * draws the striped white pass on top.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class GlitchyTextView extends AnimateTextView {

    private List<TextLine> lines;
    private Matrix skewMatrix = new Matrix();
    private Matrix scrollMatrix = new Matrix();
    private BitmapShader shader;
    private Bitmap shaderBitmap;

    public GlitchyTextView(Context context) {
        super(context);
    }

    public GlitchyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {

        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                TextLine line = new TextLine(layout, i, textOffset);
                lines.add(line);
            }
        }

        initState();
    }

    private void initState() {

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        // The bitmap is reused across layouts unless it is missing or recycled; it is one view
        // wide and 300 px tall.
        if (shaderBitmap == null || shaderBitmap.isRecycled()) {
            shaderBitmap = Bitmap.createBitmap((int) viewWidth, 300, Bitmap.Config.ARGB_8888);
        }

        Canvas shaderCanvas = new Canvas(shaderBitmap);
        shaderCanvas.drawColor(Color.WHITE);
        fillPaint.setColor(Color.BLACK);
        // A black band over rows 1 to 3 on white; repeat tiling turns it into one dark stripe
        // every 300 px down the text.
        shaderCanvas.drawRect(0, 1, (int) viewWidth, 4, fillPaint);

        shader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.BLACK);

        long localTime = getLocalTime();
        // Moves the stripes down 1 px per millisecond; with 300 px tiles the pattern repeats every
        // 300 ms.
        scrollMatrix.setTranslate(0, localTime);
        shader.setLocalMatrix(scrollMatrix);

        for (TextLine line : lines) {
            // Phase advances every 60 ms and cycles through 0 to 4; at 250 ms it is 4.
            long phase = (localTime / 60) % 5;

            // The bounds are exclusive, so the skew is -0.2 from 1501 to 1549 ms and +0.2 from
            // 1551 to 1599 ms, and none at exactly 1550 or any other time.
            if (localTime > 1500 && localTime < 1550) {
                skewMatrix.setSkew(-0.2f, 0);
            }

            if (localTime > 1550 && localTime < 1600) {
                skewMatrix.setSkew(0.2f, 0);
            }
            canvas.save();
            canvas.concat(skewMatrix);

            // Adding 1 and 2 modulo 5 keeps the three colours on different offsets; at phase 4,
            // red goes to (4, -4), green stays put and blue goes to (-4, 4).
            drawColorShift(canvas, Color.RED, phase, line);
            drawColorShift(canvas, Color.GREEN, (phase + 1) % 5, line);
            drawColorShift(canvas, Color.BLUE, (phase + 2) % 5, line);

            textPaint.setColor(Color.WHITE);
            // With the shader set, the stripe bitmap supplies the pixel colours; clearing it
            // afterwards lets the next line's colour copies draw flat.
            textPaint.setShader(shader);
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            textPaint.setShader(null);

            canvas.restore();
            // Resetting makes the skew apply only inside its time windows.
            skewMatrix.reset();
        }

    }

    /**
     * Draws the line in the given colour either in place or 4 px diagonally in one of four
     * directions; any phase outside 0 to 4 draws nothing.
     */
    public void drawColorShift(Canvas canvas, int color, long phase, TextLine line) {

        textPaint.setColor(color);

        if (phase == 0) {
            canvas.save();
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            canvas.restore();
        } else if (phase == 1) {
            canvas.save();
            canvas.translate(-4, 4);
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            canvas.restore();
        } else if (phase == 2) {
            canvas.save();
            canvas.translate(-4, -4);
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            canvas.restore();
        } else if (phase == 3) {
            canvas.save();
            canvas.translate(4, 4);
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            canvas.restore();
        } else if (phase == 4) {
            canvas.save();
            canvas.translate(4, -4);
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            canvas.restore();
        }
    }
}
