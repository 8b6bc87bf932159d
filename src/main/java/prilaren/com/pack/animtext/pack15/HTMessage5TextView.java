/*
 * Animates a message card: an avatar circle at the layout box's top-left and a green pill-shaped
 * bubble on the right holding centred text, with a curved tail on the bubble's upper-left.
 * updateTextMetrics derives every position from the measured text, and onDraw only reads them.
 * onDraw offsets the card vertically by the tween value times animateMaxHeight, using keyframes
 * 1→0 over frames 0–50 and 0→-1 over frames 75–131.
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

public class HTMessage5TextView extends AnimateTextView {

    private final static int[] keyFrames = {
            0, 50,
            75, 131,
    };

    private FrameTween frameTween = new FrameTween();

    private RectF bubbleRect = new RectF();     // 气泡矩形大小
    private float bubbleWidth, bubbleHeight;
    private float textWidth, textHeight;

    private Path tailPath = new Path();  // 弯曲尾巴

    private RectF iconRect = new RectF();
    private Paint iconPaint = new Paint();
    private final static float iconRadius = 106.5f;
    private float iconX, iconY;

    private float animateMaxWidth, animateMaxHeight;

    public HTMessage5TextView(Context context) {
        super(context);
        initView();
    }

    public HTMessage5TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        notifyLayout();
        initAnimations();
    }

    private void notifyLayout() {
        shapeItems = new ShapePaint[]{
                new ShapePaint(Color.parseColor("#6BE154")),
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

        // 50 padding above and below the text; textHeight 60 gives 160.
        bubbleHeight = 50 * 2 + textHeight;
        // The pill's two end caps are half-circles of radius bubbleHeight / 2, together as wide as
        // bubbleHeight, so the straight middle is exactly textWidth.
        bubbleWidth = bubbleHeight + textWidth;
        // 303 = 5 margin + 213 avatar diameter + an 85 gap for the tail. For example, with R = 80
        // the tail tip sits about 57 left of the bubble, 28 short of the avatar.
        animateMaxWidth = bubbleWidth + 303;
        // With bubbleHeight 160, 160 + 35 = 195 falls under the 223 floor.
        animateMaxHeight = Math.max(293 - 70, bubbleHeight + 35);

        iconX = (center.x - animateMaxWidth / 2) + 5 + iconRadius;
        iconY = (center.y - animateMaxHeight / 2) + 5 + iconRadius;
        iconRect.set(iconX - iconRadius, iconY - iconRadius, iconX + iconRadius, iconY + iconRadius);

        bubbleRect.set(center.x + animateMaxWidth / 2 - bubbleWidth, center.y - animateMaxHeight / 2 + 35,
                center.x + animateMaxWidth / 2, center.y - animateMaxHeight / 2 + 35 + bubbleHeight);

        // The left cap's centre is at centerX − textWidth / 2. Stepping R / 1.414 (R =
        // bubbleHeight / 2) left and up puts the tail's start at the 45° point on the cap's
        // upper-left.
        tailPath = buildWavyTail(bubbleRect.centerX() - textWidth / 2 - bubbleHeight / 2 / 1.414f, bubbleRect.centerY() - bubbleHeight / 2 / 1.414f, 80, 70);
    }

    private Path buildWavyTail(float l, float t, float width, float height) {
        Path path = new Path();

        // The two quads go 80 left and 23.3 up, then 80 right and 77 down, ending 53.7 straight
        // below the start. Filling the open contour closes it with a straight line back to the
        // start.
        path.moveTo(l, t);
        path.rQuadTo(-width / 2, 0, -width, -height / 3);
        path.rQuadTo(width / 4, height * 1, width, height * 1.1f);

        return path;
    }

    private void computeFitScale(Canvas canvas) {
        canvas.save();

        // Half-height corners give the pill semicircular ends, and the tail is then filled over it
        // with the same slot 0.
        drawShapeRoundRect(canvas, bubbleRect, bubbleHeight / 2, bubbleHeight / 2, 0);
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

        // The 16 gap matches the one passed to measureLines, keeping the text block at the height
        // the bubble was sized for.
        drawItemLinesGap(canvas, textItems[0], '\n', bubbleRect.centerX(), bubbleRect.centerY(), 16);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn at frame 0.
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
        return 74;
    }

    @Override
    public int getTotalFrame() {
        return 131;
    }
}
