/*
 * Adds a date label rotated by 90 degrees near the bottom-left of the effect. On refresh it writes
 * today's date as year, month and day, at most once every 500 ms, and only after measuring while
 * attached.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;
import com.prilaren.xefx.util.ScreenUtil;

public class LomoView1 extends EffectImageView {

    private TextView timeView;

    public LomoView1(Context context) {
        super(context);
    }

    public LomoView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyEffect(ViewEffectBean viewEffectBean, int width, int height) {
        // The overlays from the base class go in first, so the label added here draws above them.
        super.applyEffect(viewEffectBean, width, height);
        if (viewEffectBean == null) {
            return;
        }
        timeView = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(END_OF);
        // dpToPx converts the density-independent margins to pixels for this screen.
        params.leftMargin = ScreenUtil.dpToPx(18.0f);
        params.bottomMargin = ScreenUtil.dpToPx(100.0f);
        timeView.setLayoutParams(params);
        addView(timeView, params);
        // Rotation turns the drawn text around the view's centre without changing its layout
        // bounds, so the margins place the unrotated box.
        timeView.setRotation(90);
        timeView.setTextSize(12);
        if (viewEffectBean.fonts != null && viewEffectBean.fonts.size() > 0) {
            Typeface typeface = FontUtils.getTypeface(viewEffectBean.getFirstFontPath());
            timeView.setTypeface(typeface);
        }
        timeView.setTextColor(Color.parseColor("#ffa360"));
    }

    @Override
    public void refresh() {
        long timestamp = System.currentTimeMillis();
        // Throttle: calls at 0, 300 and 600 ms update only at 0 and 600. A call made before
        // measuring or while detached is dropped and does not move lastRefreshTime.
        if (timeView == null
                || detached
                || timestamp - lastRefreshTime < 500
                || !measured) {
            return;
        }
        lastRefreshTime = timestamp;
        // The text is set in a posted task, so it runs on the UI thread after this method returns.
        timeView.post(this::updateTime);
    }

    private void updateTime() {
        if (timeView == null) {
            return;
        }
        timeView.setText(formatDate("yyyy.MM.dd"));
    }
}
