/*
 * Fits one text string into a square box by shrinking the font size until it neither overflows the
 * height nor soft-wraps, then sizes the view to the text plus padding. Each relayout builds
 * StaticLayouts, records textWidth, textHeight and textBounds, and hands the final layout to
 * subclasses through onLayoutComputed. The new size is applied to the layout params on a posted
 * call, which notifies the LayoutListener before and after. Animation timing is shared through
 * progress: start runs a ValueAnimator that only triggers redraws, and getLocalTime advances
 * progress from wall-clock time scaled by speed. Alternatively, setProgress sets progress
 * directly.
 */
package com.prilaren.xefx.view.animtext;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

public class AnimateTextView
        extends View
{
    protected float textSize;
    /**
     * Set to true by setTextColor; nothing shown here resets it.
     */
    public boolean dirty ;//文字颜色已更改
    protected long duration = 4000; //单位:ms
    /**
     * 相应地调整duration
     */
    private float speed = 1.0f;

    protected int backgroundColor = Color.parseColor("#00000000");

    protected int textColor = Color.WHITE;

    protected String text = "";
    protected float padding;
    private float basePadding;

// ========================== properties and getter & setter ============================ //

    protected float minPadding;

    /**
     * getLocalTime reads this to choose between advancing progress from the clock and returning
     * the stored progress.
     */
    protected volatile boolean running; //判断动画viewFrame是否正在执行
    /**
     * A value of -1 means no running frame has been timed yet, so the next getLocalTime call
     * measures zero elapsed time.
     */
    private long startTime = -1; //在getLocalTime中赋值
    protected float progress;
    /**
     * Fraction of one cycle in the range 0 to 1; getLocalTime wraps it back to 0 once it passes 1.
     */
    protected float accumulatedProgress = 0.0f;
    private boolean unusedFlag = true;

    private boolean textChanged = false;

    private ProgressListener listener;

    protected float viewWidth;
    protected float viewHeight;
    protected float textWidth;
    protected float textHeight;
    protected Typeface typeface;

    protected TextPaint textPaint;

    /**
     * Field initializers run before the constructor body, so initState already sees this default
     * box of half the screen width. Both sides use widthPixels, which makes the default box
     * square.
     */
    private float sizeWidth = this.getResources().getDisplayMetrics().widthPixels / 2.0f;
    private float sizeHeight = this.getResources().getDisplayMetrics().widthPixels / 2.0f;

    public interface ProgressListener {
        void onProgress(float progress);
    }

    protected String fallbackText;

    protected RectF textBounds;
    protected PointF textOffset;
    protected int[] colors;

    protected Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public String getText() {
        return text;
    }

    public String getOriginalText() {
        return originalText;
    }

    private String originalText="";
    private int stickerId = -1;

    public void setAlignStyle(Layout.Alignment alignment) {
        this.alignment = alignment;
        relayout();
    }

    public Layout.Alignment getAlignStyle() {
        return alignment;
    }

    /**
     * The IllegalStateException is caught and printed so that a failed measure pass does not crash
     * the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }catch (IllegalStateException ise){
            ise.printStackTrace();
        }
    }

    /**
     * Left empty because this View lays out no children.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * The animator is released and both listeners dropped before detaching, so no later frame or
     * posted layout call reaches an outside listener.
     */
    @Override
    protected void onDetachedFromWindow() {
        release();
        this.listener = null;
        this.layoutListener = null;
        super.onDetachedFromWindow();
    }

    private ValueAnimator animator;

    /**
     * Calling stop first ensures only one animator ticks at a time. The 0 to Integer.MAX_VALUE
     * range over Integer.MAX_VALUE ms serves as an effectively endless tick. Its value is never
     * read; each frame only calls onAnimationUpdate.
     */
    public void start(){
        stop();
        running = true;
        animator = ValueAnimator.ofInt(0,Integer.MAX_VALUE);
        animator.setDuration(Integer.MAX_VALUE);
        animator.addUpdateListener(animation -> onAnimationUpdate(animation));
        animator.start();
    }

    /**
     * The listener receives progress as it stands now. Drawing code may later change it through
     * getLocalTime during the redraw requested here.
     */
    private void onAnimationUpdate(ValueAnimator animation)
    {
        invalidate();
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * Unlike release, this also resets startTime, so time spent stopped is not counted as elapsed
     * when start runs again.
     */
    public void stop()
    {
        //关闭任务
        running = false;
        startTime = -1;

        if (animator != null)
        {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator = null;
        }
    }

    public void release()
    {
        running = false;
        if (animator != null)
        {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator = null;
        }
    }

    public void setListener(ProgressListener listener)
    {
        this.listener = listener;
    }

    public AnimateTextView(final Context context, @Nullable final AttributeSet attrs)
    {
        super(context, attrs);
        initState();
    }

    /**
     * A null typeface is ignored, so initState's setFont(this.typeface) does nothing unless onInit
     * assigned one. Relayout waits for initialized because initState runs relayout itself.
     */
    public void setFont(Typeface typeface)
    {
        if(typeface == null) return;
        this.typeface = typeface;
        textPaint.setTypeface(typeface);
        onFontChanged(typeface);
        if(initialized){
            relayout();
        }
    }

    private LayoutListener layoutListener;
    public void setLayoutListener(LayoutListener layoutListener)
    {
        this.layoutListener = layoutListener;
    }

    public int getStickerId() {
        return stickerId;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    protected void onFontChanged(Typeface typeface){
    }

    /**
     * Example: a duration of 4000 ms at speed 2 gives 2000 ms.
     */
    public long getScaledDuration()
    {
        return (long)((float)duration / speed);
    }

    public void setSpeed(float speed)
    {
        this.speed = speed;
    }

    public float getSpeed()
    {
        return this.speed;
    }

    /**
     * Letter spacing is set in ems and grows with size; for example, 30 px gives 0.02 em. It is
     * applied only on API 21 and above.
     */
    protected void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            textPaint.setLetterSpacing(textSize / 1500f);
        }
    }

    /**
     * Null or blank input is ignored and the previous text is kept. Both text and originalText are
     * updated, so subclasses can change text while originalText keeps the caller's string.
     */
    public void setText(String text)
    {
        if (text == null || text.trim().length() == 0){
            return;
        }
        this.text = text;
        originalText=text;
        this.textChanged = true;
        relayout();
    }

    /**
     * The first color becomes the text color. A null or empty array is still stored, but the
     * current color is left unchanged.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        if(colors != null && colors.length > 0){
            setTextColor(colors[0]);
        }
    }

    public int[] getColors() {
        return colors;
    }

    public void setTextColor(int color)
    {
        textColor = color;
        textPaint.setColor(color);
        this.dirty = true;
        invalidate();
    }

    public boolean isRunning() {
        return this.running;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public Typeface getFont() {
        return this.typeface;
    }

    /**
     * Only the field is stored; View's own background is not touched and no redraw is requested.
     */
    public void setBackgroundColor(int color)
    {
        this.backgroundColor = color;
    }

    public AnimateTextView(Context context)
    {
        super(context);
        initState();
    }

    /**
     * Example: on a 1080 px wide screen with ratio 2, the size becomes 2160, the scale becomes
     * 0.5, and X and Y become -1080 * 0.5 = -540.
     */
    public void setSizeRatio(float ratio){
        float width = this.getResources().getDisplayMetrics().widthPixels;
        setSize(width * ratio);
        float factor = 1/ratio;
        this.setScaleX(factor);
        this.setScaleY(factor);
        this.setX(-width * ((ratio - 1)/2f));
        this.setY(-width * ((ratio - 1)/2f));
    }

    /**
     * Width and height are set to the same value, so the fitting box is always a square.
     */
    public void setSize(float size){
        sizeWidth = size;
        sizeHeight = size;
        viewWidth = size;
        viewHeight = size;
        if(initialized)
            relayout();
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    private boolean initialized;
    float scaleRatio = 0.8f;

    protected boolean layoutEnabled = true;

    /**
     * The paint must exist before onInit and the default setters run. When a subclass overrides
     * onInit, it runs during the superclass constructor, before the subclass's own field
     * initializers. initialized is set last so that setters called here do not trigger extra
     * relayouts.
     */
    private void initState()
    {
        //viewport
        viewWidth = sizeWidth;
        viewHeight = sizeHeight;

        //padding
        padding = 10f * getResources().getDisplayMetrics().density;
        basePadding = minPadding = padding;

        // paint
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        onInit();

        //default properties
        setFont(this.typeface);
        setTextColor(textColor);
        setBackgroundColor(backgroundColor);
        relayout();

        initialized=true;

    }

    protected void onInit() {
    }

    /**
     * When layout is disabled, subclasses receive a null layout and the size notification is still
     * posted.
     */
    protected void relayout() {
        if(!layoutEnabled){
            onLayoutComputed((StaticLayout) null);
            scheduleLayoutNotify();
            return;
        }

        //适应宽度的同时，适应高度 ：在宽度和高度两个维度上缩放
        viewWidth = sizeWidth;
        viewHeight = sizeHeight;
        // Each pass starts again from 30 sp, so shrinking from an earlier relayout does not carry
        // over.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,30,getResources().getDisplayMetrics());
        float desireWidth = sizeWidth;
        float desireHeight = sizeHeight;

        setTextSize(textSize);

        // The wrap width is the box minus padding on both sides; for example, 540 - 2 * 30 = 480.
        int width = Math.max(0,(int) (desireWidth - padding * 2));
        StaticLayout measureLayout = new StaticLayout(text, textPaint, width, this.alignment, 1f, 0.f, false);

        int height = measureLayout.getLineBottom(measureLayout.getLineCount() - 1) - measureLayout.getLineTop(0);

        desireHeight -= padding * 2;

        {
            int maxRetry = 3;
            int retry = maxRetry;
            float tempTextSize = textSize;
            // Each try moves 60% of the way toward the linearly scaled size, for at most 3 tries.
            // Example: with size 90, height 800 and a limit of 480, temp is 90 * 480 / 800 = 54,
            // and the new size is (90 - 54) * 0.4 + 54 = 68.4.
            while(height > desireHeight && retry-- > 0){
                tempTextSize = textSize * desireHeight / height;  //这算法基于线性缩放的假设，此处需要多迭代几次才能正确
                textSize = (textSize - tempTextSize) * 0.4f + tempTextSize;
                setTextSize(textSize);
                int measureWidth = Math.max(0,(int) (desireWidth - padding * 2));
                measureLayout = new StaticLayout(text, textPaint, measureWidth, this.alignment, 1f, 0.f, false);
                height = measureLayout.getLineBottom(measureLayout.getLineCount() - 1) - measureLayout.getLineTop(0);
            }
            // A layout without soft wraps has exactly one line more than the number of newlines,
            // so the size drops 1 px per pass until that holds. The loop is skipped when the
            // available width is zero.
            while(width > 0 && measureLayout.getLineCount() != countLines(text) + 1){
                textSize = textSize - 1.f; //逐步缩小字号，直到没有自动换行
                setTextSize(textSize);
                int measureWidth = Math.max(0,(int) (desireWidth - padding * 2));
                measureLayout = new StaticLayout(text, textPaint, measureWidth, this.alignment, 1f, 0.f, false);
                height = measureLayout.getLineBottom(measureLayout.getLineCount() - 1) - measureLayout.getLineTop(0);
            }
            // tempTextSize is the last linear estimate from the first loop, or the starting 30 sp
            // if that loop never ran.
            if(height > desireHeight){
                setTextSize(tempTextSize); //最后仍然超出画框高度的情况，直接使用上次缩放超出最少的字体
                int measureWidth = Math.max(0,(int) (desireWidth - padding * 2));
                measureLayout = new StaticLayout(text, textPaint, measureWidth, this.alignment, 1f, 0.f, false);
                height = measureLayout.getLineBottom(measureLayout.getLineCount() - 1) - measureLayout.getLineTop(0);
            }

            // to get the left & right side (not the width/stride!)
            float lineLeft = 2147483647f;
            float lineRight = 0;
            for (int i = 0; i < measureLayout.getLineCount(); i++)
            {
                if (measureLayout.getLineLeft(i) < lineLeft) {
                    lineLeft = measureLayout.getLineLeft(i);
                }
                if (measureLayout.getLineRight(i) > lineRight) {
                    lineRight = measureLayout.getLineRight(i);
                }
            }

            this.textWidth = lineRight - lineLeft + 1;
            int measureWidth = Math.max(0,(int) (desireWidth - padding * 2));
            // Height is taken from a layout at the full padded box width rather than at the
            // narrower measured text width.
            measureLayout = new StaticLayout(text, textPaint, measureWidth, this.alignment, 1f, 0.f, false);
            textHeight = measureLayout.getHeight();

            viewWidth = textWidth + 2 * padding;
            viewHeight = textHeight + 2 * padding;
        }

        // create the layout again with the measured text width
        int measureWidth = (int)(textWidth);
        StaticLayout renderLayout = new StaticLayout(text, textPaint, measureWidth, this.alignment, 1f, 0.f, false);
        float lineLeft = 2147483647f;
        float lineRight = 0;
        for (int i = 0; i < renderLayout.getLineCount(); i++)
        {
            if (renderLayout.getLineLeft(i) < lineLeft) {
                lineLeft = renderLayout.getLineLeft(i);
            }
            if (renderLayout.getLineRight(i) > lineRight) {
                lineRight = renderLayout.getLineRight(i);
            }
        }
        textOffset = new PointF(padding, padding);
        textBounds = new RectF(
                lineLeft + textOffset.x,
                renderLayout.getLineTop(0) + textOffset.y,
                lineRight + textOffset.x,
                renderLayout.getLineBottom(renderLayout.getLineCount() - 1) + textOffset.y
                );


        onLayoutComputed(renderLayout);

        // Deferred with post, so the layout params are updated on a later main-thread pass rather
        // than inside this call.
        scheduleLayoutNotify();
    }

    private void scheduleLayoutNotify() {
        post(this::notifyLayoutChanged);
    }

    /**
     * onSizeMeasured receives the old param size and onSizeChanged the new one. Layout params must
     * be set on the view by the time this runs.
     */
    private void notifyLayoutChanged() {
        if (layoutListener != null){
            layoutListener.onSizeMeasured(this, getLayoutParams().width, getLayoutParams().height);
        }
        this.getLayoutParams().width = (int) viewWidth;
        this.getLayoutParams().height = (int) viewHeight;
        this.setLayoutParams(this.getLayoutParams());
        if (layoutListener != null){
            layoutListener.onSizeChanged(this, getLayoutParams().width, getLayoutParams().height);
        }
        this.invalidate();
    }

    protected void onLayoutComputed(StaticLayout renderLayout) {
    }

    /**
     * Counts only '\n'; for example, "a\nb" gives 1.
     */
    protected int countLines(String text){
        int count = 0;
        for(int i = 0;i < text.length();i++){
            if(text.charAt(i) == '\n')
                count++;
        }
        return count;
    }

    /**
     * Example: 2000 at speed 1 with a duration of 4000 gives progress 0.5.
     */
    public void setProgress(long timeUs)
    {
        progress = timeUs * this.speed / duration;
        invalidate();
    }

    /**
     * While running, each call advances progress by the time since the previous call, so it should
     * be called once per frame. Example: 40 ms at duration 4000 and speed 2 adds 40 / 2000 = 0.02.
     * When progress passes 1 it restarts at 0 and the overshoot is dropped. The returned time is
     * progress times the unscaled duration.
     */
    protected long getLocalTime()
    {

        if (!running)
        {
            return (long) (progress * duration);
        }

        long now = System.currentTimeMillis();

        if (this.startTime < 0) {
            startTime = now;
        }
        long elapsed = now - startTime;
        this.startTime = now;

        float increase = elapsed / (float) (duration / this.speed);

        accumulatedProgress += increase;

        if(accumulatedProgress > 1f){
            accumulatedProgress = 0.0f;
        }

        progress = accumulatedProgress;

        return (long) (progress * duration);
    }

// ========================== template method ========================
    public void onReset()
    {
    }
    public float getPadding() {
        return this.padding;
    }

    /**
     * The new padding is not applied until the next relayout.
     */
    public void setPadding(float padding) {
        this.padding= padding ;
    }

// ========================== animation ================================
    float easeOutElastic(float dt) {
        if (dt == 0 || dt == 1) return dt;
        if (dt < 0.5) {
            return (float) (0.5f * Math.pow(2, 20 * dt - 10));
        } else {
            return 1 + (float) (-0.5f * Math.pow(2, -20 * dt + 10));
        }
    }

    /**
     * With u = 1 - dt, this computes 1 - (u^3 - u * sin(pi * u)). It maps 0 to 0 and 1 to 1 but
     * overshoots in between; for example, 0.5 gives 1.375.
     */
    float easeInBack(float dt) {
        return 1 - ((1 - dt) * (1 - dt) * (1 - dt) - (1 - dt) * (float) Math.sin((1 - dt) * Math.PI));
    }

    /**
     * The exponent is pow * 2, so pow 1 gives the quadratic 1 - (1 - dt)^2.
     */
    float easeOutPow(float dt, float pow) {
        if (pow == 1f) return (float) (1 - (1.0 - dt) * (1.0 - dt));
        return (float) (1 - Math.pow(1.0 - dt, pow * 2));
    }

    /**
     * Returns dt raised to 2 * pow; pow 1 gives dt squared.
     */
    float easeInPow(float dt, float pow) {
        if (pow == 1f) return dt * dt;
        return (float) (Math.pow(dt, pow * 2));
    }

    /**
     * Maps 0 to 0, 0.5 to 0.5 and 1 to 1 along a half cosine wave.
     */
    float easeInOutSine(float dt) {
        return (float) (0.5f + Math.cos((dt + 1) * Math.PI) / 2);
    }

    /**
     * Logs at error level under a fixed tag.
     */
    protected void logDebug(String message) {
        Log.e("--------",message);
    }

    /**
     * Equivalent to dt * (2 - dt), which gives 0 at 0 and 1 at 1.
     */
    float easeOutQuad(float dt) {
        return (float)(-dt * (dt - 2));
    }

    /**
     * Both halves give 0.5 at dt = 0.5, so the curve is continuous.
     */
    float easeInOutQuad(float dt) {
        if (dt < 0.5f) {
            return 2 * dt * dt;
        } else {
            return (float) (-2 * dt * dt + 4 * dt - 1);
        }
    }

    float easeOutCubic(float dt) {
        return (float)((dt - 1) * (dt - 1) * (dt - 1) + 1);
    }

    /**
     * Both halves give 0.5 at dt = 0.5; the second half mirrors the cubic ease-in.
     */
    float easeInOutCubic(float dt) {
        if (dt < 0.5f) {
            return 4 * dt * dt * dt;
        } else {
            return (float) (0.5f * (2 * dt - 2) * (2 * dt - 2) * (2 * dt - 2) + 1);
        }
    }

    /**
     * Called from notifyLayoutChanged on the posted pass that follows each relayout.
     */
    public interface LayoutListener{
        void onSizeMeasured(AnimateTextView view, int width, int height);

        void onSizeChanged(AnimateTextView view, int width, int height);
    }
}
