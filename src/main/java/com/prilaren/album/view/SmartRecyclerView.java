/*
 * A RecyclerView with helpers that bring a given adapter position into view when a
 * LinearLayoutManager is set, plus a fling-speed multiplier and an optional switch on touch
 * interception. The scroll helpers read either the layout manager's visible range or the laid-out
 * child view for the position. Because of that, most of them do nothing when the item is off
 * screen or when another kind of layout manager is set. Framework state saving is turned off in
 * the constructor.
 */
package com.prilaren.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SmartRecyclerView extends RecyclerView {
    private float speed = 1;

    public SmartRecyclerView(Context context) {
        this(context, null);
    }

    public SmartRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With saving disabled, the framework does not restore this view's scroll position when it
        // is recreated.
        setSaveEnabled(false);
    }

    /**
     * Scrolls one item past a position that sits at either edge of the visible range, so its
     * neighbour comes into view. For example, with items 3 to 8 visible, position 3 scrolls to 2
     * and position 8 scrolls to 9, clamped to 0 and the last index. A position strictly inside the
     * range, or one off screen, causes no scroll.
     */
    public void smartShow(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager && position >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItemPosition == position || firstCompletelyVisiblePosition == position) {
                smoothScrollToPosition(Math.max(0, position - 1));
            } else if (lastCompletelyVisiblePosition == position || lastPosition == position) {
                smoothScrollToPosition(Math.min(layoutManager.getItemCount() - 1, position + 1));
            }
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Scales both fling velocities by speed before passing them on. With speed 0.5, a fling of
     * 4000 becomes 2000, truncated toward zero by the int cast.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * speed), (int) (velocityY * speed));
    }

    /**
     * When set and returning false, the view stops intercepting touches so they reach its
     * children; null keeps the default behaviour.
     */
    private InterceptListener interceptListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (interceptListener == null || interceptListener.onIntercept()) {
            return super.onInterceptTouchEvent(e);
        }
        return false;
    }

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    /**
     * Centres an on-screen item along the layout's orientation by scrolling the gap between its
     * current start edge and the centred start edge. For example, width 1080 and child width 200
     * at left 700 give a target of 440 and dx 260. Returns without scrolling if the item has no
     * laid-out view.
     */
    public void scrollToMiddle(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            if (position < 0) {
                return;
            }
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            View child = manager.findViewByPosition(position);
            if (child == null) {
                return;
            }
            if (manager.getOrientation() == HORIZONTAL) {
                int dx = child.getLeft() - (getWidth() / 2 - child.getWidth() / 2);
                scrollBy(dx, 0);
            } else {
                int dy = child.getTop() - (getHeight() / 2 - child.getHeight() / 2);
                scrollBy(0, dy);
            }
        }
    }

    /**
     * Jumps without animation so the item's start edge sits half the list width minus half its own
     * width from the start; 1080 and 200 give an offset of 440. Like the next method, it needs the
     * item's view to be laid out so its width can be read.
     */
    public void scrollToMiddleQuickly(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            if (position < 0) {
                return;
            }
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            View child = manager.findViewByPosition(position);
            if (child == null) {
                return;
            }
            manager.scrollToPositionWithOffset(position, getWidth() / 2 - child.getWidth() / 2);
        }
    }

    public void smoothScrollToMiddle(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            if (position < 0) {
                return;
            }
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            View child = manager.findViewByPosition(position);
            if (child == null) {
                return;
            }
            manager.scrollToPositionWithOffset(position, getWidth() / 2 - child.getWidth() / 2);
        }
    }

    /**
     * Unlike the centring helpers, this does not need the item on screen; an offset of 0 places
     * the item at the start edge.
     */
    public void scrollToLeft(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            if (position < 0) {
                return;
            }
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            manager.scrollToPositionWithOffset(position, 0);
        }
    }


    /**
     * Consulted on each intercept check; returning true allows normal interception.
     */
    public interface InterceptListener {
        boolean onIntercept();
    }
}
