/*
 * Measures like a FrameLayout, but first sets the measured size to the raw spec sizes. It also
 * catches an IllegalStateException from the normal measure, so in that case the preset size
 * stands.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WrapFrameLayout extends FrameLayout {

    public WrapFrameLayout(Context context) {
        super(context);
    }

    public WrapFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Setting a size first means the view still has one if super.onMeasure throws before
            // setting its own.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
