/*
 * Shows a black 24-hour clock at the top-left, and 200 ms later a fixed two-line bold quote
 * directly beneath it, once the clock's bottom edge is known. The clock uses Typeface.DEFAULT.
 * refresh rewrites the clock text at most once per 500 ms, after measuring while attached.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;

public class QuoteView11 extends EffectImageView {

    private TextView timeView;
    private TextView quoteView;

    public QuoteView11(Context context) {
        super(context);
    }

    public QuoteView11(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyEffect(ViewEffectBean viewEffectBean, int width, int height) {
        super.applyEffect(viewEffectBean, width, height);
        if (viewEffectBean == null) {
            return;
        }
        timeView = new TextView(getContext());
        // With width 1080, the clock is 54 sp with an 81-pixel left margin; the quote gets 16.2 sp
        // and a 75-pixel margin.
        timeView.setTextSize(width * 0.05f);
        timeView.setTextColor(Color.parseColor("#000000"));
        Typeface typeface = Typeface.DEFAULT;
        if (viewEffectBean.fonts != null && viewEffectBean.fonts.size() > 0) {
            //时间使用默认字体
        }
        timeView.setTypeface(typeface);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(END_OF);
        params.leftMargin = (int) (0.075f * width);
        params.topMargin = (int) (0.07f * height);
        addView(timeView, params);
        // Deferred so that timeView.getBottom() gives the clock's laid-out position rather than 0.
        timeView.postDelayed(() -> addQuote(width, typeface, viewEffectBean), 200);
    }

    private void addQuote(int width, Typeface typeface, ViewEffectBean viewEffectBean) {
        quoteView = new TextView(getContext());
        float textSize = width * 0.015f;
        quoteView.setTextSize(textSize);
        quoteView.setTextColor(Color.parseColor("#000000"));
        quoteView.setText("Every moment\nis a fresh beginning.");
        // The quote leaves the default typeface only when the bean lists at least two fonts, and
        // then uses the first font path.
        if (viewEffectBean.fonts != null && viewEffectBean.fonts.size() > 1) {
            typeface = FontUtils.getTypeface(viewEffectBean.getFirstFontPath());
        }
        quoteView.setTypeface(typeface, Typeface.BOLD);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(END_OF);
        params.leftMargin = (int) (0.07f * width);
        // The top margin equals the clock's bottom edge, so the quote starts right under it.
        params.topMargin = timeView.getBottom();
        addView(quoteView, params);
    }

    @Override
    public void refresh() {
        long timestamp = System.currentTimeMillis();
        // This gates on the clock view rather than the quote, so the time can update before the
        // quote appears.
        if (timeView == null
                || detached
                || timestamp - lastRefreshTime < 500
                || !measured) {
            return;
        }
        lastRefreshTime = timestamp;
        timeView.post(this::updateTime);
    }

    private void updateTime() {
        if (timeView == null) {
            return;
        }
        timeView.setText(formatDate("HH:mm"));
    }
}
