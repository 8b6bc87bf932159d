/*
 * Draws a lightning bitmap sequence centred on the view and a text line below the centre. The text
 * stretches open horizontally over frames 0 to 29 and fades out over frames 58 to 78.
 * computeFitScale decodes and draws the bitmap for the current frame lazily through loadFrame and
 * decodeFrameBitmap, sharing the held bitmap, its index and its size. The first successful decode
 * fixes the reported bounds. drawText then applies the scale and alpha tweens and draws the text
 * 50 units below the centre. It resets alpha afterwards, so the shared text item is left opaque.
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

public class HTLightning4TextView extends AnimateTextView {

    private float textWidth;
    private float textHeight;

    private float animateMaxWidth;
    private float animateMaxHeight;

    /**
     * Start and end frames: the horizontal stretch first, then the fade. The fade start, 58, is
     * also the still frame.
     */
    private final static int[] frameRanges = {0, 29, 58, 78};

    private FrameTween scaleAnimator = new FrameTween();
    private FrameTween alphaAnimator = new FrameTween();

    private int cachedFrame = -1;
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;

    public HTLightning4TextView(Context context) {
        super(context);
        initView();
    }

    public HTLightning4TextView(Context context, AttributeSet attrs) {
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
        // Only the x axis is scaled, from 0 to 1.
        scaleAnimator.addKeyframe(frameRanges[0], frameRanges[1], 0, 1, this::easeOutBack);
        // Alpha falls from fully opaque 255 to 0.
        alphaAnimator.addKeyframe(frameRanges[2], frameRanges[3], 255, 0, this::easeOutSine);
    }

    private void loadFrame(int frame) {
        // Returns at once when the requested image is already held and not recycled.
        if (frame == cachedFrame && frameBitmap != null && !frameBitmap.isRecycled()) {
            return;
        }
        try {
            Bitmap bitmap = decodeFrameBitmap(frame);
            if (bitmap != null) {
                // The previous bitmap is recycled only once a replacement decoded. After a failed
                // decode the old bitmap stays, and computeFitScale skips it because the index no
                // longer matches.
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
            // OutOfMemoryError is printed and swallowed, and the held bitmap and index are
            // unchanged.
            e.printStackTrace();
        }
    }

    private Bitmap decodeFrameBitmap(int frame) {
        Bitmap bitmap = null;
        // Returns null with no animation item or sequence list. Only the first sequence item is
        // read.
        if (animItem != null && animItem.seqFrameItems != null) {
            HTSeqFrameItem item = animItem.seqFrameItems.get(0);
            if (item != null) {
                // Status 2 reads bundled assets. Any other status reads a local file, and only if
                // it exists. Image 9 is read as name_09.png, with Locale.ROOT keeping the digits
                // ASCII.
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
        // Same line gap as drawItemLinesGap in drawText, so the measured height matches the drawn
        // one.
        textHeight = measureLines(textItems[0].text, '\n', 16.666666F, textItems[0].fillPaint, true);

        // Text size is used for the bounds until a bitmap has been decoded.
        animateMaxWidth = bitmapWidth > 0 ? bitmapWidth : textWidth;
        animateMaxHeight = bitmapHeight > 0 ? bitmapHeight : textHeight;
    }

    private void computeFitScale(Canvas canvas) {
        // At frame 0 only image 0 is loaded, and nothing is drawn.
        if (currentFrame < 1) {
            loadFrame(0);
            return;
        }
        canvas.save();
        // the bitmap sequence advances once every two frames
        int bitsFrame = Math.max((currentFrame - 1) / 2, 0);
        // Frames 1 and 2 give image 0, and frame 79 gives image 39.
        loadFrame(bitsFrame);

        // Draws only when the held bitmap is the one just requested.
        if (bitsFrame == cachedFrame && frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, center.x - frameBitmap.getWidth() / 2f,
                    center.y - frameBitmap.getHeight() / 2f, null);
        }

        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();

        float scaleT = scaleAnimator.valueAt(currentFrame);
        // Scales x only, around the centre, so the text widens outward from the middle while its
        // height stays the same. At scale 0 it has no width.
        canvas.scale(scaleT, 1, center.x, center.y);

        float alphaT = alphaAnimator.valueAt(currentFrame);
        // The tween value is truncated to an int, so 127.8 becomes 127.
        textItems[0].setAlpha((int)alphaT);
        // Drawn 50 units below the centre instead of at it.
        drawItemLinesGap(canvas, textItems[0],
                '\n',
                center.x,
                center.y + 50,
                16.666666F);
        // Restores full opacity so the shared text item is not left faded.
        textItems[0].setAlpha(255);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bitmap is drawn first, so the text appears above it.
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
        return frameRanges[2];
    }

    @Override
    public int getTotalFrame() {
        return 80;
    }

}
