package com.prilaren.pluggingartifacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Thumbnail strip of the clip editor. It reports when the user starts dragging it and when it has
 * come to rest after the finger is lifted (fling included).
 */
public class VideoScrollView extends HorizontalScrollView {

    /**
     * The strip counts as at rest after this many milliseconds without a scroll change.
     */
    private static final long IDLE_DELAY = 100;

    private OnScrollListener onScrollListener;
    private boolean touching;
    private boolean scrolling;

    public VideoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                removeCallbacks(idleRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                postDelayed(idleRunnable, IDLE_DELAY);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only a drag starts a scroll; scrollTo from code is not reported.
        if (!scrolling && touching) {
            scrolling = true;
            if (onScrollListener != null) {
                onScrollListener.onScrollStart();
            }
        }
        if (!touching) {
            removeCallbacks(idleRunnable);
            postDelayed(idleRunnable, IDLE_DELAY);
        }
    }

    private final Runnable idleRunnable = () -> {
        if (scrolling && !touching) {
            scrolling = false;
            if (onScrollListener != null) {
                onScrollListener.onScrollEnd();
            }
        }
    };

    public interface OnScrollListener {
        void onScrollStart();

        void onScrollEnd();
    }
}
