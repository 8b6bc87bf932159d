/*
 * Reveals the text word by word on a box that switches between white and a blue highlight every
 * 200, and each word pops in by scaling up from its center. onLayoutComputed resets the timing
 * state and splits each non-empty layout line into words whose starts are 80 apart. It also
 * measures the widest line and the total height for the box, and sets duration from the last
 * word's start. onDraw only reads those word records and the local time.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class BlueWhiteTextView extends AnimateTextView {

    private List<TextLine> lines;
    private List<WordInfo> words;
    /**
     * Start time for the next word; after layout it equals the word count times wordStep.
     */
    private long nextWordTime;
    private long wordStep;
    private Paint fillPaint;
    private long wordDuration;
    /**
     * Widest line span, and the height from the first line's top to the last line's bottom;
     * together they size the box.
     */
    private float textWidth2, textHeight2;
    private int highlightColor = 0xff1898de;
    private Matrix matrix;

    public BlueWhiteTextView(Context context) {
        super(context);
    }

    public BlueWhiteTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        initState();
        buildLines(layout);
        fillPaint = new Paint();
        fillPaint.setColor(0xff0000ff);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(0xff000000);

        matrix = new Matrix();

        // Five words give 400 + 120 + 2000 = 2520.
        duration = nextWordTime + wordDuration + 2000;
    }

    /**
     * Must run before buildLines, because splitWords keeps adding to nextWordTime. textHeight2 is
     * not reset here; it is only overwritten when at least one line exists.
     */
    private void initState() {
        nextWordTime = 0;
        wordStep = 80;
        wordDuration = 120;
        textWidth2 = 0;

    }

    private void buildLines(StaticLayout layout) {
        lines = new ArrayList<>();
        words = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            TextLine line = new TextLine(layout, i, textOffset);
            lines.add(line);
            splitWords(line);

            float left = line.charX[0];
            // A line's right edge is its last character's x plus that character's width.
            float right = line.charX[line.endChar - line.startChar - 1] + line.charWidths[line.endChar - line.startChar - 1];
            if (textWidth2 < right - left) {
                textWidth2 = right - left;
            }
        }

        if (lines == null || lines.size() == 0) {
            return;
        }
        textHeight2 = lines.get(lines.size() - 1).bottom - lines.get(0).top;
    }

    private void splitWords(TextLine line) {
        // Tabs and newlines become spaces one char for one, so indices in text still match charX
        // and charWidths.
        String text = line.text.toString().replace("\t", " ").replace("\n", " ");
        int start = 0;
        while (true) {
            int index = text.indexOf(" ");
            if (index == -1) {
                // The text after the last space becomes the final word. If the line ended with a
                // separator, start already equals the length and no word is added.
                if (start != line.text.length()) {
                    words.add(new WordInfo(
                            text,
                            nextWordTime, line.charX[start],
                            line.charX[start + text.length() - 1] + line.charWidths[start + text.length() - 1],
                            line.baseline, line.bottom, line.top));
                    nextWordTime += wordStep;
                }
                return;
            }
            // A word keeps its trailing space, so start also moves past the separator: "ab cd"
            // gives "ab " at 0 and "cd" at 3.
            String word = text.substring(0, index + 1);
            words.add(new WordInfo(
                    word,
                    nextWordTime, line.charX[start],
                    line.charX[start + word.length() - 1] + line.charWidths[start + word.length() - 1],
                    line.baseline, line.bottom, line.top));
            text = text.substring(index + 1);
            start += word.length();
            nextWordTime += wordStep;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long time = getLocalTime();

        // Odd 200-wide slots fill blue and even slots white: 0-199 is white, 200-399 blue.
        if (time / 200 % 2 == 1) {
            fillPaint.setColor(highlightColor);
        } else {
            fillPaint.setColor(0xffffffff);
        }

        // The box is centered in the view, wider than the widest line by padding on each side but
        // exactly as tall as the text.
        float left = (viewWidth - textWidth2) / 2 - padding;
        float top = (viewHeight - textHeight2) / 2;
        float right = (viewWidth - textWidth2) / 2 + textWidth2 + padding;
        float bottom = (viewHeight - textHeight2) / 2 + textHeight2;
        canvas.drawRect(left, top, right, bottom, fillPaint);

        for (WordInfo word : words) {
            // A word is not drawn before its start. During its 120 it scales from 0 to 1 (60 in
            // gives 0.5), and after that it is drawn plainly.
            if (time >= word.startTime && time < word.startTime + wordDuration) {
                float cx = (word.right - word.left) / 2 + word.left;
                float cy = (word.bottom - word.top) / 2 + word.top;

                canvas.save();
                float scale = (float) (time - word.startTime) / wordDuration;
                matrix.setScale(scale, scale);
                // Translating by minus the center before the scale and back after it makes the
                // scale pivot on the word's center.
                matrix.preTranslate(-cx, -cy);
                matrix.postTranslate(cx, cy);
                canvas.concat(matrix);
                canvas.drawText(word.text, word.left, word.baseline, textPaint);
                canvas.restore();
            } else if (time >= word.startTime + wordDuration) {
                canvas.drawText(word.text, word.left, word.baseline, textPaint);
            }
        }
    }

}
