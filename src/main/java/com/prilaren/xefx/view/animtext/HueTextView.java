/*
 * Draws every non-empty line on black in one colour that sweeps through a fixed hue cycle over the
 * animation, taken from colorAt with the clock divided by 5.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class HueTextView extends AnimateTextView {

    private List<TextLine> lines;

    public HueTextView(Context context) {
        super(context);
    }

    public HueTextView(Context context, @Nullable AttributeSet attrs) {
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

        // 5100 ms, so localTime / 5 covers exactly the 0 to 1020 range that colorAt cycles
        // through.
        duration = 1020 * 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.BLACK);

        long localTime = getLocalTime();

        for (TextLine line : lines) {
            // Example: at 3000 ms, colorAt(600) gives R 255, G 90, B 165.
            textPaint.setColor(colorAt(localTime / 5));

            canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
        }

    }

    // 每 255 步切换一次渐变的颜色通道，超出 1020 为黑色
    public int colorAt(long time) {
        // Green starts full and blue rises, then red rises as green falls, then green rises as
        // blue falls, then red falls, ending at pure green at 1020, the same colour as at 0.
        int R = 0;
        int G = 255;
        int B;

        if (time <= 255) {
            B = (int) time;
        } else if (time <= 510 && time > 255) {
            R = (int) (time - 255);
            G = (int) (255 - (time - 255));
            B = 255;
        } else if (time <= 765 && time > 510) {
            R = 255;
            G = (int) (time - 510);
            B = (int) (255 - (time - 510));
        } else if (time <= 1020 && time > 765) {
            R = (int) (255 - (time - 765));
            B = 0;
        } else {
            G = 0;
            B = 0;
        }

        return Color.rgb(R, G, B);
    }
}
