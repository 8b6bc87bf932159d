package com.prilaren.xefx.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ryzenrise.seffct.R;

/**
 * The watermark put on the videos of users without pro: the app name, which the export draws
 * into the video. Callers decide when it shows.
 */
public class WatermarkView extends AppCompatTextView {

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText(R.string.app_name);
        }
        setTextColor(Color.WHITE);
        setShadowLayer(2f, 1f, 1f, 0x80000000);
    }

    /**
     * A watermark that is not editable takes no touches, so taps reach the views below.
     */
    public void setEditable(boolean editable) {
        setClickable(editable);
    }
}
