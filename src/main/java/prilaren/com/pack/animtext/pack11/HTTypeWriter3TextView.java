/*
 * Types the text out one character at a time, with each character sliding left into place from a
 * random point between its final spot and the right edge of the box. updateTextMetrics measures
 * and splits the text into lines of entries, each holding a fixed random factor, then sizes the
 * time step and the eased slide keyframe. Each onDraw reveals the characters whose time has come
 * and, for each one, rewrites the one shared keyframe's start and end x before reading the
 * position for that character's own frame offset.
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

public class HTTypeWriter3TextView extends AnimateTextView {
    /**
     * A slide lasts 0.45 of a step, so it ends well before the next character appears.
     */
    private float speedRatio = 0.45f;
    private float frameStep = 18;
    private float animWidth;
    private float animHeight;
    private List<TextLine> lines = new ArrayList<>();
    private float lineHeight;
    private float titleHeight;
    FrameTween track = new FrameTween();

    /**
     * Easing applied to the slide's progress, so motion is fast at first and slows into place.
     */
    private float easeProgress(float progress) {
        return easeOutQuint(progress);
    }
    public HTTypeWriter3TextView(Context context) {
        super(context);
        initView();
    }

    public HTTypeWriter3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        initTextItem();
        notifyLayout();
    }

    /**
     * Creates the keyframe from the default step of 18, giving an end frame of int(18 * 0.45) = 8
     * until updateFrameStep resets it.
     */
    private void notifyLayout() {
        // x position of a character; start and end values are set per character while drawing
        track.addKeyframe(0, (int) (frameStep * speedRatio), 0, 0, progress-> easeProgress(progress));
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
        // Two extra steps leave room after the last character: 10 characters give 100/12 ≈ 8.33
        // frames per step and a slide of int(8.33 * 0.45) = 3 frames.
        charCount += 2;
        frameStep = 100f / (charCount);
        // computeFitScale overwrites this start value for each character before reading the track.
        track.getKeyframe(0).setStartValue(center.x + animWidth * 0.6f);
        track.getKeyframe(0).setEndFrame((int) (frameStep * speedRatio));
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

        // Character i shows once the frame reaches (i + 1) * frameStep: with step 8.33, frame 9
        // gives k = 1, so only the first character shows.
        int k = (int) (currentFrame / frameStep);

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
                if (drawCount >= k) {
                    flag = true;
                    break;
                }

                CharEntry c = textLine.chars.get(j);
                float textWidth = this.textItems[0].fillPaint.measureText(c.text);
                float x2 = startX + textWidth / 2f;
                // Right edge of the box, where the furthest starting points lie.
                float end = center.x + animWidth / 2f;

                // each character slides in from a random point between its place and the right edge
                double mul = c.mul;
                // Start lies the factor's share of the way from the final spot to the edge: final
                // x 100, edge 300 and factor 0.75 give 250. Values must be set before valueAt,
                // since one keyframe serves every character.
                track.getKeyframe(0).setStartValue((float) (x2 + (end - x2) * mul));
                track.getKeyframe(0).setEndValue(x2);

                // Pre-incrementing makes character i's local frame start at 0 when it first shows,
                // so it starts at its start point: at frame 9, character 0 reads frame int(9 -
                // 8.33) = 0.
                float x3 = track.valueAt((int) (currentFrame - (++drawCount) * frameStep));


                drawStyledText(canvas, c.text, x3, y0, this.textItems[0]);
                // Layout still advances by the character's width, so each slide ends at its final
                // place in the centred line.
                startX += textWidth;
            }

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
        return 100;
    }

    @Override
    public int getTotalFrame() {
        return 101;
    }

    private static class CharEntry {
        public String text;
        public FrameTween track;
        /**
         * Factor in [0.5, 1.0), fixed when the entry is made, so a character keeps its start point
         * from frame to frame; splitTextIntoLines makes new entries on every re-measure, which
         * draws new factors.
         */
        public double mul = Math.random() * 0.5 + 0.5;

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
