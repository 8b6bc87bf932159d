/*
 * A ring-shaped progress indicator. It draws a full track circle, a progress arc that starts at
 * the top and sweeps clockwise in proportion to progress out of maxProgress, and optionally a
 * percentage label and a filled background. Sizes and colors are read once from styled attributes
 * in the constructor and turned into paints. setProgress stores the value and schedules a redraw,
 * and onDraw works out the geometry again from the current size on every pass.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prilaren.xefx.ResourceIds;
import com.prilaren.xefx.util.ScreenUtil;

public class ProgressView extends View {

    /**
     * Progress equal to this value draws a full circle.
     */
    private int maxProgress = 100;

    private int fillColor;
    private int trackColor;
    private int progressColor;

    private float radius;
    private float strokeWidth;
    private float arcRadius;

    private Paint trackPaint;
    private Paint fillPaint;
    private Paint progressPaint;
    private Paint textPaint;

    private int progress;

    private int centerX;
    private int centerY;

    private boolean showText;

    private float textWidth;
    private float textHeight;

    private float backgroundSize;

    private boolean roundRect = false;
    private boolean circular = false;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Each attribute falls back to the default beside it when the layout does not set it.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.Styleable.TasksCompletedView, 0, 0);
        radius = typedArray.getDimension(1, ScreenUtil.dpToPx(22f));
        backgroundSize = typedArray.getDimension(6, ScreenUtil.dpToPx(70f));
        strokeWidth = typedArray.getDimension(7, 10);
        fillColor = typedArray.getColor(0, 0xFFFFFFFF);
        progressColor = typedArray.getColor(3, 0xFF588CDF);
        trackColor = typedArray.getColor(2, 0xFFD0CDD0);
        showText = typedArray.getBoolean(5, false);

        // If this attribute cannot be read as a dimension, the exception is dropped and the value
        // stays 0.
        try {
            arcRadius = typedArray.getDimension(4, 0);
        } catch (UnsupportedOperationException e) {
        }

        // A zero ring radius puts the stroke's center line just outside the inner radius; for
        // example, radius 60 and stroke 10 give 65.
        arcRadius = arcRadius == 0 ? (radius + strokeWidth / 2) : arcRadius;
        typedArray.recycle();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        // The text paint exists only when text is shown. Its size is half the radius, and
        // textHeight is the font's line height rounded up.
        if (showText) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(progressColor);
            textPaint.setTextSize(radius / 2);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // A background fill is drawn only when one of these flags is set. The rounded square has
        // side backgroundSize and a corner radius of 20% of it; for example, 70 gives 14.
        if (roundRect) {
            // The same offset, taken from the width, is used for both axes.
            int rectSize = (int) ((getWidth() - backgroundSize) / 2);
            RectF fillRect = new RectF(rectSize, rectSize, (int) (rectSize + backgroundSize),
                    (int) (rectSize + backgroundSize));
            canvas.drawRoundRect(fillRect, (int) (backgroundSize * 0.2f), (int) (backgroundSize * 0.2f), fillPaint);
        } else if (circular) {
            canvas.drawCircle(centerX, centerY, radius - 8, fillPaint);
        }

        // The track fills the square around the center whose half side is arcRadius.
        RectF pRect = new RectF();
        pRect.left = centerX - arcRadius;
        pRect.top = centerY - arcRadius;
        pRect.right = centerX - arcRadius + arcRadius * 2;
        pRect.bottom = centerY - arcRadius + arcRadius * 2;
        canvas.drawArc(pRect, 0, 360, false, trackPaint);

        if (progress >= 0) {
            RectF rectF = new RectF();
            rectF.left = centerX - arcRadius;
            rectF.top = centerY - arcRadius;
            rectF.right = centerX - arcRadius + arcRadius * 2;
            rectF.bottom = centerY - arcRadius + arcRadius * 2;
            // The sweep starts at -90 degrees, the top, and goes clockwise; for example, 25 of 100
            // sweeps 90 degrees to the right side. Negative progress draws neither the arc nor the
            // text.
            canvas.drawArc(rectF, -90, ((float) progress / (float) maxProgress) * 360, false, progressPaint);

            if (showText) {
                String progressStrs = progress + "%";
                textWidth = textPaint.measureText(progressStrs, 0, progressStrs.length());
                // The text is centered horizontally, with its baseline a quarter of the line
                // height below the center.
                canvas.drawText(progressStrs, centerX - textWidth / 2, centerY + textHeight / 4, textPaint);
            }
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate lets this method be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Returns the maximum, not the current progress.
     */
    public long getTotalProgress() {
        return maxProgress;
    }

}
