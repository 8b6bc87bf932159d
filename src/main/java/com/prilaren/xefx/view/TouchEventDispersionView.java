/*
 * Turns raw touches into direction and pinch callbacks. The first finger starts and steers the
 * direction. A second finger switches to pinching, which reports scale deltas until the next
 * first-finger down, and lifting ends both.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch surface over the dispersion preview: one finger drags the direction point, two fingers
 * pinch the particle size (delta = change of finger distance / view width).
 */
public class TouchEventDispersionView extends View {

    public ScaleListener scaleListener;
    public DirectionListener directionListener;

    private float lastDistance;
    private boolean pinching;

    public TouchEventDispersionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // pinching is cleared only here, so once a pinch has begun, moves of a remaining
                // single finger are not reported as direction changes.
                pinching = false;
                if (scaleListener != null) scaleListener.onTouchDown();
                if (directionListener != null) {
                    directionListener.onDirectionStart(point);
                    // The touch-down point is sent both as the start and as the first change.
                    directionListener.onDirectionChanged(point);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinching = true;
                // The distance is taken when the second finger lands, so the first move reports
                // only the change since then.
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() > 1) {
                    float d = distance(event);
                    if (scaleListener != null && getWidth() > 0) {
                        // The delta is measured against the view width: at 1000 px wide, fingers
                        // going from 200 to 250 px apart give 0.05, and a squeeze gives a negative
                        // value.
                        scaleListener.onScale((d - lastDistance) / getWidth());
                    }
                    lastDistance = d;
                } else if (!pinching && directionListener != null) {
                    directionListener.onDirectionChanged(point);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end is reported with the first pointer's position, even after a pinch.
                if (directionListener != null) directionListener.onDirectionEnd(point);
                if (scaleListener != null) scaleListener.onTouchUp();
                break;
            default:
                break;
        }
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public interface ScaleListener {
        void onScale(float delta);

        boolean onSwipe(float speed);

        int onScrollStep(float speed, float progress);

        void onTouchDown();

        void onTouchUp();
    }

    public interface DirectionListener {
        void onDirectionStart(PointF direction);

        void onDirectionChanged(PointF direction);

        void onDirectionEnd(PointF direction);
    }
}
