/*
 * Draws a lightning bitmap sequence centred on the view with one centred text line that grows from
 * nothing and turns back from 180 degrees over frames 0 to 34. computeFitScale picks the bitmap
 * for the current frame and decodes it lazily through loadFrame and decodeFrameBitmap. drawText
 * then applies the scale and rotation tweens around the centre. The held bitmap, its frame index
 * and its size are shared across these steps. The first successful decode sets the bounds that
 * getAnimateMaxWidth and getAnimateMaxHeight report. The text is drawn on every frame, with no
 * clip.
 */
package prilaren.com.pack.animtext.pack10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.texteditassist.bitmap.BitmapUtil;

import java.io.File;
import java.util.Locale;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.timer.keyframe.FrameTween;

public class HTLightning2TextView extends AnimateTextView {

    private float textWidth, textHeight;
    private float animateMaxWidth, animateMaxHeight;

    /**
     * Frame span shared by the scale and rotation tweens.
     */
    private static final int[] frameRange = {0, 34};

    private FrameTween scaleAnimator = new FrameTween();
    private FrameTween rotationAnimator = new FrameTween();

    private int cachedFrame = -1;
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;

    public HTLightning2TextView(Context context) {
        super(context);
        initView();
    }

    public HTLightning2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        notifyLayout();
        setupAnimation();
        loadFrame(0);
    }

    private void notifyLayout() {
        shapeItems = new ShapePaint[1];
        shapeItems[0] = new ShapePaint(0);

        textItems = new TextItem[1];
        textItems[0] = new TextItem(50);
        textItems[0].text = "YOUR TEXT";
        textItems[0].setAlign(Paint.Align.CENTER);
    }

    private void setupAnimation() {
        // Scale runs from 0 to 1, so at frame 0 the text has no size.
        scaleAnimator.addKeyframe(frameRange[0], frameRange[1], 0f, 1f, this::easeOutCubic);
        // Rotation in degrees, from 180 down to 0, passed to canvas.rotate.
        rotationAnimator.addKeyframe(frameRange[0], frameRange[1], 180, 0, this::easeOutCubic);
    }

    private void loadFrame(int frame) {
        // Returns early when the requested image is already held and not recycled, avoiding a
        // fresh decode on every draw.
        if (frame == cachedFrame && frameBitmap != null && !frameBitmap.isRecycled()) {
            return;
        }
        try {
            Bitmap bitmap = decodeFrameBitmap(frame);
            if (bitmap != null) {
                // The old bitmap is recycled only once a replacement exists. A failed decode keeps
                // it, but the index mismatch stops computeFitScale from drawing it.
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    frameBitmap.recycle();
                }
                frameBitmap = bitmap;
                cachedFrame = frame;
                // the first loaded frame defines the animation bounds
                if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                    bitmapWidth = frameBitmap.getWidth();
                    bitmapHeight = frameBitmap.getHeight();
                    updateTextMetrics();
                }
            }
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is printed and swallowed, and the held bitmap and index stay as
            // they were.
            e.printStackTrace();
        }
    }

    private Bitmap decodeFrameBitmap(int frame) {
        Bitmap bitmap = null;
        // Without an animation item or sequence list the result is null. Only the first sequence
        // item is used.
        if (animItem != null && animItem.seqFrameItems != null) {
            HTSeqFrameItem item = animItem.seqFrameItems.get(0);
            if (item != null) {
                // Status 2 loads from bundled assets. Otherwise the local file is decoded only if
                // it exists. For example, image 5 is read as name_05.png, with digits kept ASCII
                // by Locale.ROOT.
                if (item.isDownloaded() == 2) {
                    bitmap = BitmapUtil.decodeAssetBitmap(item.getAssetPath() + "/" + item.getName() + "_"
                            + String.format(Locale.ROOT, "%02d", frame) + ".png");
                } else {
                    String path = item.getLocalPath() + "/" + item.getName() + "_"
                            + String.format(Locale.ROOT, "%02d", frame) + ".png";
                    if (new File(path).exists()) {
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void updateTextMetrics() {
        super.updateTextMetrics();

        textWidth = measureItemWidth(textItems[0]);
        // The line gap matches the one drawText passes to drawItemLinesGap, so measured and drawn
        // heights agree.
        textHeight = measureLines(textItems[0].text, '\n', 16.666666F, textItems[0].fillPaint, true);

        // Text size stands in for the bounds until a bitmap has been decoded.
        animateMaxWidth = bitmapWidth > 0 ? bitmapWidth : textWidth;
        animateMaxHeight = bitmapHeight > 0 ? bitmapHeight : textHeight;
    }

    private void computeFitScale(Canvas canvas) {
        // At frame 0 image 0 is loaded but nothing is drawn.
        if (currentFrame < 1) {
            loadFrame(0);
            return;
        }
        canvas.save();
        // the bitmap sequence advances once every two frames
        int bitsFrame = Math.max((currentFrame - 1) / 2, 0);

        // Frames 1 and 2 give image 0, and the final frame 35 gives image 17.
        loadFrame(bitsFrame);
        // Skips drawing when the held bitmap is not the one requested, for example after a failed
        // decode.
        if (bitsFrame == cachedFrame && frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, center.x - frameBitmap.getWidth() / 2f,
                    center.y - frameBitmap.getHeight() / 2f, null);
        }

        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();
        // Both axes scale by one factor around the centre. At frame 0 the factor is 0, so nothing
        // visible is drawn.
        float scaleT = scaleAnimator.valueAt(currentFrame);
        canvas.scale(scaleT, scaleT, center.x, center.y);

        float angle = rotationAnimator.valueAt(currentFrame);
        // The uniform scale and the rotation share one pivot, so their order does not shift the
        // text.
        canvas.rotate(angle, center.x, center.y);

        drawItemLinesGap(canvas, textItems[0], '\n', center.x, center.y, 16.666666F);
        // Restore drops both transforms before later drawing.
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bitmap goes first, so the turning text is painted above it.
        computeFitScale(canvas);
        drawText(canvas);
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
        return 35;
    }

    @Override
    public int getTotalFrame() {
        return 36;
    }

}
