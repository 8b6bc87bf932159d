package com.prilaren.xefx.view.motion;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Touches on the mask view: a one-finger stroke (begin, move, end), a second finger cancelling the
 * stroke, and the pinch that moves and scales the view. Point and event may be null.
 */
public interface MaskMotionListener {

    void onTouchBegin(PointF center, MotionEvent event);

    void onTouchMove(PointF cursor, MotionEvent event);

    void onTouchEnd(PointF cursor, MotionEvent event);

    void onTouchCancel(PointF cursor, MotionEvent event);

    void onTransformChanged(PointF cursor, MotionEvent event);

    void onTransformEnd(PointF cursor, MotionEvent event);
}
