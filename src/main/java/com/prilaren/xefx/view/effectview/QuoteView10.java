/*
 * Shows a large 12-hour clock in the top-right corner, with a fixed italic line and an AM/PM
 * marker placed around it. The clock goes in at once; the two smaller labels are added 200 ms
 * later, because their margins are computed from the clock's laid-out position. refresh only works
 * once that second step has created the marker. It then updates the clock and the marker together,
 * at most every 500 ms.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;

public class QuoteView10 extends EffectImageView {

    private TextView timeView;
    private TextView periodView;

    public QuoteView10(Context context) {
        super(context);
    }

    public QuoteView10(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyEffect(ViewEffectBean viewEffectBean, int width, int height) {
        super.applyEffect(viewEffectBean, width, height);
        if (viewEffectBean == null) {
            return;
        }
        timeView = new TextView(getContext());
        // The size is in sp: a width of 1000 gives 50.
        timeView.setTextSize(width * 0.05f);
        timeView.setTextColor(Color.parseColor("#b42a4d"));
        Typeface typeface = Typeface.DEFAULT;
        if (viewEffectBean.fonts != null && viewEffectBean.fonts.size() > 0) {
            // The chosen typeface is also handed to the delayed labels.
            typeface = FontUtils.getTypeface(viewEffectBean.getFirstFontPath());
        }
        timeView.setTypeface(typeface);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(END_OF);
        params.rightMargin = (int) (0.088f * width);
        params.topMargin = (int) (0.07f * height);
        addView(timeView, params);
        Typeface finalTypeface = typeface;
        // The delayed task reads timeView's bounds, which stay 0 until a layout pass has placed
        // it.
        timeView.postDelayed(() -> addSecondaryViews(width, finalTypeface), 200);
    }

    private void addSecondaryViews(int width, Typeface typeface) {
        TextView secondView = new TextView(getContext());
        float textSize = width * 0.015f;
        secondView.setTextSize(textSize);
        secondView.setTextColor(Color.parseColor("#b42a4d"));
        secondView.setText("I am who I am");
        secondView.setTypeface(typeface, Typeface.ITALIC);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(END_OF);
        // With width 1000, timeView's right edge at 912 and its top at 70, the right margin is
        // 1000 - 912 + 50 = 138 and the top margin is 70 - 14 = 56. That puts the line above the
        // clock and further left.
        params.rightMargin = (int) (width - timeView.getRight() + 0.05f * width);
        params.topMargin = (int) (timeView.getTop() - 0.2f * timeView.getTop());
        addView(secondView, params);

        periodView = new TextView(getContext());
        periodView.setTextSize(textSize);
        periodView.setTextColor(Color.parseColor("#b42a4d"));
        periodView.setText("AM");
        periodView.setTypeface(typeface);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(ALIGN_PARENT_TOP);
        params2.addRule(ALIGN_PARENT_RIGHT);
        params2.addRule(END_OF);
        // Same example: the gap to the right edge is 88, so the right margin is 88 - 70.4 = 17.6,
        // truncated to 17. A clock 60 pixels high puts the marker's top at 70 + 30 = 100.
        params2.rightMargin = (int) (width - timeView.getRight() - (width - timeView.getRight()) * 0.8f);
        params2.topMargin = (int) (timeView.getTop() + timeView.getHeight() / 2f);
        addView(periodView, params2);
    }

    @Override
    public void refresh() {
        long timestamp = System.currentTimeMillis();
        // Gated on periodView, which exists only after the delayed step, so refresh calls in the
        // first 200 ms do nothing.
        if (periodView == null
                || detached
                || timestamp - lastRefreshTime < 500
                || !measured) {
            return;
        }
        lastRefreshTime = timestamp;
        periodView.post(this::updateTime);
    }

    private void updateTime() {
        if (timeView != null) {
            // hh is 12-hour time, matching the AM/PM marker.
            timeView.setText(formatDate("hh:mm"));
        }
        if (periodView != null) {
            // The a pattern gives the AM/PM text in the default locale.
            periodView.setText(formatDate("a"));
        }
    }
}
