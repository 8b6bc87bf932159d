/*
 * Adds an orange date label on top of an effect image view. applyEffect creates the label,
 * positions it by fractions of the image size and styles it. refresh then posts throttled text
 * updates that run later on the view's message queue. dateView stays null until applyEffect has
 * run with a non-null bean, and both refresh and refreshDateText check for that.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;

public class PolaroidView5 extends EffectImageView {

    private PatchedTextView dateView;

    public PolaroidView5(Context context) {
        super(context);
    }

    public PolaroidView5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyEffect(ViewEffectBean effectBean, int imageWidth, int imageHeight) {
        // The parent step runs even for a null bean; only the label setup is skipped.
        super.applyEffect(effectBean, imageWidth, imageHeight);
        if (effectBean == null) {
            return;
        }

        // text
        dateView = new PatchedTextView(getContext());
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llp.addRule(RelativeLayout.END_OF);
        // Margins follow the image size: a 1000×800 image puts the label 120 px from the right
        // edge and 160 px from the top.
        llp.rightMargin = (int) (0.12 * imageWidth);
        llp.topMargin = (int) (.20f * imageHeight);
        dateView.setLayoutParams(llp);
        addView(dateView, llp);
        dateView.setTextSize(12);
        // Only the first font is loaded; with no fonts the default typeface stays.
        if (effectBean.fonts != null && effectBean.fonts.size() > 0) {
            Typeface font5 = FontUtils.loadTypeface(effectBean.getFirstFontPath());
            dateView.setTypeface(font5);
        }
        int color = Color.parseColor("#ffa360");
        dateView.setTextColor(color);
        // Placeholder pattern, replaced on a later refresh by the pattern that refreshDateText
        // passes.
        dateView.setText(formatDate("′00 00 00"));
    }

    @Override
    public void refresh() {
        long curTime = System.currentTimeMillis();
        // Refreshes at most once per 500 ms, and only while attached and measured. lastRefreshTime
        // is set before posting, so calls inside the window skip.
        if (dateView != null && !detached && curTime - lastRefreshTime >= 500 && measured) {
            lastRefreshTime = curTime;
            post(this::refreshDateText);
        }
    }

    private void refreshDateText() {
        if (dateView == null) {
            return;
        }
        dateView.setText(formatDate("′yy MM dd"));
    }

}
