/*
 * Draws a fire image sequence split over three sequences, clipped to the fit rectangle, over a
 * caption that fades in while growing and fades out while zooming up. onDraw clips to getFitRect
 * and draws the text, scaled by the fit ratio and by scaleTimeline and faded by alphaTimeline. It
 * then maps the view frame to an image frame and draws it from mainBitmap on top. From image frame
 * 55 each frame is drawn twice, once mirrored, so the two halves meet at the centre.
 * isShapeVisible keeps one decoded frame and fixes the bounds from the first frame that decodes.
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

public class HTFire2TextView extends AnimateTextView {

    /**
     * Fades in over view frames 15 to 62, holds full alpha until 120, then fades out by 135.
     */
    private FrameTween alphaTimeline = new FrameTween();
    /**
     * Eases from 0.8 to 1.0 over 15 to 110, holds, then rises to 10 over 120 to 135 while alpha
     * falls to 0.
     */
    private FrameTween scaleTimeline = new FrameTween();

    /**
     * Image frame index now held in mainBitmap; -1 means none, so the first request always
     * decodes.
     */
    private int cachedFrame = -1;
    /**
     * Size of the first frame that decodes, -1 until then; later frames never change it.
     */
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;

    private float singleLineWidth;
    private float multiLineHeight;
    private float animateMaxWidth;
    private float animateMaxHeight;

    public HTFire2TextView(Context context) {
        super(context);
        initView();
    }

    public HTFire2TextView(Context context, AttributeSet attrs) {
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
        alphaTimeline.addKeyframe(15, 62, 0, 255, this::easeOutCubic);
        alphaTimeline.addKeyframe(120, 135, 255, 0, this::easeInCubic);

        scaleTimeline.addKeyframe(15, 110, 0.8f, 1.0f, this::easeOutCubic);
        scaleTimeline.addKeyframe(120, 135, 1.0f, 10.0f, this::easeOutCubic);
    }

    private void isShapeVisible(int frame) {
        // Consecutive view frames share an image frame, so this return keeps the same PNG from
        // being decoded twice in a row.
        if (frame == cachedFrame && mainBitmap != null && !mainBitmap.isRecycled()) {
            return;
        }

        try {
            Bitmap bitmap = getFrameBitmap(frame);
            if (bitmap != null) {
                // Recycling happens only after a new frame decoded, so a failed load leaves the
                // old frame and cachedFrame in place and callers draw nothing for the new frame.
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
            // Ranges are tested from the top: 55 and up read sequence 1, 31 to 54 read sequence 2,
            // the rest sequence 0; e.g. frame 40 loads index 09 of sequence 2 and frame 60 index
            // 05 of sequence 1.
            if (frame >= 55) {
                c = 1; frame -= 55;
            }
            else if (frame >= 31) {
                c = 2; frame -= 31;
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
        isShapeVisible(rf);
        if (rf == cachedFrame && mainBitmap != null) {
            if (rf >= 55) {
                // The bitmap's left edge sits at center.x; after flipping x about center.x the
                // same draw lands to the left, mirrored, so the two copies join at the centre
                // line.
                canvas.drawBitmap(mainBitmap, center.x, center.y - mainBitmap.getHeight() / 2f, null);
                canvas.scale(-1, 1, center.x, center.y);
                canvas.drawBitmap(mainBitmap, center.x, center.y - mainBitmap.getHeight() / 2f, null);
            } else {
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

        float s = scaleTimeline.valueAt(currentFrame);
        // Both scales pivot on the centre, so they multiply: a fit ratio of 0.5 with a timeline
        // value of 10 gives 5.
        canvas.scale(s, s, center.x, center.y);

        int a = (int) alphaTimeline.valueAt(currentFrame);
        textItems[0].setAlpha(a);
        drawItemLinesGap(canvas, textItems[0], '\n', center.x, center.y, 16.666666F);
        textItems[0].setAlpha(255);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Keeps the text, which zooms up to ten times its size, and the images inside the fit
        // rectangle; the matching restore drops the clip.
        canvas.clipRect(getFitRect());
        drawText(canvas);
        computeFitScale(canvas);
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
        return 110;
    }

    @Override
    public int getTotalFrame() {
        return 159;
    }
}
