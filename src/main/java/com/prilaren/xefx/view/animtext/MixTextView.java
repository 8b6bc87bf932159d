package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MixTextView extends AnimateTextView {

    private List<WordSplit> wordSplits;

    private TextPaint textPaint2;

    private StaticLayout staticLayout;
    public MixTextView(Context context) {
        super(context);
    }

    public MixTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        textPaint2 = new TextPaint();
        textPaint2.setAntiAlias(true);
        textPaint2.setTypeface(textPaint.getTypeface());
        textPaint2.setColor(textPaint.getColor());

        // Tabs become spaces, leading newlines are dropped, and only the text before the next run of newlines is used.
        String filter = text.replace("\t", " ");
        String[] parts = filter.replaceFirst("^\\n+", "").split("\\n+");

        //按像素折行只处理第一行
        staticLayout = new StaticLayout(parts[0], textPaint, (int) viewWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        // Refits the height to this layout plus padding above and below.
        viewHeight = staticLayout.getHeight() + padding * 2;

        wordSplits = new ArrayList<>();
        // Later wrapped lines of the layout are never drawn.
        WordSplit wordSplit = new WordSplit(new TextLine(staticLayout, 0, new PointF(padding, padding)));
        wordSplits.add(wordSplit);

        duration = 5000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);

        long localTime = getLocalTime();
        for (WordSplit wordSplit : wordSplits) {
            // Alpha persists on the shared paint, so each split starts from full.
            textPaint.setAlpha(255);
            if (localTime <= 1500) {
                //首词渐显
                textPaint.setAlpha((int) (255 * (localTime / 1500f)));
                canvas.drawText(wordSplit.firstWord, (viewWidth - wordSplit.firstWordWidth) / 2, wordSplit.baseline, textPaint);
            } else if (localTime <= 2300) {
                // 1500 to 1800 ms: x falls from the centred position to 0, where the word then
                // stays.
                if (localTime <= 1800) {
                    //首词向左移动
                    canvas.drawText(wordSplit.firstWord, (viewWidth - wordSplit.firstWordWidth) / 2 * (1 - (localTime - 1500) / 300f),
                            wordSplit.baseline, textPaint);
                } else {
                    canvas.drawText(wordSplit.firstWord, 0,
                            wordSplit.baseline, textPaint);
                }

                if (localTime > 1700) {
                    //其余左侧进入右侧扩展
                    canvas.save();
                    // clipLeft holds the line's top; the clip spans restStartX to restStartX +
                    // restWidth.
                    canvas.clipRect(wordSplit.restStartX, wordSplit.clipLeft, wordSplit.restWidth + wordSplit.restStartX, wordSplit.clipBottom);
                    // From 1700 to 2300 ms the text moves from a full restWidth left of restStartX
                    // to restStartX; e.g. at 2000 ms it is restWidth / 2 short.
                    canvas.drawText(wordSplit.restText, wordSplit.restStartX - wordSplit.restWidth * (1 - (localTime - 1700) / 600f),
                            wordSplit.baseline, textPaint);
                    canvas.restore();
                }
            } else if (localTime <= 3500) {
                // Alpha is full in this range.
                canvas.drawText(wordSplit.firstWord, 0,
                        wordSplit.baseline, textPaint);

                // x values are widths from the line's first character, so with the first word at 0
                // the rest sits just after the space.
                canvas.drawText(wordSplit.restText, wordSplit.restStartX,
                        wordSplit.baseline, textPaint);
            } else {
                textPaint.setAlpha((int) (255 * (1 - (localTime - 3500) / 1500f)));
                canvas.drawText(wordSplit.firstWord, 0,
                        wordSplit.baseline, textPaint);

                canvas.drawText(wordSplit.restText, wordSplit.restStartX,
                        wordSplit.baseline, textPaint);
            }

        }
    }


    /**
     * Splits one TextLine at its first space; widths and edges are measured from the first
     * character.
     */
    public static class WordSplit {
        private String firstWord;
        private float firstWordWidth;
        private float totalWidth;
        private float baseline;

        private float clipLeft;
        private float clipBottom;
        private String restText;
        private float restStartX;
        private float restWidth;

        public WordSplit(TextLine textLine) {
            String lineText = textLine.text.toString().replace("\t", " ");
            String[] words = lineText.split(" ");
            if (words.length == 1) {
                firstWord = words[0];
                restText = "";
            } else {
                // Example: hello big world gives firstWord hello plus its space and restText big
                // world.
                firstWord = lineText.substring(0, words[0].length() + 1);
                restText = lineText.substring(words[0].length() + 1);
            }
            baseline = textLine.baseline;
            // Ends at the right edge of the last letter of words[0], leaving out the space;
            // Math.max keeps index 0 when the line starts with a space.
            firstWordWidth = textLine.charX[Math.max(0, words[0].length() - 1)] + textLine.charWidths[Math.max(0, words[0].length() - 1)] - textLine.charX[0];
            // A first word filling the whole line has no space after it; otherwise the rest starts
            // past the space at index words[0].length().
            if (words[0].length() == textLine.charX.length) {
                restStartX = firstWordWidth;
            } else {
                restStartX = textLine.charX[words[0].length()] + textLine.charWidths[words[0].length()] - textLine.charX[0];
            }
            clipLeft = textLine.top;
            clipBottom = textLine.bottom;
            totalWidth = textLine.charX[textLine.text.length() - 1] + textLine.charWidths[textLine.text.length() - 1] - textLine.charX[0];
            restWidth = totalWidth - restStartX;
        }
    }
}
