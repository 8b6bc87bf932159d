/*
 * Base container for image effects: applyEffect records the target size and stacks up to four
 * stretched bitmap overlays taken from a ViewEffectBean. Subclasses call it first, then add their
 * own text views, and override refresh to update that text. Their refresh is gated on the measured
 * and detached flags and on lastRefreshTime, which this class keeps in step with measuring and
 * window attachment. formatDate renders the current time with a pattern for that text.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaren.xefx.bean.ViewEffectBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EffectImageView extends RelativeLayout {
    /**
     * Set true by the first measure pass; subclasses skip refresh until then.
     */
    protected boolean measured;             //标记是否已经调用onMeasure方法
    /**
     * Starts true, so subclass refresh does nothing until the view is attached to a window.
     */
    protected boolean detached = true;      //detached from window or not
    protected ImageView topDecorView;       //顶部贴纸
    protected ImageView bottomDecorView;    //底部贴纸
    /**
     * Shared throttle timestamp in milliseconds for subclass refresh. It starts at 0, so the first
     * refresh passes.
     */
    protected long lastRefreshTime;         //上次刷新时间
    private int viewWidth;
    private int viewHeight;

    public EffectImageView(Context context) {
        super(context);
    }

    public EffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return 宽高都match_parent大小的layout_params
     */
    public LayoutParams getMatchParentParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measured = true;
    }

    public void applyEffect(ViewEffectBean viewEffectBean, int width, int height) {
        // The size is stored even when the bean is null, so getViewWidth and getViewHeight reflect
        // the last call either way.
        this.viewWidth = width;
        this.viewHeight = height;
        if (viewEffectBean == null) {
            return;
        }
        //顶部素材
        Bitmap topDecor = viewEffectBean.getTopDecor(width, height);
        // Each call adds new image views without removing earlier ones, so a second call stacks
        // duplicates.
        if (topDecor != null) {
            topDecorView = new ImageView(getContext());
            topDecorView.setImageBitmap(topDecor);
            // FIT_XY stretches the bitmap to the given width. With wrap_content, the height
            // follows the bitmap's own height.
            topDecorView.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_TOP);
            topDecorView.setLayoutParams(params);
            addView(topDecorView, params);
        }
        //底部素材
        Bitmap bottomDecor = viewEffectBean.getBottomDecor(width, height);
        if (bottomDecor != null) {
            bottomDecorView = new ImageView(getContext());
            bottomDecorView.setScaleType(ImageView.ScaleType.FIT_XY);
            bottomDecorView.setImageBitmap(bottomDecor);
            LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            bottomDecorView.setLayoutParams(params);
            addView(bottomDecorView, params);
        }
        //左侧素材
        Bitmap leftDecor = viewEffectBean.getLeftDecor(width, height);
        if (leftDecor != null) {
            ImageView leftDecorView = new ImageView(getContext());
            leftDecorView.setScaleType(ImageView.ScaleType.FIT_XY);
            leftDecorView.setImageBitmap(leftDecor);
            // The left strip is the mirror case: fixed height, with the width taken from the
            // bitmap.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_TOP);
            leftDecorView.setLayoutParams(params);
            addView(leftDecorView, params);
        }
        //中间全屏素材
        Bitmap fullScreenDecor = viewEffectBean.getFullScreenDecor(width, height);
        // Added last, so it draws above the other overlays, since children draw in the order they
        // were added.
        if (fullScreenDecor != null) {
            ImageView fullScreenDecorView = new ImageView(getContext());
            fullScreenDecorView.setScaleType(ImageView.ScaleType.FIT_XY);
            fullScreenDecorView.setImageBitmap(fullScreenDecor);
            LayoutParams params = new LayoutParams(width, height);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_TOP);
            fullScreenDecorView.setLayoutParams(params);
            addView(fullScreenDecorView, params);
        }
    }

    //由子类实现具体的刷新逻辑
    public void refresh() {

    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    protected String formatDate(String pattern) {
        return formatDate(pattern, null);
    }

    protected String formatDate(String pattern, Locale locale) {
        // A null locale means the device default. A new formatter is built on each call and
        // formats the moment of the call.
        SimpleDateFormat sdf = locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
        return sdf.format(new Date());
    }

    @Override
    protected void onAttachedToWindow() {
        // Subclass refresh checks this flag before posting any update.
        detached = false;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        super.onDetachedFromWindow();
    }
}
