/*
 * Draws a loading image revealed as a clockwise pie slice in proportion to a progress fraction
 * from 0 to 1, and mirrors the value as a whole number into an optional TextView. Progress comes
 * from a ProgressAnimation that calls setProgress, or from outside callers. setProgress accepts
 * only increases, and startProgress is where the value is reset to zero. The slice is composed in
 * an off-screen buffer that is reused across draws.
 */
package com.prilaren.textedit.common.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.prilaren.textedit.ResourceIds;
import com.prilaren.texteditassist.bitmap.ProgressAnimation;
import com.prilaren.texteditassist.bitmap.RandomUtils;

public class HTCircleProgressView extends View {

    private Bitmap loadingBitmap;
    private Paint paint;
    private RectF arcRect;
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private Rect srcRect;
    private Xfermode xfermode;

    /**
     * When true, startProgress skips the animation and progress advances only through external
     * setProgress calls.
     */
    public boolean manualProgress = false;
    private float baseProgress;
    private float progress;
    private TextView progressText;
    private ProgressAnimation animation;
    private long durationMillis = 3000;
    /**
     * Chosen per instance by randomBetween with bounds 0.6 and 0.9, and passed to the animation as
     * its upper bound.
     */
    private float maxAutoProgress = RandomUtils.randomBetween(0.6f, 0.9f);
    private boolean animating;

    public HTCircleProgressView(Context context) {
        this(context, null);
    }

    public HTCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        loadingBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.loading_2);
        progress = 0;
        baseProgress = 0;

        // The animation feeds its values into setProgress, so they pass the same increase-only
        // check as external calls.
        animation = new ProgressAnimation(durationMillis, maxAutoProgress, this::setProgress);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Skipped until layout has given the view a size, since the buffer is created at that
        // size.
        if (width > 0 && height > 0) {
            if (loadingBitmap != null) {
                try {
                    Bitmap bitmap = drawProgress(width, height, loadingBitmap, progress);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, 0, 0, paint);
                    }
                } catch (Throwable t) {
                    Log.e("CircleProgressView", "onDraw: ", t);
                }
            }
            if (progressText != null) {
                // Truncated, not rounded: 0.456 shows as 45.
                String progressValue = (int) (progress * 100) + "";
                progressText.setText(progressValue);
            }
        }
    }

    // Masks the bitmap to a pie slice covering the given progress, starting at 12 o'clock.
    private Bitmap drawProgress(int width, int height, Bitmap bitmap, float progress) {
        // Created once at the first drawn size and then reused.
        if (buffer == null) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if (bufferCanvas == null) {
            bufferCanvas = new Canvas(buffer);
        } else {
            // Later frames clear the previous slice; a new bitmap starts transparent, so the first
            // frame needs no clear.
            bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        if (srcRect == null) {
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        if (arcRect==null){
            arcRect = new RectF(0, 0, width, height);
        }
        // Starts at -90° (12 o'clock) and sweeps clockwise 360 × progress degrees, e.g. 0.25 gives
        // a 90° quarter; useCenter true closes the arc into a wedge.
        bufferCanvas.drawArc(arcRect, -90, 360 * progress, true, paint);
        if (xfermode == null) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        }
        // SRC_IN keeps the bitmap only where the wedge was painted. The mode is removed afterwards
        // so that onDraw's plain drawBitmap with the same paint is unaffected.
        paint.setXfermode(xfermode);
        // The whole source image is scaled to the view's bounds.
        bufferCanvas.drawBitmap(bitmap, srcRect, arcRect, paint);
        paint.setXfermode(null);

        return buffer;
    }

    public void setProgress(float progress) {
        // Values not above the current one are ignored, so the ring never steps back; values above
        // 1 are clamped, e.g. 1.4 stores 1.0.
        if (progress <= this.progress) {
            return;
        }
        this.progress = progress;
        if (progress > 1f) {
            this.progress = 1f;
        }
        // postInvalidate schedules the redraw and may be called from any thread.
        postInvalidate();
    }

    public void setTvProgress(TextView textView) {
        progressText = textView;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public float getMaxAutoProgress() {
        return maxAutoProgress;
    }

    public void setMaxAutoProgress(float maxProgress) {
        maxAutoProgress = maxProgress;
        if (animation != null) {
            animation.setMaxProgress(maxProgress);
        }
    }

    public void startProgress() {
        // The direct reset bypasses setProgress's increase-only check, which lets a new run start
        // from zero.
        progress = 0;
        if (animation != null && !manualProgress) {
            startAnimation(animation);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding the view stops any running progress animation.
        if (visibility != View.VISIBLE) {
            clearAnimation();
        }
        super.setVisibility(visibility);
    }
}
