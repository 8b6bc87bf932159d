/*
 * Animates typing. onLayoutComputed makes a TypeChar for each character of each non-empty line and
 * sets duration to 200 ms per character plus 2000 ms. onDraw shows a short underline for the first
 * 500 ms, then reveals one character every 200 ms, drawing earlier lines whole and the current
 * line's typed prefix centered, with a blinking cursor at its right end. Once typing is done it
 * draws all lines in place. activeLine and typedCount are recomputed from the time on every frame.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TypeTextView extends AnimateTextView {

    private Paint paint;
    private List<TextLine> lines;
    private List<TypeChar> chars;
    /**
     * addLineChars resets both values for each line, so these starting values matter only before
     * the first layout.
     */
    private float cursorX = viewWidth / 2;
    private float cursorY = viewWidth / 2;
    private Path path;
    private int activeLine = 0;
    private int typedCount = 0;

    public TypeTextView(Context context) {
        super(context);
    }

    public TypeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        chars = new ArrayList<>();

        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue; //don't render empty lines.
            }
            TextLine line = new TextLine(layout, i, textOffset);
            lines.add(line);
            this.addLineChars(line, i);
        }

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);

        path = new Path();

        // Typing spans 200 ms per character after a 500 ms lead-in, leaving 1500 ms with the full
        // text: 10 characters give 4000 ms, with typing from 500 to 2500 ms.
        duration = chars.size() * 200 + 2000;
        activeLine = 0;
        typedCount = 0;
    }

    public void addLineChars(TextLine textLine, int ln) {
        // Each character moves x left and y right by half its width. For the i-th character, x is
        // the view center minus half the summed widths of characters 0..i, and y is the center
        // plus that half. A prefix drawn from x is therefore centered, and y marks its right end.
        cursorX = viewWidth / 2;
        cursorY = viewWidth / 2;
        for (int i = 0; i < textLine.endIndex - textLine.startIndex; i++) {
            TypeChar c = new TypeChar(textLine, i, ln);
            cursorX -= (c.width / 2);
            cursorY += (c.width / 2);
            c.setX(cursorX);
            c.setY(cursorY);
            chars.add(c);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chars == null || lines == null) {
            return;
        }
        canvas.drawColor(backgroundColor);

        long localTime = getLocalTime();

        if (localTime <= 500) {
            if (chars.size() > 0) {
                // A 20 px mark centered on the first character's baseline appears after 100 ms.
                // path.reset runs even when nothing is drawn, so segments never pile up.
                path.moveTo(viewWidth / 2 - 10, chars.get(0).baseline);
                path.lineTo(viewWidth / 2 + 10, chars.get(0).baseline);
                if (localTime > 100) {
                    canvas.drawPath(path, paint);
                }
                path.reset();
            }
        } else if (localTime < chars.size() * 200 + 500) {
            typedCount = 0;
            // One character per 200 ms after 500 ms: at 1150 ms index is 3, the fourth character.
            int index = (int) ((localTime - 500) / 200);
            index =  Math.max(0, Math.min(chars.size() - 1, index));
            if (chars.size() <= 0 || index >= chars.size()) {
                return;
            }

            if (activeLine != chars.get(index).lineIndex) {
                activeLine = chars.get(index).lineIndex;
            }

            // Lines before the active one are drawn whole, and typedCount sums their charX lengths
            // to turn index into a count within the active line.
            for (int i = 0; i < activeLine; i++) {
                canvas.drawText(lines.get(i).text.toString(), lines.get(i).charX[0], lines.get(i).baseline, textPaint);
                typedCount += lines.get(i).charX.length;
            }
            if (TextUtils.isEmpty(lines.get(activeLine).text) || chars.size() <= 0) {
                return;
            }

            // cnt is the number of typed characters in the active line, clamped to the range 0 to
            // the line length.
            int cnt = index + 1 - typedCount;
            if (cnt < 0) {
                cnt = 0;
            } else if (cnt >= lines.get(activeLine).text.length()) {
                cnt = lines.get(activeLine).text.length();
            }
            if (index < 0 || index >= chars.size()) {
                return;
            }
            // The prefix starts at this character's x, which centers it horizontally.
            canvas.drawText(lines.get(activeLine).text, 0, cnt, chars.get(index).x, chars.get(index).baseline, textPaint);

            // blinking cursor
            if (localTime / 500 % 2 == 0) {
                // Shown while localTime / 500 is even, for example 1000-1499 ms. y holds the
                // prefix's right end, so the 20 px cursor sits just after the last typed
                // character.
                path.moveTo(chars.get(index).y, chars.get(index).baseline);
                path.lineTo(chars.get(index).y + 20, chars.get(index).baseline);
                canvas.drawPath(path, paint);
                path.reset();
            }
        } else {
            // After typing ends, every line is drawn whole at its own layout position.
            for (TextLine line : lines) {
                canvas.drawText(line.text.toString(), line.charX[0], line.baseline, textPaint);
            }
        }

    }


    /**
     * Copies one character's glyph box and baseline from its TextLine, plus the x and y that
     * addLineChars sets. lineIndex is the layout line number passed in.
     */
    public static class TypeChar {
        private char character;
        private float x;
        private float y;
        private float left;
        private float top;
        private float right;
        private float width;
        private float bottom;
        private float baseline;
        private int lineIndex;

        public TypeChar(TextLine textLine, int index, int lineIndex) {
            this.character = textLine.text.charAt(index);
            this.left = textLine.charX[index];
            this.top = textLine.top;
            this.right = textLine.charX[index] + textLine.charWidth[index];
            this.width = textLine.charWidth[index];
            this.bottom = textLine.bottom;
            this.baseline = textLine.baseline;
            this.lineIndex = lineIndex;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }


}
