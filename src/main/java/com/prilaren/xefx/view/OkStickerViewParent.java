/*
 * A FrameLayout whose drawing is unchanged. Each of its four draw overrides logs the view size,
 * the canvas size and the canvas hash, then calls the FrameLayout method. This lets the canvas
 * used at each stage be compared with the sizes OkStickerView logs for its own children.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prilaren.utils.LogUtils;

public class OkStickerViewParent extends FrameLayout {

    public OkStickerViewParent(Context context) {
        super(context);
    }

    public OkStickerViewParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OkStickerViewParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // A canvas size that differs from the view size, or a hash that changes between stages,
        // shows that a stage is drawing into a different target.
        int width = getWidth();
        int height = getHeight();
        int cWidth = canvas.getWidth();
        int cHeight = canvas.getHeight();
        LogUtils.log("OkStickerViewParent", "drawChild: " + canvas.hashCode() + "," + width + "," + height + "," + cWidth + "," + cHeight);
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int cWidth = canvas.getWidth();
        int cHeight = canvas.getHeight();
        LogUtils.log("OkStickerViewParent", "onDraw: " + canvas.hashCode() + "," + width + "," + height + "," + cWidth + "," + cHeight);
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int cWidth = canvas.getWidth();
        int cHeight = canvas.getHeight();
        LogUtils.log("OkStickerViewParent", "dispatchDraw: " + canvas.hashCode() + "," + width + "," + height + "," + cWidth + "," + cHeight);
        super.dispatchDraw(canvas);
    }

    /**
     * Only logging is added; the default order of draw, onDraw, dispatchDraw and drawChild is left
     * as it is.
     */
    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int cWidth = canvas.getWidth();
        int cHeight = canvas.getHeight();
        LogUtils.log("OkStickerViewParent", "draw: " + canvas.hashCode() + "," + width + "," + height + "," + cWidth + "," + cHeight);
        super.draw(canvas);
    }
}
