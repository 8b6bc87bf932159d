/*
 * Draws a lightning bitmap sequence over one text line that moves horizontally in two tween
 * segments. The text slides from half its width left of centre to the centre over frames 34 to
 * 140. It moves from the centre to half its width right over frames 180 to 190 and is hidden
 * outside frames 34 to 190. onDraw paints the text first and the bitmap afterwards, so the bitmap
 * covers the text. computeFitScale, loadFrame and decodeFrameBitmap share the held bitmap, its
 * index and its size. The first successful decode sets the bounds and the tween offsets through
 * updateTextMetrics.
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

public class HTLightning3TextView extends AnimateTextView {
    private float textWidth;
    private float textHeight;

    private float animateMaxWidth;
    private float animateMaxHeight;

    /**
     * Start and end frames of the two offset segments. The end of the first segment is also the
     * still frame.
     */
    private final static int[] frameRanges = {34, 140 , 180, 190};

    private FrameTween offsetAnimator = new FrameTween();

    private int cachedFrame = -1;
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;

    public HTLightning3TextView(Context context) {
        super(context);
        initView();
    }

    public HTLightning3TextView(Context context, AttributeSet attrs) {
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
        // Segment 0 ends at the centre and segment 1 starts there. updateTextMetrics sets their
        // outer ends.
        offsetAnimator.addKeyframe(frameRanges[0], frameRanges[1], 0, 0, this::easeOutElastic);
        offsetAnimator.addKeyframe(frameRanges[2], frameRanges[3], 0, 0, this::easeInCubic);
    }

    private void loadFrame(int frame) {
        // Reuses the held bitmap when the same image is requested again and it is not recycled.
        if (frame == cachedFrame && frameBitmap != null && !frameBitmap.isRecycled()) {
            return;
        }
        try {
            Bitmap bitmap = decodeFrameBitmap(frame);
            if (bitmap != null) {
                // Recycling happens only after a new bitmap exists. A failed decode leaves the old
                // one, which computeFitScale then skips because the index differs.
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
            // OutOfMemoryError is printed, and the state from before the call stays.
            e.printStackTrace();
        }
    }

    private Bitmap decodeFrameBitmap(int frame) {
        Bitmap bitmap = null;
        if (animItem != null && animItem.seqFrameItems != null) {
            // the image sequence repeats after 70 frames
            if (frame >= 70) {
                // Image 70, from frames 141 and 142, reads file 00. Image 105, from frame 211,
                // reads file 35. Only one subtraction is made.
                frame -= 70;
            }
            HTSeqFrameItem item = animItem.seqFrameItems.get(0);
            if (item != null) {
                // Status 2 selects bundled assets. Otherwise the local file is decoded only if it
                // exists, named with a two-digit, Locale.ROOT index.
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
        textHeight = measureLines(textItems[0].text, '\n', 16.666666F, textItems[0].fillPaint, true);

        // Until a bitmap decodes, the bounds use the text size.
        animateMaxWidth = bitmapWidth > 0 ? bitmapWidth : textWidth;
        animateMaxHeight = bitmapHeight > 0 ? bitmapHeight : textHeight;


        // The text's centre starts half its width left of the view centre, so its right edge sits
        // on the centre line. With text 300 wide it moves from -150 to 0, and later from 0 to
        // +150.
        offsetAnimator.getKeyframe(0).setStartValue(-textWidth / 2);
        offsetAnimator.getKeyframe(1).setEndValue(textWidth / 2);
    }

    private void computeFitScale(Canvas canvas) {
        // Frame 0 only loads image 0 and draws nothing.
        if (currentFrame < 1) {
            loadFrame(0);
            return;
        }
        canvas.save();
        // the bitmap sequence advances once every two frames
        int bitsFrame = Math.max((currentFrame-1) / 2, 0);
        // Frames 1 and 2 give image 0, frames 3 and 4 give image 1, and frame 211 gives image 105
        // before the wrap in decodeFrameBitmap.
        loadFrame(bitsFrame);

        if (bitsFrame == cachedFrame && frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, center.x - frameBitmap.getWidth() / 2f,
                    center.y - frameBitmap.getHeight() / 2f, null);
        }

        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();
        // Text is drawn only for frames 34 to 190 inclusive. Outside that range only the bitmap
        // shows.
        if (frameRanges[0] <= currentFrame && currentFrame <= frameRanges[3]) {
            float offsetX = offsetAnimator.valueAt(currentFrame);
            drawItemLinesGap(canvas, textItems[0], '\n', center.x + offsetX, center.y, 16.666666F);
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The text is drawn before the bitmap, so the lightning is painted over it.
        drawText(canvas);
        computeFitScale(canvas);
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
        // The still frame is where the first slide reaches the centre.
        return frameRanges[1];
    }

    @Override
    public int getTotalFrame() {
        return 212;
    }
}
