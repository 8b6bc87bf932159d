/*
 * Animates a horizontal badge: an icon that scales and turns into place, three stacked rounded
 * bars that sweep across a bubble one after another, and two labels on one line revealed by a clip
 * that trails the topmost bar. updateTextMetrics measures both labels and derives the bubble,
 * icon, label and fit rectangles from them and from center. onDraw reads five frame tweens at
 * currentFrame, draws the bars and icon in computeFitScale, then the clipped labels in drawTexts.
 * The tweens and text items must exist before layout, which initView ensures.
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

public class HTTwitterIntroduceTextView extends AnimateTextView {

    public HTTwitterIntroduceTextView(Context context) {
        super(context);
        initView();
    }

    public HTTwitterIntroduceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The order is required: tweens are registered first, then the text items and shape paints
     * that updateTextMetrics reads are created, then the picture is loaded.
     */
    public void initView() {
        setupKeyframes();
        notifyLayout();
        loadPics();
    }

    private void notifyLayout() {
        // computeFitScale draws the index 2 bar first, index 1 next and index 0 on top; the white
        // index 0 bar is the one the text reveal follows.
        shapeItems = new ShapePaint[]{
                new ShapePaint(Color.parseColor("#FFFFFF")),
                new ShapePaint(Color.parseColor("#2193D2")),
                new ShapePaint(Color.parseColor("#046CE2")),
        };

        // The two items share one baseline row; LEFT alignment lets drawTexts pass each
        // rectangle's left edge as the x position.
        textItems = new TextItem[]{
                new TextItem(100f),
                new TextItem(100f)
        };

        textItems[0].fillPaint.setColor(Color.parseColor("#838383"));
        textItems[0].setAlign(Paint.Align.LEFT);
        textItems[0].text = "twitter.com/";

        textItems[1].fillPaint.setColor(Color.parseColor("#41ABE1"));
        textItems[1].setAlign(Paint.Align.LEFT);
        textItems[1].text = "SampleUser";
        // Measurement copies only fillPaint, so the bold flag set there is what widens
        // secondTextRect.
        textItems[1].fillPaint.setFakeBoldText(true);
        textItems[1].strokePaint.setFakeBoldText(true);
    }

    /**
     * Each frame array holds an entry span (entries 0 and 1) and an exit span (entries 2 and 3).
     * The bars start entering at 43, 50 and 55 and leave at 152, 164 and 171, so the top bar is
     * last in and first out. The clip, fade and bar tweens all use fadeValues, going 0 to 1 and
     * back to 0.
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
     * Icon and bubble bounds padded by 5% on each side; returned as the fit area and its width.
     */
    private RectF fitRect = new RectF();
    private int viewWidth2, viewHeight2;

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

        viewWidth2 = getWidth();
        viewHeight2 = getHeight();

        // Measuring with a fresh Paint copied from each item keeps the item paints unchanged; the
        // 20f line gap matches the gap used when drawing.
        Paint measurePaint = new Paint();

        measurePaint.set(textItems[0].fillPaint);
        firstTextWidth = maxLineWidth(splitLines(textItems[0].text, '\n'), measurePaint);
        firstTextHeight = measureLines(textItems[0].text, '\n', 20f, measurePaint, true);
        measurePaint.set(textItems[1].fillPaint);
        secondTextWidth = maxLineWidth(splitLines(textItems[1].text, '\n'), measurePaint);
        secondTextHeight = measureLines(textItems[1].text, '\n', 20f, measurePaint, true);

        float maxTextHeight = Math.max(firstTextHeight, secondTextHeight);

        // Example: texts 500 and 400 wide, tallest 120 high. bubbleH is 280 and bubbleW is 900 +
        // 400 + 140 = 1440. The group spans 1580 from center.x - 790, so the bubble runs from
        // center.x - 650 to center.x + 790. The 280-wide icon sits at center.x - 790 and overlaps
        // half its width into the bubble.
        float bubbleH = maxTextHeight + 160f;
        float bubbleW = firstTextWidth + secondTextWidth + 200f * 2f + bubbleH / 2f;
        bubbleRect.set(center.x - (bubbleW + bubbleH / 2) / 2f + bubbleH / 2f, center.y - bubbleH / 2f, center.x - (bubbleW + bubbleH / 2) / 2f + bubbleH / 2f + bubbleW, center.y + bubbleH / 2f);

        iconRect.set(center.x - (bubbleW + bubbleH / 2) / 2f, center.y - bubbleH / 2f, center.x - (bubbleW + bubbleH / 2) / 2f + bubbleH, center.y + bubbleH / 2f);

        // The second label ends 200 before the bubble's right edge, and the first label ends where
        // the second begins.
        secondTextRect.set(bubbleRect.right - 200f - secondTextWidth, center.y - secondTextHeight / 2, bubbleRect.right - 200f, center.y + secondTextHeight / 2f);

        firstTextRect.set(secondTextRect.left - firstTextWidth, center.y - firstTextHeight / 2, secondTextRect.left, center.y + firstTextHeight / 2f);

        float left = iconRect.left;
        float right = bubbleRect.right;
        float up = bubbleRect.top;
        float bottom = bubbleRect.bottom;
        // For the example width of 1580, epsilonX is 79 on each side.
        float epsilonX = (right - left) * 0.05f;
        float epsilonY = (bottom - up) * 0.05f;
        fitRect.set(left - epsilonX, up - epsilonY, right + epsilonX, bottom + epsilonY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bars and icon are drawn before the labels so the text stays on top.
        computeFitScale(canvas);
        drawTexts(canvas);
    }

    public void computeFitScale(Canvas canvas) {

        float scale0 = scaleAnimator.valueAt(currentFrame);
        float angle0 = rotateAnimator.valueAt(currentFrame);
        float slide0 = clipAnimator.valueAt(currentFrame);
        float fadeFrame0 = fadeAnimator.valueAt(currentFrame);
        float barFrame0 = barAnimator.valueAt(currentFrame);

        // A lower bar is skipped once the bar above it fully covers it (value 1) or before it has
        // started (value 0). Each bar's width is its tween value times the bubble width.
        if (fadeFrame0 < 1.0f && barFrame0 > 0) {
            drawShapeRoundRectAt(canvas, bubbleRect.left, bubbleRect.top, bubbleRect.left + bubbleRect.width() * barFrame0, bubbleRect.bottom, 45, 45, 2);
        }

        if (slide0 < 1.0f && fadeFrame0 > 0) {
            drawShapeRoundRectAt(canvas, bubbleRect.left, bubbleRect.top, bubbleRect.left + bubbleRect.width() * fadeFrame0, bubbleRect.bottom, 45, 45, 1);
        }

        if (slide0 > 0) {
            drawShapeRoundRectAt(canvas, bubbleRect.left, bubbleRect.top, bubbleRect.left + bubbleRect.width() * slide0, bubbleRect.bottom, 45, 45, 0);
        }


        // save and restore keep the scale and rotation around the icon's center off the later text
        // drawing.
        canvas.save();
        canvas.scale(scale0, scale0, iconRect.centerX(), iconRect.centerY());
        canvas.rotate(angle0, iconRect.centerX(), iconRect.centerY());
        drawPicWithShape(canvas, 0, iconRect, 0);
        canvas.restore();
    }

    public void drawTexts(Canvas canvas) {
        float slide0 = clipAnimator.valueAt(currentFrame);

        // The clip edge sits 100 behind the top bar's right edge. Example: slide0 0.5 with a
        // 1440-wide bubble gives bubbleRect.left + 620. Nothing is drawn until that edge passes
        // the first label's left side.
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
        // Each call pairs a frame span with a start value, an end value and cubic easing.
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
        // At frame 151 the clip tween ends its entry span and every other tween has already
        // reached its resting value, so the badge is fully shown.
        return 151;
    }

    @Override
    public int getTotalFrame() {
        // Matches the last exit frame of the scale and rotate tweens.
        return 310;
    }

}
