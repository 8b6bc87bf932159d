/*
 * Draws its text with no motion. onInit sets padding to zero, onLayoutComputed keeps a TextLine
 * for each non-empty layout line, and onDraw fills the background and draws each line whole,
 * starting at its first character's x on its baseline.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TestTextView extends AnimateTextView {
    private List<TextLine> lines;

    public TestTextView(Context context) {
        super(context);
    }

    public TestTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Runs after the superclass init, so this zero replaces any padding set there.
        padding = 0;
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue; //don't render empty lines.
            }
            lines.add(new TextLine(layout, i, textOffset));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        // lines exists only after onLayoutComputed, so drawing needs a prior layout.
        for (TextLine line : lines) {
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
        }
    }
}
