/*
 * Types the text out one character at a time, centred line by line. updateTextMetrics measures the
 * text, sets the padded box size, splits the text into lines of single-character entries, and
 * spreads the 50 frames of the reveal over the character count. Each onDraw works out how many
 * characters the current frame allows and draws exactly that many, in reading order, each one
 * placed where it sits in its centred line.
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

public class HTTypeWriter1TextView extends AnimateTextView {
    /**
     * Frames per revealed character; 18 holds only until updateFrameStep first runs.
     */
    private float frameStep = 18;
    private float animWidth;
    private float animHeight;
    private float textHeight;
    private float titleHeight;
    private List<TextLine> lines = new ArrayList<>();

    public HTTypeWriter1TextView(Context context) {
        super(context);
        initView();
    }

    public HTTypeWriter1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        initTextItem();
        notifyLayout();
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

        // Box size is the measured item width plus 26 and the measured block height plus 20.
        titleHeight = measureItemWidth(textItems[0]);
        textHeight = measureLines(textItems[0].text, '\n', 16, textItems[0].fillPaint, true);

        animWidth = titleHeight + 26;
        animHeight = textHeight + 20;

        splitTextIntoLines();
        updateFrameStep();
    }

    private void updateFrameStep() {
        int charCount = 0;
        for (int i = 0; i < lines.size(); i++) {
            charCount += lines.get(i).text.length();
        }
        // Empty text would divide by zero, so a count of 0 becomes 1, giving a step of 50 frames.
        charCount = (charCount == 0 ? charCount + 1 : charCount);

        // "typewriter" has 10 characters, so one character appears every 5 frames and the last
        // shows at frame 50, the still frame.
        frameStep = 50f / charCount;
    }
    private void splitTextIntoLines() {
        lines.clear();

        // Line breaks are cut out here, so they take no frames in the reveal.
        String[] lineArray = splitLines(textItems[0].text, '\n');
        for (int i = 0; i < lineArray.length; i++) {
            TextLine line = new TextLine();
            line.text = lineArray[i];
            char[] chars = lineArray[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                CharEntry entry = new CharEntry(chars[j] + "");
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

        // number of characters visible at the current frame
        int k = (int) (currentFrame / frameStep);

        int textHeigh1 = lineHeight(this.textItems[0].fillPaint);

        boolean flag = false;

        // Baseline of the first line: the top of the text block plus one line height.
        float y0 = y - textHeight / 2.0f + textHeigh1;
        int drawCount = 0;
        for (int i = 0; i < lines.size(); i++) {
            TextLine textLine = lines.get(i);
            float lineWidth = this.textItems[0].fillPaint.measureText(textLine.text);
            float startX = x - lineWidth / 2.0f;
            if (flag) {
                break;
            }

            for (int j = 0; j < textLine.chars.size(); j++) {
                // Stops once k characters are drawn; flag then also stops the outer loop at the
                // next line. At frame 23 with step 5, k is 4 and "type" shows.
                if (drawCount == k) {
                    flag = true;
                    break;
                }
                CharEntry c = textLine.chars.get(j);
                float textWidth = this.textItems[0].fillPaint.measureText(c.text);
                // Each character is drawn at the centre of its own width, because the item aligns
                // text to the centre, while startX walks the left edge along the line.
                float x2 = startX + textWidth / 2.0f;
                drawStyledText(canvas, c.text, x2, y0, this.textItems[0]);
                startX += textWidth;
                drawCount++;
            }

            // Moves down one line height plus the 16 gap also passed to measureLines, so lines
            // match the measured block.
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

    private void notifyLayout() {

    }

    @Override
    public int getStillFrame() {

        return 50;
    }

    @Override
    public int getTotalFrame() {

        return 51;
    }

    /**
     * One character of a line, kept as its own string so it can be measured and drawn alone.
     */
    private static class CharEntry {
        public String text;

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
