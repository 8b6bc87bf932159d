/*
 * Shows the text without animation: onLayoutComputed keeps the non-empty lines, and onDraw draws
 * each one at its first character's x and its baseline using textPaint.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class NoneTextView extends AnimateTextView {

    private List<TextLine> lines;

    public NoneTextView(Context context) {
        this(context, null);
    }

    public NoneTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) continue;
            lines.add(new TextLine(layout, i, textOffset));
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (TextLine i : lines) {
            // No background fill is drawn first here, unlike the other views.
            canvas.drawText(i.text.toString(), i.charX[0], i.baseline,textPaint);
        }
    }

    @Override
    public void start() {
        // Only the running flag is set; the base start is not called.
        running = true;
    }
}
