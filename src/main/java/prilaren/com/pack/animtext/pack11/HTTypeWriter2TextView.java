/*
 * Types the text out one character at a time, with each character fading in over its own short
 * window. updateTextMetrics measures and splits the text into lines of single-character entries,
 * then sizes the time step and stretches the shared fade keyframe to four steps. Each onDraw
 * reveals the characters whose start time has passed and asks the one shared fade track for each
 * one's alpha, measured from that character's own start frame.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.timer.keyframe.FrameTween;

public class HTTypeWriter2TextView extends AnimateTextView {
    /**
     * One fade keyframe shared by every character; each reads it with its own frame offset.
     */
    FrameTween track = new FrameTween();
    private float frameStep = 18;
    private float animWidth;
    private float animHeight;
    private List<TextLine> lines = new ArrayList<>();
    private float lineHeight;
    private float titleHeight;

    public HTTypeWriter2TextView(Context context) {
        super(context);
        initView();
    }

    public HTTypeWriter2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        initTextItem();
        notifyLayout();
    }

    /**
     * Built from the default step of 18, so the fade first ends at frame 54, until updateFrameStep
     * shortens it.
     */
    private void notifyLayout() {
        // per-character fade-in from alpha 0 to 255
        track.addKeyframe(0, (int) (frameStep * 3), 0, 255);
    }

    private void initTextItem() {
        textItems = new TextItem[]{new TextItem(48)};

        textItems[0].text = "typewriter";
        textItems[0].setAlign(Paint.Align.CENTER);
        textItems[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    protected void updateTextMetrics() {
        super.updateTextMetrics();

        titleHeight = measureItemWidth(textItems[0]);
        lineHeight = measureLines(textItems[0].text, '\n', 16, textItems[0].fillPaint, true);

        animWidth = titleHeight + 26;
        animHeight = lineHeight + 20;

        splitTextIntoLines();
        updateFrameStep();
    }

    private void updateFrameStep() {
        int charCount = 0;
        for (int i = 0; i < lines.size(); i++) {
            charCount += lines.get(i).text.length();
        }
        // Four extra steps let the last fade finish in time: with 10 characters the step is 50/14
        // ≈ 3.57, the last character starts near frame 32 and its fade ends 14 frames later, near
        // 46.
        charCount += 4;
        frameStep = 50f / (charCount);
        // int(3.57 * 4) = 14, so each fade lasts 14 frames.
        track.getKeyframe(0).setEndFrame((int) (frameStep * 4));
    }

    private void splitTextIntoLines() {
        lines.clear();

        String[] lineArray = splitLines(textItems[0].text, '\n');
        for (int i = 0; i < lineArray.length; i++) {
            TextLine line = new TextLine();
            line.text = lineArray[i];
            char[] chars = lineArray[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                CharEntry entry = new CharEntry(chars[j] + "");
                // Every entry holds the same track object, not a copy per character.
                entry.track = track;
                line.chars.add(entry);
            }

            lines.add(line);
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int fillAlpha, int alpha, int width, boolean isReady, int frame) {
        super.applyAnimItem(item, fillAlpha, alpha, width, isReady, frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        computeFitScale(canvas);
    }

    private void computeFitScale(Canvas canvas) {
        canvas.save();

        float x = center.x;
        float y = center.y;

        int k = (int) (currentFrame / frameStep);

        int count = currentFrame;

        float textHeigh1 = lineHeight(this.textItems[0].fillPaint);

        boolean flag = false;

        float y0 = y - lineHeight / 2f + textHeigh1;
        int drawCount = 0;
        for (int i = 0; i < lines.size(); i++) {
            TextLine textLine = lines.get(i);
            float lineWidth = this.textItems[0].fillPaint.measureText(textLine.text);
            float startX = x - lineWidth / 2;
            if (flag) {
                break;
            }

            for (int j = 0; j < textLine.chars.size(); j++) {
                // Character i shows only from frame (i + 1) * frameStep, so its fade is already
                // one step in when first drawn.
                if (drawCount >= k) {
                    flag = true;
                    break;
                }

                // Local frame is the current frame minus the character's start: at frame 20 with
                // step 3.57, character 4 reads the fade at frame int(20 - 14.28) = 5.
                float alpha = track.valueAt((int) (currentFrame - drawCount * frameStep));
                this.textItems[0].setAlpha((int) alpha);

                CharEntry c = textLine.chars.get(j);
                float textWidth = this.textItems[0].fillPaint.measureText(c.text);
                float x2 = startX + textWidth / 2f;
                drawStyledText(canvas, c.text, x2, y0, this.textItems[0]);
                startX += textWidth;

                // Alpha goes back to 255 after each character, so the next one and later drawing
                // start from full opacity.
                this.textItems[0].setAlpha(255);
                drawCount++;
            }

            // Moves down one line height plus the 16 gap used when measuring.
            y0 += 16 + textHeigh1;
        }

        canvas.restore();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animHeight;
    }

    @Override
    public int getStillFrame() {
        return 50;
    }

    @Override
    public int getTotalFrame() {
        return 51;
    }

    private static class CharEntry {
        public String text;
        public FrameTween track;

        public CharEntry(String text) {
            this.text = text;
        }
    }

    private static class TextLine {
        public String text;
        public List<CharEntry> chars = new ArrayList<>();

        public TextLine() {
        }
    }
}
