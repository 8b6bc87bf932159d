package com.prilaren.xefx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A sticker's bar on the timeline: a coloured strip holding the sticker's cover once per loop of
 * the sticker, outlined in white while selected.
 */
public class StickerBarView extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final Rect imageRect = new Rect();
    private Bitmap stickerImage;
    private String imagePath;
    private float loopTime = 1f;
    private boolean selected;

    public StickerBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    // colour as "#RRGGBB"; an unreadable value keeps the previous colour
    public void setBarColor(String color) {
        try {
            barPaint.setColor(Color.parseColor(color));
        } catch (RuntimeException e) {
            return;
        }
        invalidate();
    }

    // local path of the sticker's cover; decoded once per path
    public void setStickerImage(String path) {
        if (path == null || path.equals(imagePath)) return;
        imagePath = path;
        stickerImage = BitmapFactory.decodeFile(path);
        invalidate();
    }

    // how many times the sticker plays over the bar's length
    public void setLoopTime(float loopTime) {
        this.loopTime = loopTime;
        invalidate();
    }

    public void setSelect(boolean select) {
        this.selected = select;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 5f;
        barRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(barRect, radius, radius, barPaint);
        if (stickerImage != null && loopTime > 0) {
            // one cover at the start of each loop
            float loopWidth = getWidth() / loopTime;
            int size = getHeight() - 4;
            for (float x = 0; x < getWidth(); x += Math.max(loopWidth, size)) {
                imageRect.set((int) x + 2, 2, (int) x + 2 + size, 2 + size);
                canvas.drawBitmap(stickerImage, null, imageRect, null);
            }
        }
        if (selected) {
            canvas.drawRoundRect(barRect, radius, radius, borderPaint);
        }
    }
}
