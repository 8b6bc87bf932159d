/*
 * Draws a messaging-contact badge in which an icon scales and rotates in while three rounded bars
 * grow across a bubble in staggered order and two labels on one line are uncovered behind the top
 * bar. updateTextMetrics sizes the bubble from the measured labels and centers the
 * icon-plus-bubble group on center. onDraw samples the scale, rotate, clip, fade and bar tweens at
 * currentFrame. computeFitScale paints the bars and icon, and drawTexts then paints the labels
 * clipped to the reveal edge. initView must run before layout so the tweens and text items exist.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.timer.keyframe.FrameTween;

public class HTWhatsAppIntroduceTextView extends AnimateTextView {

    public HTWhatsAppIntroduceTextView(Context context) {
        super(context);
        initView();
    }

    public HTWhatsAppIntroduceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Keyframes first, then the paints and texts that updateTextMetrics measures, then the picture
     * load.
     */
    public void initView() {
        setupKeyframes();
        notifyLayout();
        loadPics();
    }

    private void notifyLayout() {
        // Index 2 is painted lowest and index 0 highest in computeFitScale; the text clip follows
        // the index 0 bar.
        shapeItems = new ShapePaint[]{
                new ShapePaint(Color.parseColor("#FFFFFF")),
                new ShapePaint(Color.parseColor("#23BC28")),
                new ShapePaint(Color.parseColor("#1B9523")),
        };

        // Both labels share a size and LEFT alignment, since drawTexts positions each by its
        // rectangle's left edge.
        textItems = new TextItem[]{
                new TextItem(100f),
                new TextItem(100f)
        };

        textItems[0].fillPaint.setColor(Color.parseColor("#838383"));
        textItems[0].setAlign(Paint.Align.LEFT);
        textItems[0].text = "whatsapp ";

        textItems[1].fillPaint.setColor(Color.parseColor("#30D84D"));
        textItems[1].setAlign(Paint.Align.LEFT);
        // Unlike the bold second label of the Twitter badge, this one keeps the default weight, so
        // its measured width comes from a normal-weight fillPaint.
        textItems[1].text = "+000 555 0100";
    }

    /**
     * Entries 0 and 1 of each frame array bound the entry span and entries 2 and 3 the exit span.
     * The bars enter from 43, 50 and 55 and leave from 171, 164 and 152 for the bottom, middle and
     * top bar, so the top bar leaves first and uncovers the lower ones.
     */
    private static final int[] scaleFrames = {0, 60, 250, 310};
    private static final float[] scaleValues = {0f, 1f, 1f, 0f};
    private static final int[] rotateFrames = {0, 60, 250, 310};
    private static final float[] rotateValues = {-77f, 0f, 0f, -77f};
    private static final int[] slideFrames = {55, 151, 152, 248};
    private static final int[] fadeFrames = {50, 146, 164, 260};
    private static final int[] barFrames = {43, 139, 171, 267};
    private static final float[] fadeValues = {0f, 1f, 1f, 0f};

    /**
     * Icon and bubble bounds enlarged by 5% of their width and height on every side.
     */
    private RectF fitRect = new RectF();
    private int viewWidth3, viewHeight3;

    private RectF firstTextRect = new RectF();
    private float firstTextHeight = 0f, firstTextWidth = 0f;
    private RectF secondTextRect = new RectF();
    private float secondTextHeight = 0f, secondTextWidth = 0f;

    private RectF bubbleRect = new RectF();
    private RectF iconRect = new RectF();

    protected FrameTween scaleAnimator = new FrameTween();
    protected FrameTween rotateAnimator = new FrameTween();
    protected FrameTween clipAnimator = new FrameTween();
    protected FrameTween fadeAnimator = new FrameTween();
    protected FrameTween barAnimator = new FrameTween();

    @Override
    protected void updateTextMetrics() {
        super.updateTextMetrics();

        viewWidth3 = getWidth();
        viewHeight3 = getHeight();

        // A copied Paint measures each label without touching its own paints, with the same 20f
        // line gap used for drawing.
        Paint measurePaint = new Paint();

        measurePaint.set(textItems[0].fillPaint);
        firstTextWidth = maxLineWidth(splitLines(textItems[0].text, '\n'), measurePaint);
        firstTextHeight = measureLines(textItems[0].text, '\n', 20f, measurePaint, true);
        measurePaint.set(textItems[1].fillPaint);
        secondTextWidth = maxLineWidth(splitLines(textItems[1].text, '\n'), measurePaint);
        secondTextHeight = measureLines(textItems[1].text, '\n', 20f, measurePaint, true);

        float maxTextHeight = Math.max(firstTextHeight, secondTextHeight);

        // bubbleH is the tallest label plus 160. bubbleW adds both label widths, 200 of padding on
        // each side and half of bubbleH. With labels 450 and 600 wide and 120 tall, bubbleH is 280
        // and bubbleW is 1590. The whole group is 1730 wide, so the icon starts at center.x - 865
        // and the bubble at center.x - 725.
        float bubbleH = maxTextHeight + 160f;
        float bubbleW = firstTextWidth + secondTextWidth + 200f * 2f + bubbleH / 2f;
        bubbleRect.set(center.x - (bubbleW + bubbleH / 2) / 2f + bubbleH / 2f, center.y - bubbleH / 2f, center.x - (bubbleW + bubbleH / 2) / 2f + bubbleH / 2f + bubbleW, center.y + bubbleH / 2f);

        iconRect.set(center.x - (bubbleW + bubbleH / 2) / 2f, center.y - bubbleH / 2f, center.x - (bubbleW + bubbleH / 2) / 2f + bubbleH, center.y + bubbleH / 2f);

        // Labels are right-aligned as a pair: the second ends 200 inside the bubble and the first
        // ends where the second starts.
        secondTextRect.set(bubbleRect.right - 200f - secondTextWidth, center.y - secondTextHeight / 2, bubbleRect.right - 200f, center.y + secondTextHeight / 2f);

        firstTextRect.set(secondTextRect.left - firstTextWidth, center.y - firstTextHeight / 2, secondTextRect.left, center.y + firstTextHeight / 2f);

        float left = iconRect.left;
        float right = bubbleRect.right;
        float up = bubbleRect.top;
        float bottom = bubbleRect.bottom;
        // With the 1730-wide example, the margin is 86.5 on each side.
        float epsilonX = (right - left) * 0.05f;
        float epsilonY = (bottom - up) * 0.05f;
        fitRect.set(left - epsilonX, up - epsilonY, right + epsilonX, bottom + epsilonY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        computeFitScale(canvas);
        drawTexts(canvas);
    }

    public void computeFitScale(Canvas canvas) {

        float scale0 = scaleAnimator.valueAt(currentFrame);
        float angle0 = rotateAnimator.valueAt(currentFrame);
        float slide0 = clipAnimator.valueAt(currentFrame);
        float fadeFrame0 = fadeAnimator.valueAt(currentFrame);
        float barFrame0 = barAnimator.valueAt(currentFrame);

        // Each bar's width is its tween value times the bubble width. A bar is drawn only while it
        // is partly grown and not yet fully hidden under the bar above it.
        if (fadeFrame0 < 1.0f && barFrame0 > 0) {
            drawShapeRoundRectAt(canvas, bubbleRect.left, bubbleRect.top, bubbleRect.left + bubbleRect.width() * barFrame0, bubbleRect.bottom, 45, 45, 2);
        }

        if (slide0 < 1.0f && fadeFrame0 > 0) {
            drawShapeRoundRectAt(canvas, bubbleRect.left, bubbleRect.top, bubbleRect.left + bubbleRect.width() * fadeFrame0, bubbleRect.bottom, 45, 45, 1);
        }

        if (slide0 > 0) {
            drawShapeRoundRectAt(canvas, bubbleRect.left, bubbleRect.top, bubbleRect.left + bubbleRect.width() * slide0, bubbleRect.bottom, 45, 45, 0);
        }


        // The scale and rotation are scoped to the icon and pivot on its center; at frames 0 and
        // 310 the scale is 0, so the icon is invisible.
        canvas.save();
        canvas.scale(scale0, scale0, iconRect.centerX(), iconRect.centerY());
        canvas.rotate(angle0, iconRect.centerX(), iconRect.centerY());
        drawPicWithShape(canvas, 0, iconRect, 0);
        canvas.restore();
    }

    public void drawTexts(Canvas canvas) {
        float slide0 = clipAnimator.valueAt(currentFrame);

        // The reveal edge trails the top bar's right end by 100. The labels are clipped to the
        // area from the bubble's left edge to this edge, and skipped while it is still left of the
        // first label.
        float border = bubbleRect.left + bubbleRect.width() * slide0 - 100f;

        if (border > firstTextRect.left) {
            canvas.save();
            canvas.clipRect(bubbleRect.left, bubbleRect.top, border, bubbleRect.bottom);
            drawItemLinesGap(canvas, textItems[0], '\n', firstTextRect.left, firstTextRect.centerY(), 20f);
            drawItemLinesGap(canvas, textItems[1], '\n', secondTextRect.left, secondTextRect.centerY(), 20f);
            canvas.restore();
        }
    }

    private void setupKeyframes() {
        // Each addKeyframe call passes a frame span, start and end values, and easeInOutCubic.
        scaleAnimator.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], f -> easeInOutCubic(f));
        scaleAnimator.addKeyframe(scaleFrames[2], scaleFrames[3], scaleValues[2], scaleValues[3], f -> easeInOutCubic(f));

        rotateAnimator.addKeyframe(rotateFrames[0], rotateFrames[1], rotateValues[0], rotateValues[1], f -> easeInOutCubic(f));
        rotateAnimator.addKeyframe(rotateFrames[2], rotateFrames[3], rotateValues[2], rotateValues[3], f -> easeInOutCubic(f));

        clipAnimator.addKeyframe(slideFrames[0], slideFrames[1], fadeValues[0], fadeValues[1], f -> easeInOutCubic(f));
        clipAnimator.addKeyframe(slideFrames[2], slideFrames[3], fadeValues[2], fadeValues[3], f -> easeInOutCubic(f));

        fadeAnimator.addKeyframe(fadeFrames[0], fadeFrames[1], fadeValues[0], fadeValues[1], f -> easeInOutCubic(f));
        fadeAnimator.addKeyframe(fadeFrames[2], fadeFrames[3], fadeValues[2], fadeValues[3], f -> easeInOutCubic(f));

        barAnimator.addKeyframe(barFrames[0], barFrames[1], fadeValues[0], fadeValues[1], f -> easeInOutCubic(f));
        barAnimator.addKeyframe(barFrames[2], barFrames[3], fadeValues[2], fadeValues[3], f -> easeInOutCubic(f));
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    public int getStillFrame() {
        // The last frame of the clip tween's entry span; by then scale is 1, rotation 0 and the
        // fade and bar tweens are 1.
        return 151;
    }

    @Override
    public int getTotalFrame() {
        // Equal to the final keyframe of the scale and rotate tweens.
        return 310;
    }

}
