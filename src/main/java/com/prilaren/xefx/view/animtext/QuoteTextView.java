/*
 * Fades the laid-out text in word by word, with the words appearing in random order.
 * onLayoutComputed turns each non-empty layout line into a TextLine, and splitWords cuts each line
 * into Words placed by the line's charX and baseline. initState then gives every word a start time
 * taken from a shuffled schedule with times about 300 ms apart. On each frame, onDraw draws every
 * word whose start time has passed.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class QuoteTextView extends AnimateTextView{
    /**
     * Count of 300 ms clock advances made in initState. No start time exceeds totalSteps*300, so
     * adding 3500 ms to that leaves room for the last word's 2000 ms fade.
     */
    private long totalSteps;
    private List<TextLine> lines; // layout中的各行
    private List<Word> words; // 将各行中的单词平展到一个集合中，并保留位置信息
    private List<Long> startTimes; // 各个单词开始动画的时间

    public QuoteTextView(Context context) {
        super(context);
    }

    public QuoteTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        lines = new ArrayList<>();
        words = new ArrayList<>();
        startTimes = new ArrayList<>();
        totalSteps = 0;

        for (int i=0; i<layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }

            TextLine line = new TextLine(layout, i, textOffset);
            lines.add(line);

            splitWords(line);
        }

        initState();
        duration = totalSteps * 300 + 3500;
    }

    public void initState() {
        long startTime = 0;
        // The first three words always advance the clock, while later words advance it only on a
        // coin flip, so some words share a start time. With five words the times are 0, 300 and
        // 600, then 900, then 900 or 1200.
        for (int i=0; i<words.size(); i++) {
            startTimes.add(startTime);
            if (i > 2) {
                if (randomInt(2) == 1) {
                    startTime += 300;
                    ++totalSteps;
                }
            } else {
                startTime += 300;
                ++totalSteps;
            }
        }

        // 打乱各个单词的出现次序
        Collections.shuffle(startTimes);
        // Shuffling keeps the same set of times but hands them to the words in random order. This
        // replaces the 1000 passed to each Word's constructor.
        for (int i=0; i<words.size(); i++) {
            words.get(i).startTime = startTimes.get(i);
        }
    }

    public int randomInt(int max) {
        Random random = new Random();

        return (random.nextInt(max));
    }

    // 根据空格将各行字符串分成多个单词
    private void splitWords(TextLine line) {
        String s = line.text.toString();

        // Each tab or newline becomes a single space, so the string length, and with it each index
        // into line.charX, stays the same.
        if (s.contains("\t")) {
            s = s.replace("\t", " ");
        }

        if (s.contains("\n")) {
            s = s.replace("\n", " ");
        }

        int index = 0;

        // Each word keeps its trailing space, and index moves on by the word's full length, so
        // charX[index] is the next word's left edge. For "ab cd", "ab " is placed at charX[0] and
        // "cd" at charX[3].
        while (s.contains(" ")) {
            // 如果以空格为一个单词的结束，空格将作为这个单词额外的一个字符出现
            int endIndex = s.indexOf(" ") + 1;

            String s1 = s.substring(0, endIndex);

            words.add(new Word(s1, 1000, line.baseline, line.charX[index]));

            s = s.substring(endIndex);
            index += s1.length();
        }

        // When the line ends in a space, index already equals the length, so no empty word is
        // added.
        if (index != line.text.length()) {
            words.add(new Word(s, 1000, line.baseline, line.charX[index]));
        }
    }

    // 在动画时间到时更新自身
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);
        long localTime = getLocalTime();

        for (Word word : words) {
            // Alpha rises linearly over 2000 ms, so 1000 ms after its start a word is drawn at
            // alpha 127. textPaint is shared, so its alpha is set again for every word.
            if (localTime >= word.startTime && localTime < word.startTime + 2000) {
                long deltaT = localTime - word.startTime;
                textPaint.setAlpha((int) (deltaT / 2000.0f * 255));
                canvas.drawText("" + word.text, word.x, word.y, textPaint);
            } else if (localTime >= word.startTime + 2000) {
                textPaint.setAlpha(0xff);
                canvas.drawText("" + word.text, word.x, word.y, textPaint);
            }
        }
    }

    // 单词（允许空格也作为单词的结尾字符出现）
    public static class Word {
        private String text;
        private long startTime;
        private float y;
        private float x;

        public Word(String text, long startTime, float y, float x) {
            this.text = text;
            this.startTime = startTime;
            this.y = y;
            this.x = x;
        }
    }
}
