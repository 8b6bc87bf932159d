/*
 * Animates a message card: an avatar circle at the layout box's top-left and a light-green rounded
 * bubble holding centred text, with a pointed tail reaching left toward the avatar.
 * updateTextMetrics computes all of the geometry from the measured text, and onDraw only reads it.
 * onDraw shifts the card vertically by the tween value times animateMaxHeight, using keyframes 1→0
 * over frames 0–50 and 0→-1 over frames 75–131.
 */
package prilaren.com.pack.animtext.pack15;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.timer.keyframe.FrameTween;

public class HTMessage3TextView extends AnimateTextView {
    private final static int[] keyFrames = {
            0, 50,
            75, 131,
    };

    private FrameTween frameTween = new FrameTween();

    private RectF bubbleRect = new RectF();     // 气泡矩形大小
    private float bubbleWidth, bubbleHeight;
    private float textWidth, textHeight;

    private Path tailPath = new Path();  // 封闭尾巴

    private RectF iconRect = new RectF();
    private Paint iconPaint = new Paint();
    private final static float iconRadius = 106.5f;
    private float iconX, iconY;

    private float animateMaxWidth, animateMaxHeight;

    public HTMessage3TextView(Context context) {
        super(context);
        initView();
    }

    public HTMessage3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        notifyLayout();
        initAnimations();
    }

    private void notifyLayout() {
        shapeItems = new ShapePaint[]{
                new ShapePaint(Color.parseColor("#A1D696")),
                new ShapePaint(Color.WHITE)
        };

        shapeItems[0].setStyle(Paint.Style.FILL);
        shapeItems[1].setStyle(Paint.Style.STROKE);
        shapeItems[1].setStrokeWidth(10);

        textItems = new TextItem[]{
                new TextItem(48)
        };

        textItems[0].text = "Hi, how are you?";
        textItems[0].setAlign(Paint.Align.CENTER);
        textItems[0].fillPaint.setColor(Color.BLACK);
    }

    private void initAnimations() {
        frameTween.addKeyframe(keyFrames[0], keyFrames[1], 1, 0, f -> easeOutCubic(f));
        frameTween.addKeyframe(keyFrames[2], keyFrames[3], 0, -1, f -> easeInCubic(f));
    }

    @Override
    protected void updateTextMetrics() {
        super.updateTextMetrics();

        // 文本修改，需要重新计算文本相关
        // 文本宽度
        textWidth = measureItemWidth(textItems[0]);
        // 文本高度
        textHeight = measureLines(textItems[0].text, '\n', 16, textItems[0].fillPaint, true);

        // 40 is the tail width, plus 43 padding on each side.
        bubbleWidth = 40 + 43 * 2 + textWidth;
        // With textHeight 60 this is 176, and 176 + 24 = 200, so animateMaxHeight below takes the
        // 223 floor.
        bubbleHeight = 16 * 6 + 10 * 2 + textHeight;
        // 283 = 5 margin + 213 avatar diameter + a 65 gap where the tail tip sits.
        animateMaxWidth = bubbleWidth + 283;
        animateMaxHeight = Math.max(293 - 70, bubbleHeight + 24);

        // The 5 margin is half the 10-wide ring stroke, which keeps the ring's outer edge inside
        // the box.
        iconX = (center.x - animateMaxWidth / 2) + 5 + iconRadius;
        iconY = (center.y - animateMaxHeight / 2) + 5 + iconRadius;
        iconRect.set(iconX - iconRadius, iconY - iconRadius, iconX + iconRadius, iconY + iconRadius);

        bubbleRect.set(center.x + animateMaxWidth / 2 - bubbleWidth, center.y - animateMaxHeight / 2 + 24,
                center.x + animateMaxWidth / 2, center.y - animateMaxHeight / 2 + 24 + bubbleHeight);

        // Rebuilt here because it hangs off the bubble's top-left corner.
        tailPath = buildTail(bubbleRect.left, bubbleRect.top);
    }

    // 从气泡左边缘向外伸出的尾巴，尖端为圆角
    private Path buildTail(float l, float t) {
        float width = 40;
        float height = 88;
        float extend = 6;
        // a ≈ 88 − 6 / tan(22.5°) ≈ 73.5, which leaves room for the radius-6 arc at the tip. With
        // r = l + 40, the tip reaches about l − 39.5, clear of the avatar.
        float a = height - (float) (extend / Math.tan(Math.toRadians(22.5f)));
        float r = l + width;
        float arcX = r - a;

        Path path = new Path();
        // The contour starts 40 inside the bubble, where the same fill colour hides the overlap.
        path.moveTo(r, t);
        path.rLineTo(-a, 0);
        path.arcTo(arcX - extend, t, arcX + extend, t + extend * 2, 270, -135, false);
        path.lineTo(r, t + height);
        path.close();

        return path;
    }

    /**
     * Only draws the bubble (corner radius 20) and the tail, both with shape slot 0.
     */
    private void computeFitScale(Canvas canvas) {
        canvas.save();

        drawShapeRoundRect(canvas, bubbleRect, 20, 20, 0);
        drawShapePath(canvas, tailPath, 0);

        canvas.restore();
    }

    private void drawIcon(Canvas canvas) {
        canvas.save();

        drawPic(canvas, 0, iconRect, iconPaint);

        // 绘制头像描边
        drawShapeCircle(canvas, iconX, iconY, iconRadius, 1);

        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();

        // The 16 gap matches the one passed to measureLines, so the drawn text fits the bubble
        // height.
        drawItemLinesGap(canvas, textItems[0], '\n', bubbleRect.centerX(), bubbleRect.centerY(), 16);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn at frame 0. After that, a tween value of 1 puts the card a full
        // animateMaxHeight lower.
        if (currentFrame == 0) {
            return;
        }
        canvas.save();
        canvas.translate(0, frameTween.valueAt(currentFrame) * animateMaxHeight);

        computeFitScale(canvas);
        drawIcon(canvas);
        drawText(canvas);

        canvas.restore();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animateMaxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animateMaxHeight;
    }

    @Override
    public int getStillFrame() {
        // 74 falls between the two keyframe ranges.
        return 74;
    }

    @Override
    public int getTotalFrame() {
        return 131;
    }
}
