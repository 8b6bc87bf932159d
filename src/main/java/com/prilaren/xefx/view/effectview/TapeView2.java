/*
 * Prints a semi-transparent, two-line time and date stamp in bold at the bottom-left. Weekday
 * names are in English because formatDate here uses Locale.US. The year part is made of digits
 * written into the pattern rather than a year letter, so it does not follow the current date. Only
 * the context constructor exists, so the view is built in code, and refresh uses the same 500 ms
 * throttle as the other effects.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TapeView2 extends EffectImageView {

    private TextView timeView;

    public TapeView2(Context context) {
        super(context);
    }

    @Override
    public void applyEffect(ViewEffectBean viewEffectBean, int width, int height) {
        super.applyEffect(viewEffectBean, width, height);
        if (viewEffectBean == null) {
            return;
        }
        timeView = new TextView(getContext());
        // With width 1000, the text is 30 sp and the left margin is 70 pixels; the bottom margin
        // is 5 percent of the height.
        timeView.setTextSize(0.03f * width);
        timeView.setAlpha(0.8f);
        if (viewEffectBean.fonts != null && viewEffectBean.fonts.size() > 0) {
            Typeface typeface = FontUtils.getTypeface(viewEffectBean.getFirstFontPath());
            timeView.setTypeface(typeface, Typeface.BOLD);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(END_OF);
        params.leftMargin = (int) (0.07f * width);
        params.bottomMargin = (int) (0.05f * height);
        addView(timeView, params);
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
        timeView.post(this::updateTime);
    }

    private void updateTime() {
        if (timeView == null) {
            return;
        }
        // The first line shows hours and minutes; the second shows day, month, the fixed year
        // digits and the abbreviated weekday.
        timeView.setText(formatDate("HH:mm\ndd.MM.1988 E"));
    }

    /**
     * Replaces the base class's default-locale formatting for every call made through
     * formatDate(pattern).
     */
    @Override
    protected String formatDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
