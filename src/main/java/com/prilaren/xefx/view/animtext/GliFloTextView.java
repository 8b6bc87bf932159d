/*
 * Draws each non-empty line three times, in red, green and blue with additive blending and partial
 * alpha. The copies sit 1 px left, in place and 1 px right, and each bobs vertically on its own
 * sine phase, so the overlaps mix toward the text colour while the edges split into colour
 * fringes. onLayoutComputed collects the lines, and onDraw redraws them every frame from a slowed
 * clock.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Build;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class GliFloTextView extends AnimateTextView {

    private List<TextLine> lines;
    private Xfermode addBlend = new PorterDuffXfermode(PorterDuff.Mode.ADD);
    private Matrix matrix = new Matrix();
    private Paint paint;

    public GliFloTextView(Context context) {
        super(context);
    }

    public GliFloTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {

        lines = new ArrayList<>();

        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                TextLine textLine = new TextLine(layout, i, textOffset);
                lines.add(textLine);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        // Dividing by 1.8 slows the wobble: localTime is treated as degrees scaled by 0.7, so one
        // sine cycle takes about 514 local units, or about 926 ms of real time.
        long localTime = (long) (getLocalTime() / 1.8);

        // This float saveLayer overload needs API 21; older devices get a plain save, so ADD mixes
        // with everything already on the canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.saveLayer(0, 0, getWidth(), getHeight(), paint);
        } else {
            canvas.save();
        }

        for (TextLine line : lines) {

            textPaint.setXfermode(addBlend);

            // Phase offsets of 60, 300 and 180 keep the three copies out of step; the amplitude is
            // 3 px either way.
            long passValueR = 60 + localTime;
            double degreeR = (float) (passValueR * (Math.PI / 180)) * 0.7;
            float moveDistanceR = 3 * (float) Math.sin(degreeR);

            canvas.save();
            textPaint.setColor(Color.RED);
            // setColor resets alpha, so alpha is set after it; 0.8f * 255 truncates to 204 and
            // 0.85f * 255 to 216.
            textPaint.setAlpha((int) (0.8f * 255));
            canvas.translate(-1, moveDistanceR);
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            canvas.restore();

            long passValueG = 300 + localTime;
            double degreeG = (float) (passValueG * (Math.PI / 180)) * 0.7;
            float moveDistanceG = 3 * (float) Math.sin(degreeG);

            canvas.save();
            textPaint.setColor(Color.GREEN);
            textPaint.setAlpha((int) (0.85f * 255));
            canvas.translate(0, moveDistanceG);
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            canvas.restore();


            long passValueB = 180 + localTime;
            double degreeB = (float) (passValueB * (Math.PI / 180)) * 0.7;
            float moveDistanceB = 3 *  (float) Math.sin(degreeB);

            canvas.save();
            textPaint.setColor(Color.BLUE);
            textPaint.setAlpha((int) (0.8f * 255));
            canvas.translate(1, moveDistanceB);
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            canvas.restore();
            
        }

        // Closes the layer or save opened before the loop, putting the blended copies onto the
        // canvas.
        canvas.restore();
    }
}
