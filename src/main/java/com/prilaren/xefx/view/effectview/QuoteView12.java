/*
 * Shows a white 24-hour clock centred horizontally, a quarter of the view height above the bottom,
 * and 200 ms later adds a fixed italic quote just below it. The clock uses the first font when the
 * bean lists one; the quote uses it only when the bean lists two or more. refresh updates the
 * clock text at most once per 500 ms, after measuring while attached.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;

public class QuoteView12 extends EffectImageView {

    private TextView timeView;
    private TextView quoteView;

    public QuoteView12(Context context) {
        super(context);
    }

    public QuoteView12(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyEffect(ViewEffectBean viewEffectBean, int width, int height) {
        super.applyEffect(viewEffectBean, width, height);
        if (viewEffectBean == null) {
            return;
        }
        timeView = new TextView(getContext());
        timeView.setTextSize(width * 0.05f);
        timeView.setTextColor(Color.parseColor("#ffffff"));
        Typeface typeface = Typeface.DEFAULT;
        if (viewEffectBean.fonts != null && viewEffectBean.fonts.size() > 0) {
            typeface = FontUtils.getTypeface(viewEffectBean.getFirstFontPath());
        }
        timeView.setTypeface(typeface);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        params.addRule(END_OF);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // With a height of 1920, this margin is 480 pixels.
        params.bottomMargin = (int) (height * 0.25f);
        addView(timeView, params);
        Typeface finalTypeface = typeface;
        // Deferred so that the quote's top margin can come from the clock's laid-out bottom edge.
        timeView.postDelayed(() -> addQuote(width, finalTypeface, viewEffectBean), 200);
    }

    private void addQuote(int width, Typeface typeface, ViewEffectBean viewEffectBean) {
        quoteView = new TextView(getContext());
        // At 1 percent of the width, a width of 1080 gives a 10.8 sp quote against the clock's 54
        // sp.
        quoteView.setTextSize(width * 0.01f);
        quoteView.setTextColor(Color.parseColor("#ffffff"));
        quoteView.setText("Whatever you do, do it well.\n\t\t- Walt Disney");
        if (viewEffectBean.fonts != null && viewEffectBean.fonts.size() > 1) {
            typeface = FontUtils.getTypeface(viewEffectBean.getFirstFontPath());
        }
        quoteView.setTypeface(typeface, Typeface.ITALIC);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(END_OF);
        // Five pixels of gap below the clock's bottom edge, measured from the top because of
        // ALIGN_PARENT_TOP.
        params.topMargin = timeView.getBottom() + 5;
        addView(quoteView, params);
    }

    @Override
    public void refresh() {
        long timestamp = System.currentTimeMillis();
        if (timeView == null
                || detached
                || timestamp - lastRefreshTime < 500
                || !measured) {
            return;
        }
        lastRefreshTime = timestamp;
        // Posted so the text change runs on the UI thread.
        timeView.post(this::updateTime);
    }

    private void updateTime() {
        if (timeView == null) {
            return;
        }
        timeView.setText(formatDate("HH:mm"));
    }
}
