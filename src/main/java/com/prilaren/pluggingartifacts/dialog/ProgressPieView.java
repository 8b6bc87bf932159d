/*
 * Custom view that strokes a path with a 40 dp blue pen. init measures a circle of radius 75 dp
 * centered at (100 dp, 100 dp) and stores its circumference in length. onDraw strokes the field
 * path, which init creates empty.
 */
package com.prilaren.pluggingartifacts.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.prilaren.xefx.util.ScreenUtil;

/**
 * 进度条自定义控件
 */

public class ProgressPieView extends View {

    private Paint paint;
    private Path path;
    private PathMeasure pathMeasure;

    /**
     * Circumference of the measured circle: 2π × 75 dp, about 471 px at density 1.
     */
    private float length;

    public ProgressPieView(Context context) {
        super(context);
        init();
    }

    public ProgressPieView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }


    private void init() {

        paint=new Paint();

        paint.setColor(Color.parseColor("#558CDD")); // 画笔为蓝色
        paint.setStyle(Paint.Style.STROKE); // 设置画笔为空心画
        // The stroke is centered on the line, so around a 75 dp radius it spans 55–95 dp, inside
        // the 200 dp box.
        paint.setStrokeWidth(ScreenUtil.dpToPx(40));

        int width = ScreenUtil.dpToPx(200);

        int radius = ScreenUtil.dpToPx(150) / 2;

        // 创建一个Path，添加一个circle(圆)
        Path dst = new Path();
        dst.addCircle(width / 2, width / 2, radius, Path.Direction.CW);
        // forceClosed is false; addCircle already produces a closed contour.
        pathMeasure = new PathMeasure(dst, false);
        length = pathMeasure.getLength();



        path = new Path();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Transparent drawn in the default SRC_OVER mode leaves the canvas unchanged.
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawPath(path, paint);

    }

}
