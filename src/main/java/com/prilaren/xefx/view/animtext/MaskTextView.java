/*
 * Paints a white fill over the view and cuts each non-empty text line out of it with an XOR
 * transfer mode; nothing depends on time. onLayoutComputed must run before onDraw to build the
 * lines and set up the paints.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MaskTextView extends AnimateTextView {

    private Paint maskPaint;
    private List<TextLine> lines;

    public MaskTextView(Context context) {
        super(context);
    }

    public MaskTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            TextLine line = new TextLine(layout, i, textOffset);
            lines.add(line);
        }

        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);

        // Set on the shared textPaint, so it stays in force for later draws; where opaque glyphs
        // meet the opaque white fill, XOR leaves neither.
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);

        // This opaque rectangle covers the background colour painted just before it.
        canvas.drawRect(0, 0, viewWidth, viewHeight, maskPaint);
        for (TextLine line : lines) {
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
        }
    }

}
