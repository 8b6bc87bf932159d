/*
 * Reveals the non-empty lines one at a time, 1500 each, by sweeping a clip from the view's left
 * edge to its right edge while a white-glowing oval rides the sweep front; earlier lines stay
 * fully drawn. onLayoutComputed builds the lines and the duration that onDraw's timing relies on.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 点燃文字效果
 */
public class BurnInTextView extends AnimateTextView {

    private List<TextLine> lines;
    private android.graphics.Path glowPath;

    public BurnInTextView(Context context) {
        super(context);
    }

    public BurnInTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                lines.add(new TextLine(layout, i, textOffset));
            }
        }
        // One 1500 slot per line plus one more in which all the text stands still; three lines
        // give 6000.
        duration = (lines.size() + 1) * 1500;
        textPaint.setColor(0xff9e9e9e);
        glowPath = new android.graphics.Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long time = getLocalTime();
        canvas.drawColor(backgroundColor);

        // Once every line's slot has passed, all lines are drawn whole. With no lines this holds
        // from time 0, so nothing is drawn.
        if (time >= lines.size() * 1500) {
            for (TextLine line : lines) {
                canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            }
            return;
        }

        if (lines == null || lines.size() == 0) {
            return;
        }

        int index = (int) (time / 1500);
        long t = time % 1500;

        for (int i = 0; i < index; i++) {
            TextLine line = lines.get(i);
            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
        }

        if (index >= 0 && index < lines.size() && lines.get(index).charX.length > 0) {
            canvas.save();
            // The clip's right side moves across the whole view width, not the line's width; t =
            // 750 reveals the left half of the view.
            canvas.clipRect(0, lines.get(index).top, viewWidth * (t / 1500f), lines.get(index).bottom);
            canvas.drawText(lines.get(index).text.toString(), lines.get(index).charX[0], lines.get(index).baseline, textPaint);
            canvas.restore();

            // The second pass redraws the line with a white shadow, clipped to an oval 200 wide
            // that spans the line's height and is centered on the sweep front.
            textPaint.setShadowLayer(10, 0, 0, 0xffffffff);

            canvas.save();

            // Below API 21 the oval is not added, so the path stays empty and the glow pass draws
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                glowPath.addOval(viewWidth * (t / 1500f) - 100, lines.get(index).top, viewWidth * (t / 1500f) + 100, lines.get(index).bottom, android.graphics.Path.Direction.CW);
            }
            canvas.clipPath(glowPath);
            canvas.drawText(lines.get(index).text.toString(), lines.get(index).charX[0], lines.get(index).baseline, textPaint);
            canvas.restore();

            // glowPath and the shadow persist across frames, so both are cleared here; otherwise
            // ovals would pile up and the shadow would carry into later draws.
            glowPath.reset();
            textPaint.clearShadowLayer();
        }

    }
}
