/*
 * Plays a fire sequence split over three sequences behind a fading caption, with the earliest
 * image frames shown as a row of four smaller copies. onDraw draws the text with alphaTimeline's
 * alpha, then computeFitScale maps the view frame to an image frame. Below image frame 24 it draws
 * up to four copies at 0.8 scale across animateMaxWidth, each a few frames behind the last; from
 * 24 on it draws one centred frame. All frames pass through isShapeVisible into the single
 * mainBitmap, so each copy is loaded and drawn before the next copy loads over it.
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

public class HTFire3TextView extends AnimateTextView {

    /**
     * Fades in over view frames 6 to 24, holds full alpha until 92, then fades out by 107.
     */
    private FrameTween alphaTimeline = new FrameTween();

    /**
     * Image frame index now held in mainBitmap; -1 means none. In the copy row it changes with
     * every copy drawn.
     */
    private int cachedFrame = -1;
    /**
     * Size of the first frame that decodes, -1 until then; it is also the width the copies are
     * spread over once set.
     */
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;

    private float singleLineWidth;
    private float multiLineHeight;
    private float animateMaxWidth;
    private float animateMaxHeight;

    public HTFire3TextView(Context context) {
        super(context);
        initView();
    }

    public HTFire3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        notifyLayout();
        setupTimelines();

        // Without animItem or its sequences this returns with nothing loaded.
        isShapeVisible(0);
    }

    private void notifyLayout() {
        shapeItems = new ShapePaint[]{
                new ShapePaint(0),
        };

        textItems = new TextItem[]{
                new TextItem(50.0f),
        };
        textItems[0].text = "YOUR TEXT 01\nYOUR TEXT 02\nYOUR TEXT 03";
        textItems[0].setAlign(Paint.Align.CENTER);
    }

    private void setupTimelines() {
        alphaTimeline.addKeyframe(6, 24, 0, 255, this::easeOutCubic);
        alphaTimeline.addKeyframe(92, 107, 255, 0, this::easeInCubic);
    }

    private void isShapeVisible(int frame) {
        // Only a repeat request for the frame already held skips decoding; copies with different
        // frames each decode.
        if (frame == cachedFrame && mainBitmap != null && !mainBitmap.isRecycled()) {
            return;
        }

        try {
            Bitmap bitmap = getFrameBitmap(frame);
            if (bitmap != null) {
                // The old bitmap is dropped only after a new one decoded, so a failed load leaves
                // cachedFrame on the old frame and the caller skips drawing.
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
            // 41 and up read sequence 1, 24 to 40 read sequence 2, the rest sequence 0; e.g. frame
            // 30 loads index 06 of sequence 2 and frame 45 index 04 of sequence 1.
            if (frame >= 41) {
                c = 1; frame -= 41;
            }
            else if (frame >= 24) {
                c = 2; frame -= 24;
            }
            HTSeqFrameItem frameItem = animItem.seqFrameItems.get(c);
            if (frameItem != null) {
                // Status 2 decodes from the asset path; any other status needs the local file to
                // exist, otherwise null is returned.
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

        multiLineHeight = measureLines(textItems[0].text, '\n', 16.666666F, textItems[0].fillPaint, true);

        animateMaxWidth = bitmapWidth > 0 ? bitmapWidth : singleLineWidth;
        animateMaxHeight = bitmapHeight > 0 ? bitmapHeight : multiLineHeight;
    }

    private void computeFitScale(Canvas canvas) {
        if (currentFrame < 1) {
            isShapeVisible(0);
            return;
        }

        canvas.save();

        // image frame
        int rf = Math.max((currentFrame - 1) / 2, 0);
        if (rf < 24) {
            // four staggered copies across the width, each 4 frames behind the previous
            for (int i = 0; i < 4; i++) {
                // Since the base frame is below 24, every copy reads sequence 0; e.g. view 21
                // gives base 10 and copies 10, 6 and 2, while the fourth (-2) is skipped until
                // later.
                rf = (currentFrame - 1) / 2 - i * 4;
                if (rf < 0)
                    continue;
                isShapeVisible(rf);
                // A copy whose frame failed to load is skipped rather than drawn with the previous
                // copy's bitmap.
                if (rf == cachedFrame && mainBitmap != null) {
                    // Centres of four equal quarters of animateMaxWidth: with width 400 and
                    // center.x 500, copies sit at 350, 450, 550 and 650.
                    float dx = center.x - animateMaxWidth / 2 + animateMaxWidth / 8 + animateMaxWidth / 4 * i;
                    float dy = center.y;
                    canvas.save();
                    // Shrinks about the copy's own centre, so its position stays at dx.
                    canvas.scale(0.8f, 0.8f, dx, dy);
                    canvas.drawBitmap(mainBitmap, dx - mainBitmap.getWidth() / 2f, dy - mainBitmap.getHeight() / 2f, null);
                    canvas.restore();
                }
            }
        } else {
            isShapeVisible(rf);
            if (rf == cachedFrame && mainBitmap != null) {
                canvas.drawBitmap(mainBitmap, center.x - mainBitmap.getWidth() / 2f, center.y - mainBitmap.getHeight() / 2f, null);
            }
        }

        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();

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

        // Text is drawn first, so the images cover it where they overlap.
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
        return 82;
    }

    @Override
    public int getTotalFrame() {
        return 131;
    }
}
