/*
 * Collects audio samples as amplitudes and draws each one as a vertical line, scaled so the
 * largest sample seen fills the view height. appendSamples and addAmplitude fill the list under
 * the view's lock. appendSamples then posts a width update and redraw to the UI thread, where
 * onDraw reads the same list under the same lock. The view's width comes from its LinearLayout
 * parameters: the wave width plus padding on both sides. A short tap calls the registered
 * TouchWaveListener.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制音频波形view
 */
public class WaveView extends View {
    /**
     * Any value other than 0 or 1 makes onDraw draw zero-length lines at the left padding.
     */
    private Integer alignMode = 0;//0：由中间向两侧展开 1：由底至上
    private int baselineColor = Color.parseColor("#ffffff");     //基线颜色
    private int baselineWidth = 0;              //基线宽度
    private int waveColor = Color.parseColor("#ffffff");//波形线条颜色
    private int lineWidth = 4;                  //波形线条宽度
    private int lineSpace = 1;                  //每条波形之间的间距
    private int backgroundColor = Color.parseColor("#00ffffff");//view的背景色
    private int maxValue = 100;                 //单个波形的最大高度
    /**
     * Stays 0 until a sample above 1 arrives, so earlier samples draw with zero height. After that
     * it equals maxValue / maxAmplitude.
     */
    private float scale = 0;                    //波形放大/缩小的比例
    private int maxAmplitude = 1;              //最大的amplitude
    private Paint baselinePaint, wavePaint;     //绘制基线和波形的paint
    private List<Integer> amplitudes;           //振幅数组
    /**
     * Written by onDraw with the first index it drew; getSurplusWaveWidth reads it.
     */
    private int firstIndex = 0;                 //指定开始记录的列数（用于显示最新波形）
    /**
     * Is 0 until the first onDraw, which replaces it with Integer.MAX_VALUE. From then on, size
     * minus visibleCount never becomes positive, so drawing starts at index 0.
     */
    private int visibleCount;
    private boolean atEnd = false;              //波形滚到头
    /**
     * Pixel scroll that onDraw applies only while hasOver is set and this is non-zero. It is split
     * into whole columns of lineWidth + lineSpace and a leftover pixel shift.
     */
    private int scrollOffset;
    private int padding = 0;                    //波形左右预留的padding
    private boolean hasOver;                    //最后一个波形绘制完毕
    private long pressTime;                     //手指按下的时间
    private TouchWaveListener touchListener;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        //基线paint
        baselinePaint = new Paint();
        baselinePaint.setStrokeWidth(baselineWidth);
        baselinePaint.setColor(baselineColor);

        //波形paint
        wavePaint = new Paint();
        wavePaint.setStrokeWidth(lineWidth);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(waveColor);
    }

    public void setTouchWaveListener(TouchWaveListener touchWaveListener) {
        this.touchListener = touchWaveListener;
    }

    //动态添加audio采样值
    public void appendSamples(short[] audios, int waveWidth) {
        // Only even indices are stored, so a buffer of 6 shorts adds 3 amplitudes; each short
        // widens to an int in addAmplitude.
        for (int i = 0; i < audios.length; ++i) {
            if (i % 2 == 0) {   //只取偶数下标的采样值
                addAmplitude(audios[i]);
            }
        }
        // post runs the width update and redraw on the view's UI thread after all samples are
        // stored, since layout parameters and invalidate belong to that thread.
        post(() -> refreshWave(waveWidth));
    }

    /**
     * 刷新相关数据状态，重绘波形
     * @param waveWidth 波形的总宽度
     */
    private void refreshWave(int waveWidth) {
        setWaveWidth(waveWidth);
        // Together with a non-zero scrollOffset, this flag selects the scrolling branch in onDraw.
        setHasOver(true);
        invalidate();
    }

    //清除所有波形
    public void clear() {
        post(this::resetWave);
    }

    /**
     * 重置波形，所有数据归零
     */
    private synchronized void resetWave() {
        // Dropping the list makes onDraw return before drawing, and the next addAmplitude starts a
        // new list. maxAmplitude and scale keep their values, so later samples are scaled against
        // the largest sample seen before the reset.
        amplitudes = null;
        setWaveWidth(0);
        setHasOver(true);
        invalidate();
    }

    /**
     * 动态设置波形view的宽度（含左右padding）
     * @param waveWidth 波形的总宽度
     */
    private void setWaveWidth(int waveWidth) {
        // The parent must be a LinearLayout, otherwise this cast throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.width = waveWidth + padding * 2;
        setLayoutParams(params);
    }

    /**
     * Synchronized with onDraw and resetWave so the list is not read while it grows. A new maximum
     * resets the scale: with maxValue 100 and a sample of 2000, scale becomes 0.05. Samples not
     * above the current maximum leave the scale unchanged.
     */
    public synchronized void addAmplitude(int amplitude) {
        if (amplitude > maxAmplitude) {
            maxAmplitude = amplitude;
            scale = maxValue / (float) amplitude;
        }
        if (amplitudes == null) {
            amplitudes = new ArrayList<>();
        }
        amplitudes.add(amplitude);
    }

    //是否记录完毕
    public void setHasOver(boolean over) {
        hasOver = over;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public int getWaveWidth() {
        // Width minus the padding on both sides, the inverse of setWaveWidth.
        return getWidth() - padding * 2;
    }

    public int getWavePadding() {
        return padding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press time is kept so that ACTION_UP can measure how long the gesture
                // lasted.
                pressTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                //如果是在按下100ms内抬起，认为是点击事件
                long clickTime = System.currentTimeMillis() - pressTime;
                // A lift 80 ms after the press calls the listener; a lift 150 ms after the press
                // does nothing.
                if (clickTime < 100) {
                    if (touchListener != null) {
                        touchListener.onTouchWave();
                    }
                }
                break;
        }
        // Returning true for every event keeps the view receiving the rest of the gesture,
        // including ACTION_UP.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * 剩余的波形宽度
     * @return int pixels
     */
    private int getSurplusWaveWidth() {
        // Pixels taken by the samples from firstIndex to the end: 50 samples, firstIndex 10 and a
        // step of 4 + 1 give 200.
        return amplitudes == null ? 0 : (amplitudes.size() - firstIndex) * (lineWidth + lineSpace);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int baseLineY = getHeight() / 2; //基线位于view竖直高度的中线
        if (visibleCount == 0) {
            visibleCount = Integer.MAX_VALUE;
        }
        //如果值为空，不绘制
        if (amplitudes == null) {
            return;
        }
        //绘制基线
        if (alignMode == 0) {
            canvas.drawLine(0, baseLineY, getWidth(), baseLineY, baselinePaint);
        }
        //绘制背景色
        canvas.drawColor(backgroundColor);

        int drawIndexBegin = 0;
        int scrollAmountX = 0;
        if (hasOver && scrollOffset != 0) {
            //波形动态滑动
            drawIndexBegin = amplitudes.size() > visibleCount ? amplitudes.size() - visibleCount : 0;
            drawIndexBegin += scrollOffset / (lineWidth + lineSpace);
            scrollAmountX = scrollOffset % (lineWidth + lineSpace);
            // Clamps the start to the list; hitting either edge sets atEnd and cancels the pixel
            // shift.
            if (drawIndexBegin < 0) {
                drawIndexBegin = 0;
                atEnd = true;
                scrollAmountX = 0;
            } else {
                if (drawIndexBegin >= amplitudes.size()) {
                    drawIndexBegin = amplitudes.size() - 1;
                    atEnd = true;
                    scrollAmountX = 0;
                } else {
                    atEnd = false;
                }
            }
        } else {
            //显示最新的波形
            drawIndexBegin = amplitudes.size() > visibleCount ? amplitudes.size() - visibleCount : 0;
        }
        // Stored for getSurplusWaveWidth.
        firstIndex = drawIndexBegin;
        //绘制波形
        for (int i = drawIndexBegin; i < amplitudes.size(); i++) {
            // Because scale is maxValue / maxAmplitude, the height computed below is amplitude /
            // maxAmplitude * height. With a maximum of 2000, a sample of 500 and a height of 200,
            // that is 500 * 0.05 / 100 * 200 = 50, truncated by the int cast.
            if (amplitudes.get(i) == null) {    //跳过空值
                continue;
            }
            //根据波形放大缩小比率对波形进行缩放，以达到波形自动适配view的宽高
            int amp = (int) (amplitudes.get(i) * scale / maxValue * getHeight());
            //波形线条的横纵坐标
            int startX, startY, endX, endY;
            //判断绘制模式
            if (alignMode == 0) {
                // Columns are lineWidth + lineSpace apart, and the stroke is centred on x, so the
                // half-width offset keeps the first line inside. With width 4 and space 1, the
                // fourth visible column sits at 3 * 5 + 2 = 17.
                startX = (i - drawIndexBegin) * (lineSpace + lineWidth) + lineWidth / 2 - scrollAmountX;
                // Centred vertically: an amp of 50 in a height of 200 runs from 75 to 125.
                startY = (getHeight() - amp) / 2;
                endX = startX;
                endY = amp + (getHeight() - amp) / 2;
            } else if (alignMode == 1) {
                startX = (i - drawIndexBegin) * (lineSpace + lineWidth) + lineWidth / 2 - scrollAmountX;
                // Bottom-aligned: the line runs from height - amp down to the bottom edge.
                startY = getHeight() - amp;
                endX = startX;
                endY = getHeight();
            } else {
                // Unknown modes collapse to a zero-length line at x = 0 before padding.
                startX = 0;
                startY = 0;
                endX = startX;
                endY = 0;
            }
            //添加左右预留的padding
            startX += padding;
            endX += padding;
            canvas.drawLine(startX, startY, endX, endY, wavePaint);
        }
    }

    /**
     * Callback fired by onTouchEvent when a press is lifted within 100 ms.
     */
    public interface TouchWaveListener {
        void onTouchWave();
    }
}
