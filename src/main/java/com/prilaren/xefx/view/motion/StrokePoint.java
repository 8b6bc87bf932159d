package com.prilaren.xefx.view.motion;

import android.graphics.PointF;

/**
 * One point of a mask stroke with the brush radius and type (0 paint, 1 erase) it was drawn with.
 */
public class StrokePoint {

    public PointF point;
    public float radius;
    public int type;

    public StrokePoint(PointF point, float radius, int type) {
        this.point = point;
        this.radius = radius;
        this.type = type;
    }
}
