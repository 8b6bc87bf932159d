/*
 * Shows an animated sticker by copying frames from BitmapCache into an off-screen buffer, then
 * drawing that buffer scaled to the view. run() is the playback loop on a background thread. Each
 * step calls loadFrame, which reads the current frame from the cache, enqueues a request for the
 * neighbouring frame so the cache keeps a window around it, and copies the frame into frameBitmap
 * under lock. onDraw reads the same buffer under that lock and applies a scale-and-flip matrix,
 * rebuilt only when size or flips change. The seek methods set frameIndex and load the frame
 * directly, retrying or restoring the old index when it is not decoded yet.
 */
package com.prilaren.xefx.view.fxsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.prilaren.xefx.util.ThreadUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 位图贴纸view
 */
public class FxStickerView extends AppCompatImageView implements Runnable {

    private FxStickerConfig sticker;
    /**
     * Off-screen copy of the current frame; loadFrame writes it and onDraw reads it, both under
     * lock.
     */
    private Bitmap frameBitmap;
    private Canvas frameCanvas;
    private Bitmap previousBitmap;
    /**
     * Size of the source frame the buffer was made for. After the quarter-size fallback this
     * differs from the buffer's own size.
     */
    private int sourceWidth, sourceHeight;
    /**
     * Each run() takes the next value, and a loop keeps going only while its value is still the
     * latest.
     */
    private final AtomicInteger loopId = new AtomicInteger();
    private int frameIndex;
    private volatile boolean playing = false;
    private volatile boolean reverse = false;
    /**
     * Integer division gives 41 ms, about 24 frames per second.
     */
    private int baseSleepTime = 1000 / 24;
    private int sleepTime = baseSleepTime;
    private final Object lock = new Object();
    private int viewWidth, viewHeight;
    /**
     * Tells onDraw to rebuild matrix from the view size, the buffer size and the flips.
     */
    private boolean needsMatrixUpdate = true;
    private boolean flipX = false, flipY = false;
    private Matrix matrix = new Matrix();

    public FxStickerView(Context context) {
        this(context, null);
    }

    public FxStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置sticker
     */
    public synchronized void setSticker(FxStickerConfig sticker, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        needsMatrixUpdate = true;
        this.sticker = sticker;
        frameIndex = 0;
    }

    public int getStickerId() {
        return sticker != null ? sticker.stickerId : -1;
    }

    public void start() {
        if (playing) return;
        if (sticker == null || sticker.frames == null) return;
        playing = true;
        frameIndex = 0;
        // A worker thread is launched on every start. A loop from an earlier start ends once the
        // new loop begins, and clearing reverse makes the new loop play forward.
        reverse = false;
        ThreadUtil.runBackground(this);
    }

    public boolean isPlaying() {
        // Counts as playing while either flag is set, the same flags run() loops on.
        return playing || reverse;
    }

    public void stop() {
        playing = false;
        reverse = false;
    }

    public void setRever(boolean rever) {
        this.reverse = rever;
    }

    public void setSleepTime(int time) {
        this.sleepTime = time;
    }

    /**
     * fps acts as a speed factor over the 24 fps base: 2.0 gives 41 / 2.0 = 20.5, which truncates
     * to 20 ms.
     */
    public void setSleepTime(float fps) {
        sleepTime = (int) (baseSleepTime / fps);
    }

    @Override
    public void run() {
        final int id = loopId.incrementAndGet();
        while ((playing || reverse) && id == loopId.get()) {
            if (reverse) {
                try {
                    // The index moves only when the frame was drawn, so a frame that is not
                    // decoded yet is tried again on the next tick.
                    if (loadFrame()) {
                        // Java's % keeps the sign, so stepping back from 0 gives -1, which is then
                        // moved to the last index.
                        frameIndex = (frameIndex - 1) % sticker.frames.size();
                        if (frameIndex < 0) {
                            frameIndex += sticker.frames.size();
                        }
                    }
                } catch (Exception e) {
                    Log.e("FxStickerView", "redraw: 位图为空或释放了");
                }
            } else {
                try {
                    if (loadFrame()) {
                        frameIndex = (frameIndex + 1) % sticker.frames.size();
                    }
                } catch (Exception e) {
                    Log.e("FxStickerView", "redraw: 位图为空或释放了");
                }
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for a cache window around frame 0, then tries to show it; if frame 0 is not cached yet,
     * the previous index is restored.
     */
    public void rewind() {
        try {
            if (frameIndex == 0) return;
            requestFrame(0);
            int fi = frameIndex;
            frameIndex = 0;
            if (!loadFrame()) {
                frameIndex = fi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadCurrentFrameAsync() {
        ThreadUtil.runBackground(() -> loadCurrentFrameRetry());
    }

    /**
     * Makes up to three attempts, with c going 2, 1, 0, -1 and a 5 ms pause after each of the
     * first two failures, then restores the previous index.
     */
    private void loadCurrentFrameRetry() {
        try {
            requestFrame(0);
            int fi = frameIndex;
            frameIndex = 0;
            int c = 2;
            while (!loadFrame()) {
                c -= 1;
                if (c < 0) {
                    frameIndex = fi;
                    break;
                }
                Thread.sleep(5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurrentTime(float curTime) {
        seekToTime(curTime, 2);
    }

    public void seekToTime(float curTime, int retry) {
        if (sticker == null || sticker.frames == null || sticker.frames.size() == 0) return;
        // Maps time to a frame by its share of getDurationUs. For a 2 s sticker with 48 frames,
        // 500000 gives 0.25 × 48 = 12.
        int index = (int) (curTime / getDurationUs() * sticker.frames.size());
        try {
            // Skips reloading when the target frame is already shown and still cached.
            if (frameIndex == index && BitmapCache.getInstance().get(sticker.frames.get(index)) != null) {
                return;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        frameIndex = index;
        try {
            // retry is the total number of attempts: with 2, loadFrame runs at most twice, with no
            // pause between them.
            while (!loadFrame() && --retry > 0) {
            }
        } catch (Exception e) {
            Log.e("FxStickerView", "redraw: redraw failed");
        }
    }

    public long getDurationUs() {
        // Converts seconds to microseconds; returns 1 when there is no sticker.
        return sticker != null ? (long) (sticker.duration * 1000000F) : 1;
    }

    /**
     * The index is used as given, and a failed load is only logged.
     */
    public void setCurrentItem(int index) {
        if (sticker == null || sticker.frames == null || sticker.frames.size() == 0) return;
        frameIndex = index;
        try {
            loadFrame();
        } catch (Exception e) {
            Log.e("FxStickerView", "redraw: 位图为空或释放了");
        }
    }

    /**
     * Returns true only when the frame at frameIndex was cached and copied into frameBitmap. The
     * neighbour request is enqueued before the cache check, so a miss still asks the worker to
     * decode the window.
     */
    private boolean loadFrame() throws Exception {
        if (sticker.frames != null && sticker.frames.size() != 0) {
            String key = sticker.frames.get(frameIndex);
            CachedBitmap rb = BitmapCache.getInstance().get(key);
            if (!reverse) {
                requestNextFrame();
            } else {
                requestPreviousFrame();
            }
            if (rb == null) {
                return false;
            }
            synchronized (lock) {
                if (rb == null) {
                    Log.e("FxStickerView", "redraw: rb==null");
                    return false;
                } else {
                    // removeOwner and clear synchronize on rb, so holding rb here keeps them from
                    // recycling the bitmap during the copy.
                    synchronized (rb) {
                        Bitmap bitmap = rb.getBitmap();
                        if (bitmap == null || bitmap.isRecycled()) {
                            Log.e("FxStickerView", "bitmap recycled");
                            return false;
                        } else {
                            // The buffer is reallocated only when the frame size changes. The old
                            // buffer is recycled in onDraw, after the new one has been drawn.
                            if (frameBitmap == null || sourceWidth != bitmap.getWidth() || sourceHeight != bitmap.getHeight()) {
                                previousBitmap = frameBitmap;
                                int width = bitmap.getWidth(), height = bitmap.getHeight();
                                try {
                                    frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                } catch (OutOfMemoryError e) {
                                    // If allocation fails, a buffer with each side at a quarter is
                                    // tried, so 800x600 becomes 200x150; drawBitmap below scales
                                    // the frame down into it.
                                    int newWidth = (int) (width / 4F), newHeight = (int) (height / 4F);
                                    try {
                                        frameBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                                    } catch (OutOfMemoryError e2) {
                                        return false;
                                    }
                                }
                                frameCanvas = new Canvas(frameBitmap);
                                sourceWidth = width;
                                sourceHeight = height;
                                needsMatrixUpdate = true;
                            }
                            // Clears to transparent so the previous frame does not show through
                            // transparent pixels of the new one.
                            frameCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                            try {
                                frameCanvas.drawBitmap(bitmap, null, new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()), null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
            // postInvalidate is used because playback and seeking call this off the UI thread.
            postInvalidate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The modulo keeps non-negative indexes in range. A newer request for the same sticker
     * replaces one that is still queued.
     */
    public void requestFrame(int index) {
        index = index % sticker.frames.size();
        FrameRequest fm = new FrameRequest(sticker.stickerId, sticker.frames, index);
        fm.decodeFlag = sticker.decodeFlag;
        BitmapCache.getInstance().enqueue(fm);
    }

    public void requestNextFrame() {
        int index = (frameIndex + 1) % sticker.frames.size();
        FrameRequest fm = new FrameRequest(sticker.stickerId, sticker.frames, index);
        fm.decodeFlag = sticker.decodeFlag;
        BitmapCache.getInstance().enqueue(fm);
    }

    public void requestPreviousFrame() {
        int index = (frameIndex - 1) % sticker.frames.size();
        if (index < 0) {
            index += sticker.frames.size();
        }
        FrameRequest fm = new FrameRequest(sticker.stickerId, sticker.frames, index);
        fm.decodeFlag = sticker.decodeFlag;
        BitmapCache.getInstance().enqueue(fm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (lock) {
            if (frameBitmap == null || frameBitmap.isRecycled()
                    || frameBitmap.getWidth() * frameBitmap.getHeight() == 0) return;
            try {
                if (needsMatrixUpdate) {
                    needsMatrixUpdate = false;
                    matrix.reset();
                    float sx = viewWidth * 1F / frameBitmap.getWidth();
                    float sy = viewHeight * 1F / frameBitmap.getHeight();
                    matrix.setScale(sx, sy);
                    matrix.postScale(flipX ? -1 : 1, flipY ? -1 : 1,
                            viewWidth / 2F, viewHeight / 2F);
                }
                canvas.drawBitmap(frameBitmap, matrix, null);
                if (previousBitmap != null && !previousBitmap.isRecycled()) {
                    previousBitmap.recycle();
                    previousBitmap = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posting applies the change on the UI thread, where onDraw reads these fields.
     */
    public void setSize(int width, int height) {
        post(() -> applySize(width, height));
    }

    private void applySize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        needsMatrixUpdate = true;
        invalidate();
    }

    /**
     * Each call toggles the flip, so two calls restore the original orientation.
     */
    public void flipVertical() {
        post(() -> applyFlipVertical());
    }

    private void applyFlipVertical() {
        flipY = !flipY;
        needsMatrixUpdate = true;
        invalidate();
    }

    public void flipHorizontal() {
        post(() -> applyFlipHorizontal());
    }

    private void applyFlipHorizontal() {
        flipX = !flipX;
        needsMatrixUpdate = true;
        invalidate();
    }

    /**
     * Clearing the flags first lets the playback loop exit. The buffer is recycled under the same
     * lock that loadFrame and onDraw hold, and then this sticker's claim on each of its frame
     * paths is released.
     */
    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
        synchronized (lock) {
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
        }
        if (sticker != null) {
            BitmapCache.getInstance().releaseAll(sticker.stickerId, sticker.frames);
        }
    }

}
