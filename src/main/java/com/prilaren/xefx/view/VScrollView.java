package com.prilaren.xefx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView with a fling speed factor that reports its scroll changes, over-scrolls and the
 * moment scrolling stops to one listener.
 */
public class VScrollView extends ScrollView {

    /**
     * The scroll counts as stopped after this many milliseconds without a change.
     */
    private static final long IDLE_DELAY = 80;

    private ScrollListener scrollListener;
    /**
     * Scales fling velocity, e.g. 0.5 turns a 4000 px/s fling into 2000.
     */
    private float speed = 1;

    public VScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void fling(int velocityY) {
        super.fling((int) (velocityY * speed));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
        removeCallbacks(idleRunnable);
        postDelayed(idleRunnable, IDLE_DELAY);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (scrollListener != null) {
            scrollListener.onOverScrolled(scrollX, scrollY, clampedY);
        }
    }

    private final Runnable idleRunnable = () -> {
        if (scrollListener != null) {
            scrollListener.onScrollStopped();
        }
    };

    public interface ScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onOverScrolled(int l, int t, boolean clampedY);

        void onScrollStopped();
    }
}
