/*
 * Draws a large centred title with a smaller subtitle under it, and above the title a picture
 * topped by a stroked, hoop-shaped path that turns about the Y axis as frames advance.
 * Construction fills in both text items and the paints, loads the picture and registers one
 * keyframe. updateTextMetrics measures both items and derives the box returned by
 * getAnimateMaxWidth and getAnimateMaxHeight. Each onDraw draws the picture and the turning path
 * first, then the title at the view centre, then the subtitle below it.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.texteditassist.bitmap.BitmapUtil;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.timer.keyframe.FrameTween;

public class HTTime2View extends AnimateTextView {
    /**
     * Entries 0 and 2 bound the keyframe set in initTrack, so the turn runs from frame 5 to frame
     * 65.
     */
    private static final int[] keyFrames = {5, 35, 65};

    private float titleWidth;
    private float titleHeight;
    private float subtitleWidth;
    private float subtitleHeight;
    private Bitmap picture;
    private float animWidth;
    private float animHeight;
    FrameTween track = new FrameTween();
    private Paint strokePaint;
    private Path handPath = new Path();
    private Camera camera = new Camera();
    private Matrix handMatrix = new Matrix();
    private Paint picturePaint;
    private Matrix pictureMatrix = new Matrix();

    public HTTime2View(Context context) {
        super(context);
        initView();
    }

    public HTTime2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        initTexts();
        notifyLayout();
        initTrack();
    }

    /**
     * Decodes the picture only when there is none or it was recycled, so repeated calls reuse one
     * bitmap; if decoding yields null, computeFitScale skips the picture and still draws the path.
     */
    private void notifyLayout() {
        if (picture == null || picture.isRecycled()) {
            picture = BitmapUtil.decodeFileStream("textedit/animExtraPicture/lock_290_1.png");
        }
    }


    private void initTrack() {
        // rotation of the shackle around the Y axis, 0 to 180 degrees
        track.addKeyframe(keyFrames[0], keyFrames[2], 0, 180);
    }

    private void initTexts() {
        textItems = new TextItem[]{new TextItem(120), new TextItem(72)};

        textItems[0].text = "18:18";
        textItems[0].setAlign(Paint.Align.CENTER);
        textItems[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));

        textItems[1].text = "Wednesday, December 2";
        textItems[1].setAlign(Paint.Align.CENTER);
        textItems[1].fillPaint.setColor(Color.parseColor("#FFFFFF"));

        picturePaint = new Paint();
        picturePaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10.555555555555f);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void updateTextMetrics() {
        super.updateTextMetrics();

        titleWidth = measureItemWidth(textItems[0]);
        titleHeight = measureLines(textItems[0].text, '\n', 40, textItems[0].fillPaint, true);

        subtitleWidth = measureItemWidth(textItems[1]);
        subtitleHeight = measureLines(textItems[1].text, '\n', 24, textItems[1].fillPaint, true);

        // Width is the widest of the two items, never below 187, plus 125 of padding: a 300-wide
        // title over a 250-wide subtitle gives 425, and two short items give 187 + 125 = 312.
        animWidth = Math.max(Math.max(titleWidth, subtitleWidth), 187);
        animWidth = animWidth + 125;

        // Title height plus twice the larger of 314 and the subtitle block (its height, the 52 gap
        // and a 10 margin), so the same room is kept above and below the title; a subtitle 80 high
        // gives titleHeight + 628.
        animHeight = titleHeight + 2 * Math.max(314, subtitleHeight + 52 + 10);
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int fillAlpha, int alpha, int width, boolean isReady, int frame) {
        super.applyAnimItem(item, fillAlpha, alpha, width, isReady, frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Picture and path are drawn first, so the title and subtitle paint over them where they
        // overlap.
        computeFitScale(canvas);
        drawTitle(canvas);
        drawSubtitle(canvas);
    }

    private void computeFitScale(Canvas canvas) {
        canvas.save();

        if (picture != null && !picture.isRecycled()) {
            float x = center.x;
            float y = center.y - titleHeight / 2 - 116 - 49;
            pictureMatrix.reset();
            // The picture's centre is first moved to (x, y), then scaled about that same point, so
            // it stays centred there while shrinking or growing.
            pictureMatrix.postTranslate(x - (picture.getWidth() / 2f), y - (picture.getHeight() / 2f));
            // fit the picture into a 111 x 98 box
            float scale = Math.min(111f / picture.getWidth(), 98f / picture.getHeight());
            pictureMatrix.postScale(scale, scale, x, y);
            canvas.drawBitmap(picture, pictureMatrix, picturePaint);
        }

        handMatrix.reset();
        handPath.reset();
        // Right leg goes up from (64, 81.4) to y 49; addArc starts a new contour on the oval
        // centred at (32, 49), sweeping the upper half from (64, 49) to (0, 49); the last line
        // runs from there down to (0, 103).
        handPath.moveTo(64, 81.40001f);
        handPath.rLineTo(0, -32.400005f);
        handPath.addArc(0, 17.000004f, 64, 81, 0, -180);
        handPath.rLineTo(0, 54.000004f);

        float rotate = track.valueAt(currentFrame);
        camera.save();
        camera.rotateY(rotate);
        // The camera matrix turns the path about its own origin, so the turn pivots on the left
        // leg at x = 0; at 180 degrees the right leg lands at x = -64.
        camera.getMatrix(handMatrix);
        camera.restore();

        float x1 = center.x - 3;
        float y1 = center.y - titleHeight / 2 - 116 - 98 - 23f - 9;
        // Moving by (x1 - 32, y1 - 49) puts the oval centre (32, 49) at (x1, y1), just above the
        // picture, whose centre is 165 above the title's top edge.
        handMatrix.postTranslate(x1 - 32, y1 - 49.000004f);

        handPath.transform(handMatrix);
        canvas.drawPath(handPath, strokePaint);

        canvas.restore();
    }

    private void drawSubtitle(Canvas canvas) {
        canvas.save();

        float x = center.x;
        // Subtitle centre sits half its height below a 52 gap under the title, matching the room
        // reserved in updateTextMetrics.
        float y = center.y + titleHeight / 2 + 52 + subtitleHeight / 2;
        drawItemLinesGap(canvas, textItems[1], '\n', x, y, 24);

        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        canvas.save();

        float x = center.x;
        float y = center.y;
        drawItemLinesGap(canvas, textItems[0], '\n', x, y, 40);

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

    /**
     * Frame 66 comes after the turn's last keyframe at 65, so the still image shows the path fully
     * turned.
     */
    @Override
    public int getStillFrame() {

        return 66;
    }

    @Override
    public int getTotalFrame() {

        return 67;
    }
}
