/*
 * A HorizontalScrollView that scales fling speed, lets a listener decide touch interception and
 * reports when scrolling stops. onScrollChanged records the position and, unless scrollTo caused
 * the change, forwards it and starts an idle check. idleRunnable reposts itself until no change
 * has come for longer than idleDelay ms, then fires onScrollStopped and onScrollSettled. A
 * lastScrollTime of -1 means no check is pending, so at most one idleRunnable is queued at a time.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomScrollView extends HorizontalScrollView {
    private long lastScrollTime = -1;

    private OnScrollChangedListener scrollChangedListener;
    private OnInterceptListener interceptListener;
    private ScrollToStartListener scrollToStartListener;
    /**
     * Multiplier applied to fling velocity; 0.5 turns a velocity of 2000 into 1000.
     */
    private float speed = 1;
    // Cleared by scrollTo() so that the next programmatic scroll change is not reported
    private boolean skipScrollCallback = true;

    private int lastScrollX = 0;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    public void setInterceptListener(OnInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public void setScrollToStartListener(ScrollToStartListener scrollToStartListener) {
        this.scrollToStartListener = scrollToStartListener;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void fling(int velocityX) {
        // The cast truncates toward zero, so 1001 * 0.5 = 500.5 becomes 500.
        super.fling((int) (velocityX * speed));
    }

    @Override
    public void scrollTo(int x, int y) {
        // The onScrollChanged caused by this call, if any, is swallowed. onScrollToStart fires for
        // x == 0 even if the view is already at 0.
        skipScrollCallback = false;
        super.scrollTo(x, y);
        // Resets the flag even when super.scrollTo produced no change, so a later user scroll is
        // not swallowed.
        skipScrollCallback = true;
        if (x == 0) {
            if (scrollToStartListener != null) {
                scrollToStartListener.onScrollToStart(x);
            }
        }
    }

    public int getLastScrollX() {
        return lastScrollX;
    }

    /**
     * Quiet period in milliseconds before a scroll counts as stopped.
     */
    private long idleDelay = 80;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Set before the skip check, so getLastScrollX also reflects programmatic scrolls.
        lastScrollX = l;

        if (!skipScrollCallback) {
            skipScrollCallback = true;
            return;
        }

        // The first change of a gesture posts the idle check once.
        if (lastScrollTime == -1) {
            postDelayed(idleRunnable, idleDelay);
        }
        // Each change moves the stop deadline later.
        lastScrollTime = System.currentTimeMillis();
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    // Reports the scroll as stopped once no scroll change happened for idleDelay ms
    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            // The test is strict: with the last change at 1000 ms, a run at 1080 reposts, because
            // 80 is not greater than 80, and a run at 1160 stops.
            if (System.currentTimeMillis() - lastScrollTime > idleDelay) {
                lastScrollTime = -1;
                if (scrollChangedListener != null) {
                    scrollChangedListener.onScrollStopped();
                    // y is always 0 because only horizontal position is tracked.
                    scrollChangedListener.onScrollSettled(lastScrollX, 0);
                }
            } else {
                postDelayed(this, idleDelay);
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (interceptListener != null) {
            // The base class still sees the event to keep its own drag tracking, but the
            // listener's answer replaces its result.
            super.onInterceptTouchEvent(event);
            return interceptListener.onIntercept(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollStopped();

        void onScrollSettled(int x, int y);
    }

    public interface ScrollToStartListener {
        void onScrollToStart(int x);
    }

    public interface OnInterceptListener {
        boolean onIntercept(MotionEvent event);
    }
}
