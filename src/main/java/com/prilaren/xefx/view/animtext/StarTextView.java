/*
 * Animates text by popping a row of five star images in above it one at a time, then sliding its
 * words up into place one after another. onLayoutComputed sizes the view from the StaticLayout.
 * When the star image loaded in onInit is available, it also builds one TextLine per non-empty
 * line and one WordInfo per word, with start times staggered through the shared nextStartTime
 * counter, and initState then derives the star scale and total duration from them. onDraw renders
 * from those lists at getLocalTime(), so layout must run before drawing. onReset recycles the star
 * image, after which onDraw paints only the background colour.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StarTextView extends AnimateTextView {

    private Bitmap starBitmap;

    /**
     * One entry per non-empty layout line, in layout order; the first entry's top is where the
     * star row sits, and the first and last entries give textSpan.
     */
    private List<TextLine> lineInfos;

    // 每个单词的开始动画
    private List<WordInfo> wordInfos;

    /**
     * Distance from the top of the first non-empty line to the bottom of the last; initState sizes
     * each star to one seventh of it.
     */
    private float textSpan;

    private float bitmapScale;
    private Matrix matrix;

    /**
     * Running start time shared by createLineInfos and createWordInfos; after layout it holds the
     * time just past the last word, which initState turns into the duration.
     */
    private long nextStartTime = 300;

    public StarTextView(Context context) {
        super(context);
    }

    public StarTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        setBitmap("animtext/img/star.png");
    }

    @Override
    protected void onLayoutComputed(StaticLayout staticLayout) {
        viewWidth = getResources().getDisplayMetrics().widthPixels;
        viewHeight = viewWidth;

        // Scan for the widest extent across all lines; textLeft starts huge so the first line
        // always replaces it.
        float textLeft = Integer.MAX_VALUE;
        float textRight = 0;

        for (int i = 0; i < staticLayout.getLineCount(); ++i) {
            if (staticLayout.getLineLeft(i) < textLeft) {
                textLeft = staticLayout.getLineLeft(i);
            }
            if (staticLayout.getLineRight(i) > textRight) {
                textRight = staticLayout.getLineRight(i);
            }
        }

        // Without a usable star image, the square screen-width size set above is kept and no line
        // or word data is built.
        if (starBitmap == null || starBitmap.isRecycled()) {
            return;
        }

        // Width of one star drawn at a seventh of the layout height, plus a 10 gap; e.g. layout
        // height 140 and a 50x50 image give 140/7/50*50+10 = 30.
        minPadding = ((float) staticLayout.getHeight()) / 7
                / starBitmap.getHeight() * starBitmap.getWidth() + 10;

        // If five stars (5*30 = 150) are wider than the text, the surplus becomes horizontal
        // padding, split evenly by textOffset; e.g. text width 100 gives 50, or 25 per side.
        if (5 * minPadding > textRight - textLeft) {
            minPadding = 5 * minPadding - (textRight - textLeft);
        } else {
            minPadding = 0;
        }

        viewWidth = textRight - textLeft + minPadding;

        // Room above the text for the star row: a seventh of the layout height plus 10.
        basePadding = ((float) staticLayout.getHeight()) / 7 + 10;
        viewHeight = staticLayout.getHeight() + basePadding;

        textOffset = new PointF(minPadding / 2, basePadding);

        textBounds = new RectF(
                textLeft + textOffset.x,
                staticLayout.getLineTop(0) + textOffset.y,
                textRight + textOffset.x,
                staticLayout.getLineBottom(staticLayout.getLineCount() - 1) + textOffset.y
        );

        // createLineInfos reads textOffset, and initState reads the textSpan it computes, so this
        // order is needed.
        createLineInfos(staticLayout);

        initState();
    }

    private void createLineInfos(StaticLayout staticLayout) {

        lineInfos = new ArrayList<>();
        wordInfos = new ArrayList<>();

        // Words start at 500, when onDraw finishes the star intro; each word then adds 60 and each
        // line another 200.
        nextStartTime = 500;
        for (int i = 0; i < staticLayout.getLineCount(); ++i) {
            // Lines with no characters get neither a TextLine nor words.
            if (staticLayout.getLineStart(i) == staticLayout.getLineEnd(i)) {
                continue;
            }

            TextLine textLine = new TextLine(
                    staticLayout, i, textOffset);

            lineInfos.add(textLine);
            createWordInfos(textLine);
            nextStartTime += 200;
        }

        if (lineInfos != null && lineInfos.size() != 0) {
            textSpan = lineInfos.get(lineInfos.size() - 1).bottom -
                    lineInfos.get(0).top;
        }
    }

    private void createWordInfos(TextLine textLine) {

        // Tabs and newlines become spaces, so a single indexOf(" ") splits on all three, and
        // string indices still match charX indices because each replacement is one character.
        String text = textLine.text.toString().replace("\t", " ").replace("\n", " ");

        int wordStartIndex = 0;
        while (true) {
            int index = text.indexOf(" ");
            if (index == -1) {
                break;
            }

            // Each word keeps its trailing space, so words.length() also steps wordStartIndex past
            // the separator; e.g. "hi yo" yields "hi " over indices 0-2 here and "yo" over 3-4 in
            // the tail block below.
            String words = text.substring(0, index + 1);

            WordInfo wordInfo = new WordInfo(
                    words,
                    nextStartTime,
                    textLine.charX[wordStartIndex],
                    textLine.charX[wordStartIndex + words.length() - 1] +
                            textLine.charWidth[wordStartIndex + words.length() - 1],
                    textLine.baseline,
                    textLine.bottom,
                    textLine.top
            );

            wordInfos.add(wordInfo);

            text = text.substring(index + 1);
            wordStartIndex += words.length();

            nextStartTime += 60;
        }

        // Handles the text after the last space; skipped when the line ends in whitespace.
        if (wordStartIndex != textLine.text.length()) {

            WordInfo wordInfo = new WordInfo(
                    text,
                    nextStartTime,
                    textLine.charX[wordStartIndex],
                    textLine.charX[wordStartIndex + text.length() - 1] +
                            textLine.charWidth[wordStartIndex + text.length() - 1],
                    textLine.baseline,
                    textLine.bottom,
                    textLine.top
            );
            wordInfos.add(wordInfo);

            nextStartTime += 60;
        }
    }

    private void initState() {
        matrix = new Matrix();
        // Scales the star so its height is textSpan/7; duration covers the last word's start, its
        // 60-long slide and a 2000 hold.
        bitmapScale = textSpan / 7 / starBitmap.getHeight();
        duration = nextStartTime + 60 + 2000;
    }

    /**
     * Leaves starBitmap null when the asset cannot be read, which makes layout and drawing skip
     * the stars.
     */
    public void setBitmap(String path) {
        starBitmap = null;
        try {
            InputStream inputStream = getContext().getAssets().open(path);
            starBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReset() {
        if (starBitmap != null && !starBitmap.isRecycled()) {
            starBitmap.recycle();
            starBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long time = getLocalTime();

        canvas.drawColor(backgroundColor);

        if (starBitmap == null || starBitmap.isRecycled()) {
            return;
        }

        // Intro phase: time/100 stars are complete and the next one grows; e.g. at 250, slots 0
        // and 1 are full and slot 2 is drawn at progress 0.5.
        if (time < 500) {

            int count = (int) (time / 100f);

            if (lineInfos == null || lineInfos.size() == 0) {
                return;
            }

            for (int i = 0; i < count; ++i) {
                matrix.setScale(bitmapScale, bitmapScale);
                // Slot i is offset (star width + 10) * (2.5 - i) left of the view centre, so slots
                // 0-4 spread across it; y puts the star's bottom on the first line's top.
                matrix.postTranslate(
                        getWidth() / 2 - (starBitmap.getWidth() * bitmapScale + 10) * (2.5f - i),
                        lineInfos.get(0).top - starBitmap.getHeight() * bitmapScale);

                canvas.drawBitmap(starBitmap, matrix, textPaint);
            }

            float progress = (time - 100 * count) / 100f;
            matrix.setScale(bitmapScale * progress, bitmapScale * progress);

            // The extra half-size times (1 - progress) keeps the growing star centred in its slot.
            matrix.postTranslate(
                    getWidth() / 2 - (starBitmap.getWidth() * bitmapScale + 10) * (2.5f - count) +
                            starBitmap.getWidth() * bitmapScale / 2 * (1 - progress),
                    lineInfos.get(0).top - starBitmap.getHeight() * bitmapScale +
                            starBitmap.getHeight() * bitmapScale / 2 * (1 - progress)
            );

            canvas.drawBitmap(starBitmap, matrix, textPaint);
        } else {

            for (int i = 0; i < 5; ++i) {
                if (lineInfos == null || lineInfos.size() == 0) {
                    break;
                }

                matrix.setScale(bitmapScale, bitmapScale);
                matrix.postTranslate(
                        getWidth() / 2 - (starBitmap.getWidth() * bitmapScale + 10) * (2.5f - i),
                        lineInfos.get(0).top - starBitmap.getHeight() * bitmapScale);

                canvas.drawBitmap(starBitmap, matrix, textPaint);
            }

            for (WordInfo wordInfo : wordInfos) {
                // For 60 after its start, a word is clipped to its own box while its baseline
                // moves from the line top down to the real baseline; at 30 in it sits halfway.
                if (time > wordInfo.startTime && time < wordInfo.startTime + 60) {
                    long intervalTime = time - wordInfo.startTime;

                    canvas.save();
                    canvas.clipRect(wordInfo.left, wordInfo.top,
                            wordInfo.right, wordInfo.bottom);

                    canvas.drawText(wordInfo.text, wordInfo.left,
                            wordInfo.baseline - (wordInfo.baseline - wordInfo.top) * (1 - (intervalTime / 60f)),
                            textPaint);

                    canvas.restore();
                } else if (time >= wordInfo.startTime + 60) {
                    // Finished words are drawn in place; words whose start has not come yet are
                    // not drawn.
                    canvas.drawText(wordInfo.text, wordInfo.left, wordInfo.baseline, textPaint);
                }
            }


        }

    }
}
