/*
 * Plays a fire image sequence over a multi-line caption that fades in and then out. Each onDraw
 * draws the text with an alpha read from alphaTimeline. It then maps the view frame to an image
 * frame, loads that PNG into the inherited mainBitmap through isShapeVisible and getFrameBitmap,
 * and draws it centred on top. Only one decoded frame is kept, tracked by cachedFrame, and the
 * first frame that decodes fixes the bounds that text wider than them is scaled down to.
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

public class HTFire1TextView extends AnimateTextView {
    /**
     * Entry 0 is the image frame where the second sequence starts, and the view frame where the
     * text fade-in starts. Entries 1 and 2 are the view frames that bound the fade-out. Image
     * frame 22 first shows at view frame 45, just after the fade-out starts at 44.
     */
    private static final int[] FRAME_BREAKS = {22, 44, 68};

    /**
     * Both keyframes share view frame 44, so the text reaches full alpha exactly where the
     * fade-out begins, with no hold in between.
     */
    private FrameTween alphaTimeline = new FrameTween();

    /**
     * Image frame index now held in mainBitmap; -1 means none, so the first request always
     * decodes.
     */
    private int cachedFrame = -1;
    /**
     * Size of the first frame that decodes, -1 until then; later frames never change it, so the
     * bounds switch once from text size to bitmap size.
     */
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;

    private float singleLineWidth;
    private float multiLineHeight;
    private float animateMaxWidth;
    private float animateMaxHeight;

    public HTFire1TextView(Context context) {
        super(context);
        initView();
    }

    public HTFire1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        notifyLayout();
        setupTimelines();

        // If animItem or its sequences are not set yet, getFrameBitmap returns null and this call
        // changes nothing.
        isShapeVisible(0);
    }

    private void notifyLayout() {
        shapeItems = new ShapePaint[]{
                new ShapePaint(0),
        };

        textItems = new TextItem[]{
                new TextItem(50.0f),
        };
        textItems[0].text = "YOUR\nTEXT\nHERE";
        textItems[0].setAlign(Paint.Align.CENTER);
    }

    private void setupTimelines() {
        alphaTimeline.addKeyframe(FRAME_BREAKS[0], FRAME_BREAKS[1], 0, 255, this::easeOutCubic);
        alphaTimeline.addKeyframe(FRAME_BREAKS[1], FRAME_BREAKS[2], 255, 0, this::easeInCubic);
    }

    private void isShapeVisible(int frame) {
        // Both view frames that map to one image frame reach this early return, so a PNG is not
        // decoded twice in a row.
        if (frame == cachedFrame && mainBitmap != null && !mainBitmap.isRecycled()) {
            return;
        }

        try {
            Bitmap bitmap = getFrameBitmap(frame);
            if (bitmap != null) {
                // The old bitmap is recycled only after a new one has decoded, so a failed load
                // keeps the old frame and the old cachedFrame, and callers, seeing rf !=
                // cachedFrame, draw nothing.
                if (mainBitmap != null && !mainBitmap.isRecycled()) {
                    mainBitmap.recycle();
                }
                mainBitmap = bitmap;
                cachedFrame = frame;

                // update animateMaxWidth/animateMaxHeight
                if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                    bitmapWidth = mainBitmap.getWidth();
                    bitmapHeight = mainBitmap.getHeight();
                    updateTextMetrics();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private Bitmap getFrameBitmap(int frame) {
        Bitmap bitmap = null;
        if (animItem != null && animItem.seqFrameItems != null) {
            int c = 0;
            // Frames below 22 read sequence 0 at the same index; later frames read sequence 1
            // renumbered from 0, e.g. frame 30 loads the file ending _08.png there.
            if (frame >= FRAME_BREAKS[0]) {
                c = 1;
                frame -= FRAME_BREAKS[0];
            }
            HTSeqFrameItem frameItem = animItem.seqFrameItems.get(c);
            if (frameItem != null) {
                // Status 2 decodes from the asset path; any other status decodes the local file
                // only if it exists, otherwise the result stays null.
                if (frameItem.isDownloaded() == 2) {
                    bitmap = BitmapUtil.decodeFileStream(frameItem.getAssetPath() + "/" + frameItem.getName() + "_" + String.format(Locale.ROOT, "%02d", frame) + ".png");
                } else {
                    String localPath = frameItem.getLocalPath() + "/" + frameItem.getName() + "_" + String.format(Locale.ROOT, "%02d", frame) + ".png";
                    if (new File(localPath).exists()) {
                        bitmap = BitmapFactory.decodeFile(localPath);
                    }
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void updateTextMetrics() {
        super.updateTextMetrics();

        singleLineWidth = measureItemWidth(textItems[0]);

        // Uses the same line gap that drawItemLinesGap draws with, so the measured height matches
        // the drawn text.
        multiLineHeight = measureLines(textItems[0].text, '\n', 16.666666F, textItems[0].fillPaint, true);

        animateMaxWidth = bitmapWidth > 0 ? bitmapWidth : singleLineWidth;
        animateMaxHeight = bitmapHeight > 0 ? bitmapHeight : multiLineHeight;
    }

    private void computeFitScale(Canvas canvas) {
        // Before view frame 1 nothing is drawn; frame 0 is only kept loaded.
        if (currentFrame < 1) {
            isShapeVisible(0);
            return;
        }

        canvas.save();

        // image frame
        int rf = Math.max((currentFrame - 1) / 2, 0);
        isShapeVisible(rf);
        if (rf == cachedFrame && mainBitmap != null) {
            canvas.drawBitmap(mainBitmap, center.x - mainBitmap.getWidth() / 2f, center.y - mainBitmap.getHeight() / 2f, null);
        }

        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();

        // E.g. a 600 px line against a 400 px bitmap draws at 400 / 600 ≈ 0.67 about the centre.
        if (singleLineWidth > animateMaxWidth) {
            float scale = animateMaxWidth / singleLineWidth;
            canvas.scale(scale, scale, center.x, center.y);
        }

        int a = (int) alphaTimeline.valueAt(currentFrame);
        textItems[0].setAlpha(a);
        drawItemLinesGap(canvas, textItems[0], '\n', center.x, center.y, 16.666666F);
        textItems[0].setAlpha(255);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Text is drawn first, so the fire image covers it where they overlap.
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
        return 46;
    }

    @Override
    public int getTotalFrame() {
        return 91;
    }
}
