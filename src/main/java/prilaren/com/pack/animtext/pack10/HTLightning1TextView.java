/*
 * Draws a lightning bitmap sequence centred on the view and slides one centred text line in from
 * the left on top of it. onDraw first paints the bitmap for the current frame through
 * computeFitScale, which decodes frames lazily via loadFrame and decodeFrameBitmap, then paints
 * the text through drawText. The held bitmap, its frame index and its size are shared by these
 * steps. The first successful decode fixes the animation bounds and reruns updateTextMetrics,
 * which also sets where the slide starts. Text is hidden before frame 40 and clipped to a narrow
 * central window while it slides between frames 40 and 80.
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

public class HTLightning1TextView extends AnimateTextView {

    private float textWidth;
    private float textHeight;

    private float animateMaxWidth;
    private float animateMaxHeight;

    /**
     * First and last frame of the text slide. drawText also uses them as the window in which the
     * clip applies.
     */
    private final static int[] frameRange = {40, 80};

    /**
     * Horizontal text offset. Both ends start at 0, and updateTextMetrics replaces the start value
     * once the widths are known.
     */
    private FrameTween offsetAnimator = new FrameTween();

    /**
     * Index of the bitmap now held in frameBitmap, -1 until a decode succeeds. The bitmap size
     * fields also stay -1 until then, so updateTextMetrics falls back to the text size.
     */
    private int cachedFrame = -1;
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;

    public HTLightning1TextView(Context context) {
        super(context);
        initView();
    }

    public HTLightning1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        notifyLayout();
        setupAnimation();
        // Decodes image 0 at once, so the bitmap size is known before the first draw if the
        // sequence is available.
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
        offsetAnimator.addKeyframe(frameRange[0], frameRange[1], 0, 0, this::easeOutCubic);
    }

    private void loadFrame(int frame) {
        // Skips decoding when the requested image is already held and not recycled, so repeated
        // draws of one image cost no decode.
        if (frame == cachedFrame && frameBitmap != null && !frameBitmap.isRecycled()) {
            return;
        }
        try {
            Bitmap bitmap = decodeFrameBitmap(frame);
            if (bitmap != null) {
                // The old bitmap is recycled only after a new one decoded. On a failed decode the
                // old bitmap stays, but cachedFrame no longer matches the request, so
                // computeFitScale draws nothing.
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
            // On OutOfMemoryError the trace is printed and the held bitmap and its index are left
            // unchanged.
            e.printStackTrace();
        }
    }

    private Bitmap decodeFrameBitmap(int frame) {
        Bitmap bitmap = null;
        // Returns null when no animation item or sequence list is attached. Only the first
        // sequence item is read.
        if (animItem != null && animItem.seqFrameItems != null) {
            HTSeqFrameItem item = animItem.seqFrameItems.get(0);
            if (item != null) {
                // Status 2 reads the bundled asset. Any other status reads local storage and
                // returns null if the file is missing. Indexes are zero padded to two digits with
                // Locale.ROOT, so image 7 becomes name_07.png and image 60 stays name_60.png.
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
        // Uses the same 16.666666F line gap that drawText passes to drawItemLinesGap.
        textHeight = measureLines(textItems[0].text, '\n', 16.666666F, textItems[0].fillPaint, true);

        // Falls back to the text size until a bitmap has been decoded.
        animateMaxWidth = bitmapWidth > 0 ? bitmapWidth : textWidth;
        animateMaxHeight = bitmapHeight > 0 ? bitmapHeight : textHeight;

        // With text 300 wide and a bitmap 600 wide, the start is -150 - 300 = -450. The text then
        // spans -600 to -300, fully outside the clip window of -150 to +150.
        offsetAnimator.getKeyframe(0).setStartValue(-textWidth / 2 - animateMaxWidth / 2);
    }

    private void computeFitScale(Canvas canvas) {
        // Frame 0 only makes sure image 0 is loaded and draws nothing.
        if (currentFrame < 1) {
            loadFrame(0);
            return;
        }
        canvas.save();
        // the bitmap sequence advances once every two frames
        int bitsFrame = Math.max((currentFrame - 1) / 2, 0);
        // Frames 1 and 2 map to image 0, frames 3 and 4 to image 1, and frame 121 to image 60.
        loadFrame(bitsFrame);

        // Draws only when the held bitmap matches the requested index, centred on center.
        if (bitsFrame == cachedFrame && frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, center.x - frameBitmap.getWidth() / 2f,
                    center.y - frameBitmap.getHeight() / 2f, null);
        }

        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();
        // While sliding, the text is clipped to a box half the bound width wide and the full bound
        // height tall around the centre, so it appears out of the middle.
        if (frameRange[0] <= currentFrame && currentFrame <= frameRange[1]) {
            canvas.clipRect(center.x - animateMaxWidth / 4,
                    center.y - animateMaxHeight / 2,
                    center.x + animateMaxWidth / 4,
                    center.y + animateMaxHeight / 2);
        }
        // No text before frame 40. After frame 80 the text is drawn unclipped at whatever offset
        // the tween returns.
        if (currentFrame >= frameRange[0]) {
            float offsetX = offsetAnimator.valueAt(currentFrame);
            drawItemLinesGap(canvas, textItems[0], '\n', center.x + offsetX, center.y, 16.666666F);
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is painted before the text, so the text sits above it.
        super.onDraw(canvas);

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
        return 120;
    }

    @Override
    public int getTotalFrame() {
        return 122;
    }
}
